/*
 * Tests that GNParsePlist turns property-list XML into Java collections. Arrays become ArrayLists
 * and dicts become HashMaps keyed by their key text, while string, integer, true and false values
 * all become Strings, such as "3" and "true". Input comes as bytes or as an InputStream; each
 * parse goes through GNParseTest.parse, and the message kept in got[0] carries 0 in arg2 and a
 * GNParseReturnObject.
 */
package jp.co.seltador.lib.parse;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.connection.TestHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNParsePlistTest {

    /**
     * Mixes CRLF and LF line ends with tab and space indents, so whitespace between tags must
     * never turn into values.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">\r\n  <array>\n"
            + "\t<dict>\n\t\t<key>name</key>\n\t\t<string>first one</string>\n\t\t<key>count</key>\n\t\t<integer>3</integer>\n"
            + "\t\t<key>on</key>\n\t\t<true/>\n\t\t<key>items</key>\n\t\t<array>\n"
            + "\t\t\t<dict>\n\t\t\t\t<key>id</key>\n\t\t\t\t<integer>7</integer>\n\t\t\t</dict>\n"
            + "\t\t\t<dict>\n\t\t\t\t<key>off</key>\n\t\t\t\t<false/>\n\t\t\t</dict>\n"
            + "\t\t</array>\n\t</dict>\n"
            + "\t<dict>\n\t\t<key>name</key>\n\t\t<string>second</string>\n\t</dict>\n"
            + "</array>\n</plist>\n";

    /**
     * Takes alternating keys and values; an odd count runs past the end of the array.
     */
    private static HashMap<String, Object> dict(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void plistGivesNestedListsAndMapsFromBytesAndStream() throws Exception {
        // Two dicts under the root array; the nested items array holds dicts too.
        ArrayList<Object> expected = new ArrayList<Object>(Arrays.asList(
                dict("name", "first one", "count", "3", "on", "true",
                        "items", new ArrayList<Object>(Arrays.asList(dict("id", "7"), dict("off", "false")))),
                dict("name", "second")));
        final Message[] got = new Message[1];
        GNCallbackHandler handler = TestHttpServer.keep(got);
        byte[] bytes = PLIST.getBytes(StandardCharsets.UTF_8);
        // Parsed from bytes here and from a stream below; both must give the same structure.
        GNParseTest.parse(new GNParsePlist(handler, bytes, "mine"), got);
        assertEquals(0, got[0].arg2);
        assertEquals(expected, ((GNParseReturnObject) got[0].obj).getMessageObject());

        // got is reused, so the second parse overwrites the first message.
        GNParseTest.parse(new GNParsePlist(handler, new ByteArrayInputStream(bytes), "mine"), got);
        assertEquals(expected, ((GNParseReturnObject) got[0].obj).getMessageObject());
    }

    @Test
    public void rootDictWithSpacesCrLfEmptyFormsAndArrayValues() throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<plist version=\"1.0\">\r\n<dict>\r\n"
                + "  <key>name</key>\r\n  <string></string>\r\n  <key>empty</key>\r\n  <dict/>\r\n"
                + "  <key>list</key>\r\n  <array>\r\n    <string>a</string>\r\n    <array/>\r\n"
                + "    <string/>\r\n    <integer>2</integer>\r\n  </array>\r\n"
                + "  <key>last</key>\r\n  <integer>1</integer>\r\n</dict>\r\n</plist>\r\n";
        // Even a root dict comes back wrapped in a one-element list. <dict/> gives an empty map,
        // <array/> an empty list, and both <string/> and <string></string> give "".
        ArrayList<Object> expected = new ArrayList<Object>(Arrays.asList(dict("name", "", "empty", dict(),
                "list", new ArrayList<Object>(Arrays.asList("a", new ArrayList<Object>(), "", "2")), "last", "1")));
        final Message[] got = new Message[1];
        // A null setting object is accepted.
        GNParseTest.parse(new GNParsePlist(TestHttpServer.keep(got), plist.getBytes(StandardCharsets.UTF_8), null), got);
        assertEquals(0, got[0].arg2);
        assertEquals(expected, ((GNParseReturnObject) got[0].obj).getMessageObject());
    }
}
