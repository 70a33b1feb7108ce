package standin;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the portal's STOMP push (STOMP 1.2 over WebSocket, on Java-WebSocket) on
 * 127.0.0.1:8181, where the app's WebSocket address points: answers CONNECT, keeps each
 * connection's SUBSCRIBE destinations, and {@link #push} sends a MESSAGE to every subscriber of
 * a destination. What clients SEND to the whiteboard channel (/app/whiteboard/{meeting}/{event})
 * goes to {@link BoardCalls#command}; anything else they send is dropped.
 */
public class StompServer extends WebSocketServer {
    public static final int PORT = 8181;
    private static StompServer instance;
    /** connection -> (destination -> subscription id) */
    private final Map<WebSocket, Map<String, String>> subscriptions = new java.util.concurrent.ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int messageId;

    private StompServer() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    /** Starts the server once per process and returns it. */
    public static synchronized StompServer launch() throws InterruptedException {
        if (instance == null) {
            instance = new StompServer();
            instance.start();
            instance.started.await(5, TimeUnit.SECONDS);
        }
        return instance;
    }

    public static StompServer get() {
        return instance;
    }

    /** Sends payload to every connection subscribed to destination. */
    public synchronized void push(String destination, String payload) {
        for (Map.Entry<WebSocket, Map<String, String>> e : subscriptions.entrySet()) {
            String id = e.getValue().get(destination);
            if (id != null && e.getKey().isOpen()) {
                e.getKey().send("MESSAGE\ndestination:" + destination + "\nsubscription:" + id
                        + "\nmessage-id:" + (++messageId) + "\ncontent-type:application/json\n\n" + payload + "\0");
            }
        }
    }

    /** How many connections listen on destination. */
    public synchronized int subscribers(String destination) {
        int n = 0;
        for (Map<String, String> s : subscriptions.values()) {
            n += s.containsKey(destination) ? 1 : 0;
        }
        return n;
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String data) {
        String frame = data.replaceAll("^[\r\n]+", "");
        if (frame.isEmpty()) {
            return; // a heart-beat
        }
        int end = frame.indexOf('\n');
        String command = end < 0 ? frame : frame.substring(0, end).trim();
        Map<String, String> headers = new HashMap<>();
        for (String line : frame.substring(end + 1).split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("\0")) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon), line.substring(colon + 1).trim());
            }
        }
        switch (command) {
            case "CONNECT":
            case "STOMP":
                subscriptions.put(conn, new HashMap<>());
                conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\0");
                break;
            case "SUBSCRIBE":
                subscriptions.computeIfAbsent(conn, c -> new HashMap<>()).put(headers.get("destination"), headers.get("id"));
                break;
            case "UNSUBSCRIBE":
                List<String> gone = new ArrayList<>();
                Map<String, String> mine = subscriptions.getOrDefault(conn, new HashMap<>());
                for (Map.Entry<String, String> s : mine.entrySet()) {
                    if (s.getValue().equals(headers.get("id"))) {
                        gone.add(s.getKey());
                    }
                }
                mine.keySet().removeAll(gone);
                break;
            case "SEND":
                String[] to = String.valueOf(headers.get("destination")).split("/");
                if (to.length == 5 && "whiteboard".equals(to[2])) {
                    try {
                        BoardCalls.command(to[3], new JSONObject(frame.substring(frame.indexOf("\n\n") + 2).replace("\0", "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "DISCONNECT":
                subscriptions.remove(conn);
                conn.close();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { // unlocked: a DISCONNECT closes under the lock
        subscriptions.remove(conn);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
