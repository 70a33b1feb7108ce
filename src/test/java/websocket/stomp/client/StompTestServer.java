/*
 * Runs a WebSocket server on a free loopback port that plays a STOMP broker for client tests. The
 * constructor starts it and waits for onStart. A CONNECT frame gets a CONNECTED reply, and a
 * SUBSCRIBE gets one MESSAGE carrying the push body. Every incoming frame is then queued for the
 * test to read with frame().
 */
package websocket.stomp.client;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** A STOMP peer for tests: answers CONNECT, answers SUBSCRIBE with one MESSAGE, keeps what arrives. */
public class StompTestServer extends WebSocketServer {

    /**
     * Filled on the server's socket thread and read on the test thread, and each frame is added
     * only after its reply has been sent.
     */
    public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final String push;
    private final CountDownLatch started = new CountDownLatch(1);

    public StompTestServer(String push) throws Exception {
        super(new InetSocketAddress("127.0.0.1", freePort()));
        this.push = push;
        start();
        // Waits at most five seconds for onStart and goes on either way.
        started.await(5, TimeUnit.SECONDS);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public String frame() throws InterruptedException {
        // Gives null when no frame arrives within five seconds.
        return frames.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void onMessage(WebSocket conn, String frame) {
        if (frame.startsWith("CONNECT\n")) {
            // heart-beat 0,0 means neither side sends heartbeats, and the trailing NUL ends the
            // STOMP frame.
            conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\0");
        } else if (frame.startsWith("SUBSCRIBE\n")) {
            StompMessage subscribe = StompMessage.parse(frame);
            // The destination and id of the subscription are echoed back, and message-id is always
            // 1.
            conn.send("MESSAGE\ndestination:" + subscribe.findHeader("destination") + "\nsubscription:"
                    + subscribe.findHeader("id") + "\nmessage-id:1\n\n" + push + "\0");
        }
        frames.add(frame);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
