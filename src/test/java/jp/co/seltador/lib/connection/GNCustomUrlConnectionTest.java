/*
 * Runs GNCustomUrlConnection against a local TestHttpServer and checks the Message it produces. In
 * that message, arg2 carries the HTTP status or a GNDefine error code, and obj is a
 * GNCustomUrlReturnObject holding the body and the caller's setting object. The call helper starts
 * and joins the connection, then reads the message kept by a GNCallbackHandler. The GET test
 * instead passes a main-looper Handler and pumps the looper with awaitMain.
 */
package jp.co.seltador.lib.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.seltador.lib.common.GNDefine;
import jp.co.seltador.lib.utility.GNUtilityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GNCustomUrlConnectionTest {

    /**
     * The same context is what GNUtilityTest.setNetwork marks offline in the error test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestHttpServer server = new TestHttpServer();

    /**
     * Sends one request carrying the header X-Test: own, with 5-second timeouts. It waits up to 10
     * seconds for the thread and checks that the setting object came back. If no message arrived,
     * got[0] is still null and the check fails there.
     */
    private Message call(String url, int type, String parameter) throws InterruptedException {
        final Message[] got = new Message[1];
        ArrayList<GNCustomUrlHeaderData> header = new ArrayList<GNCustomUrlHeaderData>();
        header.add(new GNCustomUrlHeaderData("X-Test", "own"));
        GNCustomUrlConnection connection = new GNCustomUrlConnection(TestHttpServer.keep(got), url, type, header, parameter, "mine", context);
        connection.setConnectTimeOut(5000);
        connection.setReadTimeOut(5000);
        connection.start();
        // Bounded join, so a hung connection fails the test instead of stalling it.
        connection.join(10000);
        assertEquals("mine", ((GNCustomUrlReturnObject) got[0].obj).getSettingObject());
        return got[0];
    }

    @Test
    public void getHandsBodyAndStatusToHandler() throws Exception {
        server.body = "hello".getBytes(StandardCharsets.UTF_8);
        List<Message> got = new ArrayList<Message>();
        // A plain http URL that names https further on stays plain.
        new GNCustomUrlConnection(TestHttpServer.collect(got), server.url("/a?next=https://x"), GNDefine.CONNECTION_GET,
                null, null, "mine", context).start();
        // A message sent to the main-looper Handler is only delivered once that looper is idled;
        // awaitMain keeps idling until it arrives.
        TestHttpServer.awaitMain(() -> got.size() == 1);

        // On success arg2 holds the HTTP status itself, here 200.
        assertEquals(200, got.get(0).arg2);
        GNCustomUrlReturnObject result = (GNCustomUrlReturnObject) got.get(0).obj;
        assertArrayEquals(server.body, (byte[]) result.getMessageObject());
        assertEquals("mine", result.getSettingObject());
        assertEquals("GET", server.method);
    }

    @Test
    public void postAndPutSendParameterAndHeader() throws Exception {
        server.body = "ok".getBytes(StandardCharsets.UTF_8);
        String[] methods = {"POST", "PUT"};
        int[] types = {GNDefine.CONNECTION_POST, GNDefine.CONNECTION_PUT};
        // POST then PUT go to the same server; its recorded fields are overwritten by each
        // request, so they are checked right after each call.
        for (int i = 0; i < types.length; i++) {
            Message msg = call(server.url("/send"), types[i], "a=" + i);
            assertEquals(200, msg.arg2);
            assertEquals(methods[i], server.method);
            assertEquals("a=" + i, server.sent);
            assertEquals("own", server.header);
        }
    }

    @Test
    public void errorsComeBackInArg2() throws Exception {
        // The body stays at its empty default, so the 404 comes with no content and the message
        // object is null.
        server.status = 404;
        Message msg = call(server.url("/missing"), GNDefine.CONNECTION_GET, null);
        assertEquals(404, msg.arg2);
        assertNull(((GNCustomUrlReturnObject) msg.obj).getMessageObject());

        // A null URL, a string with no scheme and the unknown type 9 each end in their own error
        // code.
        assertEquals(GNDefine.ERROR_NO_URL, call(null, GNDefine.CONNECTION_GET, null).arg2);
        assertEquals(GNDefine.ERROR_UNKNOWN, call("no url", GNDefine.CONNECTION_GET, null).arg2);
        assertEquals(GNDefine.ERROR_CONNECTION_TYPE, call(server.url("/a"), 9, null).arg2);

        // With the network reported as disconnected, the connection ends with
        // ERROR_CONNECTION_ERROR.
        GNUtilityTest.setNetwork(context, GNUtilityTest.disconnected());
        assertEquals(GNDefine.ERROR_CONNECTION_ERROR, call(server.url("/a"), GNDefine.CONNECTION_GET, null).arg2);
        // Only the 404 request reached the server; the type-9 call and the offline call never sent
        // anything.
        assertEquals(1, server.hits.get());
    }
}
