/*
 * JUnit rule that starts an HttpServer on a free loopback port before each test and stops it
 * afterwards. Each request is counted, and its method, X-Test header and body are stored for the
 * test to read. It is then answered with the current status and body, held back first while gate
 * is set. Static helpers cover the two ways results are reported: a main-looper Handler that
 * copies messages, a GNCallbackHandler that keeps the last one, and awaitMain, which pumps the
 * main looper.
 */
package jp.co.seltador.lib.connection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jp.co.seltador.lib.common.GNCallbackHandler;

import org.junit.rules.ExternalResource;

/** Test network: an HTTP server on 127.0.0.1 that serves one body and records what it was sent. */
public class TestHttpServer extends ExternalResource {

    private HttpServer server;
    /**
     * An empty body is answered with no content at all.
     */
    public volatile byte[] body = new byte[0];
    public volatile int status = 200;
    /** When set, each request waits for it before answering. */
    public volatile CountDownLatch gate;
    /**
     * Atomic because requests are counted on the server's thread while tests read the count on
     * theirs.
     */
    public final AtomicInteger hits = new AtomicInteger();
    /**
     * The three recorded fields are volatile for the same cross-thread reason; each request
     * overwrites them, so they hold the last request only.
     */
    public volatile String method;
    public volatile String header;
    public volatile String sent;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix, so "/" catches every path a test asks for.
        server.createContext("/", this::answer);
        // No executor is set, so requests are handled on the server's own thread; while gate holds
        // one request, any later ones wait behind it.
        server.start();
    }

    public String url(String path) {
        // Built from the port actually bound, which is only known after before() has run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Counted first, so a request counts even if reading or answering it later fails.
        hits.incrementAndGet();
        method = exchange.getRequestMethod();
        header = exchange.getRequestHeaders().getFirst("X-Test");
        sent = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (gate != null) {
                // If the latch never opens, the wait gives up after 10 seconds and the request is
                // answered anyway.
                gate.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the request is still answered.
            Thread.currentThread().interrupt();
        }
        // The body is read once, so the length sent and the bytes written agree even if a test
        // swaps body in between.
        byte[] out = body;
        // A length of -1 tells HttpExchange that no response body follows; otherwise the exact
        // length is fixed, for example 5 for "hello".
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        // Closing the stream ends the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A main-thread Handler that keeps a copy of each message (the looper recycles the original). */
    public static Handler collect(final List<Message> into) {
        // Bound to the main looper, so handleMessage runs only when a test idles that looper.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into.add(Message.obtain(msg));
            }
        };
    }

    /** A GNCallbackHandler that keeps the message it ends with in got[0]. */
    public static GNCallbackHandler keep(final Message[] got) {
        return new GNCallbackHandler() {
            @Override
            public void onEnd(Message msg) {
                got[0] = msg;
            }
        };
    }

    /** Runs the main looper's posted work until done holds, for ten seconds at most. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep. The sleep gives background threads time
        // to post their messages, and it is skipped once done holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        // Fails the test if done never became true.
        assertTrue(done.getAsBoolean());
    }
}
