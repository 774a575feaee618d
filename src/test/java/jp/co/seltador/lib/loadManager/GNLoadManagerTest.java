/*
 * Tests GNLoadManager, which loads a URL once for all callers that ask while it is loading, keeps
 * the result for later calls and hands each caller a GNLoadReturnObject through its Handler. Data
 * loads either parse XML into entries (DATA_TYPE_DEFAULT) or pass raw bytes (DATA_TYPE_JSON).
 * Image loads also put the Bitmap on each waiting ImageView. isLoaded and isLoadedImage report
 * LOAD_NON, LOAD_IN or LOAD_END, and the cancel calls drop one waiting caller by the id a load
 * returned. server.gate holds the response so several callers can queue, and server.hits counts
 * real requests.
 */
package jp.co.seltador.lib.loadManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.seltador.lib.common.GNDefine;
import jp.co.seltador.lib.connection.GNImageLoadTest;
import jp.co.seltador.lib.connection.TestHttpServer;
import jp.co.seltador.lib.parse.GNParseTest;
import jp.co.seltador.lib.utility.GNUtilityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GNLoadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new manager per test, so nothing loaded in one test is kept for the next.
     */
    private final GNLoadManager manager = new GNLoadManager();
    private final List<Message> got = new ArrayList<Message>();
    /**
     * Every caller except the null-handler ones shares this Handler, so got holds all their
     * messages in arrival order.
     */
    private final Handler handler = TestHttpServer.collect(got);
    @Rule
    public final TestHttpServer server = new TestHttpServer();

    /**
     * Always a GET with no header or parameter; returns the id the manager gives this caller.
     */
    private int load(String path, Object mine, int type) {
        return manager.load(handler, server.url(path), GNDefine.CONNECTION_GET, null, null, mine, type, context);
    }

    private Object result(int i) {
        return ((GNLoadReturnObject) got.get(i).obj).getMessageObject();
    }

    private Object mine(int i) {
        return ((GNLoadReturnObject) got.get(i).obj).getSettingObject();
    }

    @Test
    public void xmlIsParsedAndJsonHandedOnRaw() throws Exception {
        server.body = "<a><b>x</b></a>".getBytes(StandardCharsets.UTF_8);
        // XML parses into one entry per tag: "<a><b>x</b></a>" gives a, then b with text x, then
        // /b and /a with empty text.
        load("/x.xml", "xml", GNLoadManager.DATA_TYPE_DEFAULT);
        TestHttpServer.awaitMain(() -> got.size() == 1);
        // A parsed XML load reports 0 in arg2, while the raw JSON load below reports the HTTP
        // status 200.
        assertEquals(0, got.get(0).arg2);
        assertEquals(Arrays.asList(GNParseTest.entry("a", ""), GNParseTest.entry("b", "x"),
                GNParseTest.entry("/b", ""), GNParseTest.entry("/a", "")), result(0));
        assertEquals("xml", mine(0));

        byte[] json = "{\"k\":1}".getBytes(StandardCharsets.UTF_8);
        server.body = json;
        load("/j.json", "json", GNLoadManager.DATA_TYPE_JSON);
        TestHttpServer.awaitMain(() -> got.size() == 2);
        assertEquals(200, got.get(1).arg2);
        assertArrayEquals(json, (byte[]) result(1));
        assertEquals("json", mine(1));
    }

    @Test
    public void callersOfOneUrlShareOneRequestThenTheCache() throws Exception {
        server.body = "{}".getBytes(StandardCharsets.UTF_8);
        CountDownLatch gate = new CountDownLatch(1);
        // Holding the only response keeps the URL in LOAD_IN while three callers queue on it.
        server.gate = gate;
        String url = server.url("/shared");
        load("/shared", "first", GNLoadManager.DATA_TYPE_JSON);
        load("/shared", "second", GNLoadManager.DATA_TYPE_JSON);
        int cancelled = load("/shared", "cancelled", GNLoadManager.DATA_TYPE_JSON);
        assertEquals(GNLoadManager.LOAD_IN, manager.isLoaded(url));
        // Cancelling removes the caller the first time; the second call finds nothing left to
        // cancel and returns false.
        assertTrue(manager.loadCancel(url, cancelled));
        assertFalse(manager.loadCancel(url, cancelled));
        gate.countDown();

        // Only two messages come, since the cancelled caller gets none; the state must also have
        // reached LOAD_END.
        TestHttpServer.awaitMain(() -> got.size() == 2 && manager.isLoaded(url) == GNLoadManager.LOAD_END);
        assertEquals("first", mine(0));
        assertEquals("second", mine(1));
        // Both callers receive the very same object from the single request.
        assertSame(result(0), result(1));

        // For a URL already loaded, load returns -1 instead of a caller id, yet the result still
        // arrives through the Handler.
        assertEquals(-1, load("/shared", "later", GNLoadManager.DATA_TYPE_JSON));
        TestHttpServer.awaitMain(() -> got.size() == 3);
        assertSame(result(0), result(2));
        assertEquals("later", mine(2));
        // Four loads of one URL, one request.
        assertEquals(1, server.hits.get());

        manager.clearAllData();
        // clearAllData forgets the stored result, so the URL reads as never loaded.
        assertEquals(GNLoadManager.LOAD_NON, manager.isLoaded(url));
    }

    @Test
    public void loadWithoutNetworkEndsWithError() throws Exception {
        GNUtilityTest.setNetwork(context, GNUtilityTest.disconnected());
        String url = server.url("/x.xml");
        load("/x.xml", "xml", GNLoadManager.DATA_TYPE_DEFAULT);
        load("/j.json", "json", GNLoadManager.DATA_TYPE_JSON);
        // After failing, both URLs are back to LOAD_NON, so a failed load is not kept.
        TestHttpServer.awaitMain(() -> got.size() == 2 && manager.isLoaded(url) == GNLoadManager.LOAD_NON
                && manager.isLoaded(server.url("/j.json")) == GNLoadManager.LOAD_NON);
        for (Message msg : got) {
            assertNull(((GNLoadReturnObject) msg.obj).getMessageObject());
            // The error code depends on the data type: the XML load reports ERROR_LOAD_ERROR and
            // the JSON load ERROR_CONNECTION_ERROR.
            int expected = "xml".equals(((GNLoadReturnObject) msg.obj).getSettingObject())
                    ? GNDefine.ERROR_LOAD_ERROR : GNDefine.ERROR_CONNECTION_ERROR;
            assertEquals(expected, msg.arg2);
        }
        // Neither load reached the server.
        assertEquals(0, server.hits.get());
    }

    @Test
    public void brokenXmlReportsParseErrorAndIsNotCached() throws Exception {
        // </a> closes while <b> is still open, so parsing fails.
        server.body = "<a><b>x</a>".getBytes(StandardCharsets.UTF_8);
        String url = server.url("/broken.xml");
        load("/broken.xml", "xml", GNLoadManager.DATA_TYPE_DEFAULT);
        // Waits until the load has left LOAD_IN, so the check below sees its final state.
        TestHttpServer.awaitMain(() -> got.size() == 1 && manager.isLoaded(url) != GNLoadManager.LOAD_IN);
        assertEquals(GNDefine.ERROR_PARSE, got.get(0).arg2);
        // A parse failure leaves nothing stored.
        assertEquals(GNLoadManager.LOAD_NON, manager.isLoaded(url));
    }

    @Test
    public void callerWithoutHandlerLeavesTheOthersServed() throws Exception {
        server.body = "<a>x</a>".getBytes(StandardCharsets.UTF_8);
        CountDownLatch gate = new CountDownLatch(1);
        server.gate = gate;
        int[] types = {GNLoadManager.DATA_TYPE_DEFAULT, GNLoadManager.DATA_TYPE_JSON};
        for (int i = 0; i < types.length; i++) {
            // For each URL a caller with no Handler asks first, then one with a Handler; the
            // second must still be served.
            manager.load(null, server.url("/n" + i), GNDefine.CONNECTION_GET, null, null, "none", types[i], context);
            load("/n" + i, "mine", types[i]);
        }
        gate.countDown();
        TestHttpServer.awaitMain(() -> got.size() == 2 && manager.isLoaded(server.url("/n0")) == GNLoadManager.LOAD_END
                && manager.isLoaded(server.url("/n1")) == GNLoadManager.LOAD_END);
        // Both messages belong to the callers that had a Handler.
        assertEquals("mine", mine(0));
        assertEquals("mine", mine(1));
    }

    private static Bitmap shown(ImageView view) {
        // Null when nothing was shown, so a view that never got an image can be checked with
        // assertNull.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void viewsWaitingOnOneImageShareItThenTheCache() throws Exception {
        server.body = GNImageLoadTest.png();
        CountDownLatch gate = new CountDownLatch(1);
        server.gate = gate;
        String url = server.url("/p.png");
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(context);
        }
        manager.loadImage(handler, views[0], url, GNDefine.CONNECTION_GET, null, null, "a", context);
        manager.loadImage(handler, views[1], url, GNDefine.CONNECTION_GET, null, null, "b", context);
        int cancelled = manager.loadImage(handler, views[2], url, GNDefine.CONNECTION_GET, null, null, "c", context);
        // The three image requests share one held download.
        assertEquals(GNLoadManager.LOAD_IN, manager.isLoadedImage(url));
        assertTrue(manager.imageLoadCancel(url, cancelled));
        assertFalse(manager.imageLoadCancel(url, cancelled));
        gate.countDown();

        // Two messages, since views[2]'s caller was cancelled.
        TestHttpServer.awaitMain(() -> got.size() == 2);
        Bitmap bitmap = (Bitmap) result(0);
        assertEquals(7, bitmap.getWidth());
        assertSame(bitmap, result(1));
        assertEquals("a", mine(0));
        assertEquals("b", mine(1));
        assertSame(bitmap, shown(views[0]));
        assertSame(bitmap, shown(views[1]));
        // The cancelled caller's view is never given the image.
        assertNull(shown(views[2]));
        assertEquals(GNLoadManager.LOAD_END, manager.isLoadedImage(url));

        // For a stored image, loadImage returns -1 and sets views[3] before the main looper is
        // even idled; the message still goes through the Handler.
        assertEquals(-1, manager.loadImage(handler, views[3], url, GNDefine.CONNECTION_GET, null, null, "d", context));
        assertSame(bitmap, shown(views[3]));
        TestHttpServer.awaitMain(() -> got.size() == 3);
        assertSame(bitmap, result(2));
        // Four image loads of one URL, one request.
        assertEquals(1, server.hits.get());
    }

    @Test
    public void failedImageIsReportedAndNotCached() throws Exception {
        server.body = "no image".getBytes(StandardCharsets.UTF_8);
        String url = server.url("/bad.png");
        manager.loadImage(handler, new ImageView(context), url, GNDefine.CONNECTION_GET, null, null, "bad", context);
        TestHttpServer.awaitMain(() -> got.size() == 1);
        assertEquals(GNDefine.ERROR_LOAD_ERROR, got.get(0).arg2);
        assertNull(result(0));
        // A failed image load leaves the URL as never loaded.
        assertEquals(GNLoadManager.LOAD_NON, manager.isLoadedImage(url));
    }
}
