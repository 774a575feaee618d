/*
 * Runs GNParse as a thread and reads the Message its handler leaves in a shared one-slot array,
 * checking arg2 for the outcome and, on success, the tag list and setting object in obj.
 */
package jp.co.seltador.lib.parse;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.connection.TestHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNParseTest {

    static Message parse(GNParse parser, Message[] got) throws InterruptedException {
        parser.start();
        // Waits at most ten seconds, so a parser that has not delivered by then leaves got[0] null
        // or holding the previous message.
        parser.join(10000);
        return got[0];
    }

    public static Map<String, String> entry(String tag, String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(tag, text);
        return map;
    }

    @Test
    public void bytesGiveFlatTagListAndBrokenStreamGivesParseError() throws Exception {
        final Message[] got = new Message[1];
        GNCallbackHandler handler = TestHttpServer.keep(got);
        // Indented with spaces, tabs and CR LF: none of it is data.
        byte[] xml = "<a>\r\n  <b>x</b>\n\t<c>y z</c>\n</a>".getBytes(StandardCharsets.UTF_8);
        Message msg = parse(new GNParse(handler, xml, "mine"), got);
        assertEquals(0, msg.arg2);
        GNParseReturnObject result = (GNParseReturnObject) msg.obj;
        assertEquals("mine", result.getSettingObject());
        List<Map<String, String>> expected = new ArrayList<Map<String, String>>();
        // Each tag gets its own entry in document order. An opening tag maps to its text, where a
        // whitespace-only run counts as empty, and a closing tag appears as its name after a slash
        // with empty text.
        expected.add(entry("a", ""));
        expected.add(entry("b", "x"));
        expected.add(entry("/b", ""));
        expected.add(entry("c", "y z"));
        expected.add(entry("/c", ""));
        expected.add(entry("/a", ""));
        assertEquals(expected, result.getMessageObject());

        byte[] broken = "<a><b>x</a>".getBytes(StandardCharsets.UTF_8);
        msg = parse(new GNParse(handler, new ByteArrayInputStream(broken), null), got);
        // Because got is reused, this would still read the earlier 0 and fail if no new message
        // arrived.
        assertEquals(5, msg.arg2);
    }
}
