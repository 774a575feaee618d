/*
 * Builds a GNDialog on a Robolectric activity and adds items through six addItem forms: text as a
 * resource id or a string, with an icon resource, a Drawable or no icon. It then draws the dialog
 * and inspects it through its mDialog and mAdapter fields. The listener records each
 * GNDialogInterface callback as a string in calls, so tests can check which callbacks fire and in
 * what order.
 */
package jp.co.seltador.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNDialogTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Shared by all four listener callbacks; order of entries is order of calls.
     */
    private final List<String> calls = new ArrayList<String>();
    private final GNDialogInterface listener = new GNDialogInterface() {
        public void onShow(DialogInterface dialog) {
            calls.add("show");
        }

        public void onDismiss(DialogInterface dialog) {
            calls.add("dismiss");
        }

        public void onCancel(DialogInterface dialog) {
            calls.add("cancel");
        }

        // which receives the item's action tag rather than its position, which is how clicking
        // position 2 gives "click 12".
        public void onClick(DialogInterface dialog, int which) {
            calls.add("click " + which);
        }
    };

    @Test
    public void itemsShowInOrderAndClickHandsOnTag() {
        GNDialog dialog = new GNDialog(activity, listener, activity.getResources());
        // Tags run 10 to 15 in the order added, so the item at position i carries tag 10 + i.
        dialog.addItem(android.R.string.ok, android.R.drawable.ic_delete, 10);
        dialog.addItem("text icon", android.R.drawable.ic_input_add, 11);
        dialog.addItem(android.R.string.cancel, activity.getDrawable(android.R.drawable.ic_menu_add), 12);
        dialog.addItem("text drawable", activity.getDrawable(android.R.drawable.ic_menu_add), 13);
        dialog.addItem(android.R.string.copy, 14);
        dialog.addItem("plain", 15);
        dialog.draw(android.R.string.dialog_alert_title);

        assertEquals(activity.getString(android.R.string.dialog_alert_title),
                shadowOf(dialog.mDialog).getTitle().toString());
        // The list view is backed directly by the dialog's own mAdapter.
        ListAdapter adapter = dialog.mDialog.getListView().getAdapter();
        assertSame(dialog.mAdapter, adapter);
        String[] texts = {activity.getString(android.R.string.ok), "text icon", activity.getString(android.R.string.cancel),
                "text drawable", activity.getString(android.R.string.copy), "plain"};
        assertEquals(texts.length, adapter.getCount());
        for (int i = 0; i < texts.length; i++) {
            TextView view = (TextView) adapter.getView(i, null, null);
            // Each row's text is the item text with one leading space.
            assertEquals(" " + texts[i], view.getText().toString());
            GNAddAdapter.ListItem item = (GNAddAdapter.ListItem) adapter.getItem(i);
            assertEquals(10 + i, item.mActionTag);
            // Only the first four items were given an icon, and it shows as the row's left
            // compound drawable.
            if (i < 4) {
                assertNotNull(view.getCompoundDrawables()[0]);
            } else {
                assertNull(view.getCompoundDrawables()[0]);
            }
        }

        // Clicking position 2 reaches the listener with the tag 12.
        shadowOf(dialog.mDialog).clickOnItem(2);
        assertEquals("click 12", calls.get(0));
    }

    @Test
    public void cancelReachesCancelAndDismiss() {
        GNDialog dialog = new GNDialog(activity, listener, activity.getResources());
        dialog.addItem("only", 1);
        dialog.draw("Title");
        assertEquals("Title", shadowOf(dialog.mDialog).getTitle().toString());

        // Cancelling leads to both callbacks, but they are only delivered once the main looper is
        // idled; cancel must come before dismiss.
        dialog.mDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "dismiss"), calls);
    }
}
