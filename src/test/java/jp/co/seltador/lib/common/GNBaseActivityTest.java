/*
 * Tests two helpers of GNBaseActivity under Robolectric with native graphics: cleanupView, which
 * clears drawables and backgrounds down a view tree, and makeScreenShot, which sizes its bitmap.
 * SampleActivity builds a three-level tree in onCreate. Every view gets a background, and the
 * image and progress bar also get their own drawables, so each slot the cleanup test checks is
 * filled beforehand.
 */
package jp.co.seltador.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GNBaseActivityTest {

    /** An app's activity with its layout built in code. */
    public static class SampleActivity extends GNBaseActivity {
        /**
         * Id set on the root view so makeScreenShot can be pointed at it by id.
         */
        static final int ROOT_ID = 0x7f0a0001;
        /**
         * Package-visible so the tests can reach each view after setup.
         */
        LinearLayout root;
        FrameLayout inner;
        ImageView image;
        ProgressBar progress;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            root.setId(ROOT_ID);
            inner = new FrameLayout(this);
            image = new ImageView(this);
            // The horizontal style gives the bar a progress drawable slot, which cleanupView is
            // expected to empty.
            progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            image.setImageDrawable(new ColorDrawable(Color.RED));
            progress.setProgressDrawable(new ColorDrawable(Color.GREEN));
            root.setBackgroundColor(Color.BLUE);
            inner.setBackgroundColor(Color.YELLOW);
            image.setBackgroundColor(Color.CYAN);
            progress.setBackgroundColor(Color.MAGENTA);
            inner.addView(image);
            inner.addView(progress);
            root.addView(inner);
            setContentView(root);
        }
    }

    /**
     * JUnit makes a new instance per test method, so each test gets its own activity, already
     * taken through onCreate by setupActivity.
     */
    private final SampleActivity activity = Robolectric.setupActivity(SampleActivity.class);

    @Test
    public void cleanupViewReleasesDrawablesThroughTheTree() {
        // Shows the progress drawable was really set, so the null afterwards is cleanupView's
        // doing.
        assertNotNull(activity.progress.getProgressDrawable());
        // Only the root is passed; image and progress sit under inner, so their nulls show that
        // cleanupView walks the whole tree.
        GNBaseActivity.cleanupView(activity.root);

        assertNull(activity.image.getDrawable());
        assertNull(activity.progress.getProgressDrawable());
        assertNull(activity.root.getBackground());
        assertNull(activity.inner.getBackground());
        assertNull(activity.image.getBackground());
        assertNull(activity.progress.getBackground());
    }

    @Test
    public void screenShotSpansDisplayBelowVisibleFrameTop() {
        // Runs the main looper's pending work so layout has happened before the screenshot is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shot = activity.makeScreenShot(SampleActivity.ROOT_ID);

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        Rect frame = new Rect();
        // The expected height comes from the visible frame's top: with a 1920-pixel display and a
        // frame top of 50, the shot must be 1870 pixels high.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(display.widthPixels, shot.getWidth());
        assertEquals(display.heightPixels - frame.top, shot.getHeight());
    }
}
