/*
 * Checks that GNUtility.isConnection follows the active network set on Robolectric's connectivity
 * shadow, and that the compat helpers in GNOverlapDepricatedMethod resolve framework color and
 * drawable resources.
 */
package jp.co.seltador.lib.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GNUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Marks the active network as disconnected, or removes it when info is null. */
    public static void setNetwork(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * The network is reported available yet disconnected, so the false result expected after it
     * shows that availability alone does not count as a connection.
     */
    public static NetworkInfo disconnected() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectionFollowsActiveNetwork() {
        // Expects the default test environment to report a connected active network.
        assertTrue(GNUtility.isConnection(context));
        setNetwork(context, disconnected());
        assertFalse(GNUtility.isConnection(context));
        // A null info leaves no active network at all, which must also read as no connection.
        setNetwork(context, null);
        assertFalse(GNUtility.isConnection(context));
    }

    @Test
    public void compatLookUpsReadFrameworkResources() {
        // android.R.color.black resolves to the opaque black constant.
        assertEquals(Color.BLACK, GNOverlapDepricatedMethod.getColor(context, android.R.color.black));
        assertNotNull(GNOverlapDepricatedMethod.getDrawable(context, android.R.drawable.ic_delete));
    }
}
