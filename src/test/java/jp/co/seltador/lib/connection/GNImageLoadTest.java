/*
 * Tests GNImageLoad. It is given a URL and an ImageView, decodes the served bytes into a Bitmap,
 * shows that Bitmap on the view and hands it back in a GNCustomUrlReturnObject. Native graphics
 * mode makes Bitmap encoding and decoding real, so png() bytes come back as a 7 x 5 picture. The
 * load helper covers failures: the view must stay empty and the message object null.
 */
package jp.co.seltador.lib.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.seltador.lib.common.GNDefine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GNImageLoadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestHttpServer server = new TestHttpServer();

    /** PNG bytes of a 7 x 5 picture. */
    public static byte[] png() {
        // Also used by GNLoadManagerTest as an image body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough, because only its size is checked after decoding.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void pngEndsOnImageViewAndIsReturned() throws Exception {
        server.body = png();
        ImageView view = new ImageView(context);
        List<Message> got = new ArrayList<Message>();
        new GNImageLoad(TestHttpServer.collect(got), server.url("/p.png?from=https://x"), view, GNDefine.CONNECTION_GET,
                null, null, "mine", context).start();
        TestHttpServer.awaitMain(() -> got.size() == 1);

        // Unlike GNCustomUrlConnection, a successful image load reports NO_ERROR in arg2 rather
        // than the HTTP status.
        assertEquals(GNDefine.NO_ERROR, got.get(0).arg2);
        GNCustomUrlReturnObject result = (GNCustomUrlReturnObject) got.get(0).obj;
        assertEquals("mine", result.getSettingObject());
        Bitmap returned = (Bitmap) result.getMessageObject();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
        // The bitmap handed back matches the one put on the view.
        assertEquals(shown, returned);
    }

    /**
     * Starts a load of the given type and waits up to 10 seconds. It then checks that nothing was
     * shown and that no image came back, and returns the message for its error code.
     */
    private Message load(int type) throws InterruptedException {
        final Message[] got = new Message[1];
        ImageView view = new ImageView(context);
        // No header, parameter or setting object; null is accepted for each.
        GNImageLoad load = new GNImageLoad(TestHttpServer.keep(got), server.url("/p"), view, type, null, null, null, context);
        load.start();
        load.join(10000);
        assertNull(view.getDrawable());
        assertNull(((GNCustomUrlReturnObject) got[0].obj).getMessageObject());
        return got[0];
    }

    @Test
    public void noImageAndPutAreErrors() throws Exception {
        // Text that is not an image fails decoding with ERROR_LOAD_ERROR. A PUT image load is
        // refused with ERROR_CONNECTION_TYPE.
        server.body = "no image".getBytes(StandardCharsets.UTF_8);
        assertEquals(GNDefine.ERROR_LOAD_ERROR, load(GNDefine.CONNECTION_GET).arg2);
        assertEquals(GNDefine.ERROR_CONNECTION_TYPE, load(GNDefine.CONNECTION_PUT).arg2);
    }
}
