package websocket.stomp.client.connection;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import websocket.stomp.client.LifecycleEvent;
import websocket.stomp.client.StompMessage;

/**
 * Stand-in for the STOMP client of StompProtocolAndroid 1.5 (not served by any registry): a STOMP
 * 1.2 session over a Java-WebSocket connection. connect() opens the socket and sends CONNECT;
 * CONNECTED opens the session (lifecycle OPENED), starts the negotiated heart-beats and sends a
 * SUBSCRIBE for every topic that has subscribers; MESSAGE frames go to the topic of their
 * destination; send() sends a SEND frame, queued until the session is open.
 */
public class StompConnection {

    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    /** destination -> subscription id, kept over reconnects */
    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    private final List<String> pending = new ArrayList<>();
    private WebSocketClient socket;
    private volatile boolean connected;
    private int heartbeat;
    private Timer heartbeatTimer;
    private int nextId;

    public StompConnection(String uri) {
        this.uri = uri;
    }

    /** The heart-beat interval in milliseconds that this client offers and asks for. */
    public void setHeartbeat(int ms) {
        heartbeat = ms;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect() {
        if (socket != null) return;
        final WebSocketClient ws = new WebSocketClient(URI.create(uri)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("accept-version", "1.1,1.2");
                headers.put("host", getURI().getHost());
                headers.put("heart-beat", heartbeat + "," + heartbeat);
                send(new StompMessage("CONNECT", headers, null).compile());
            }

            @Override
            public void onMessage(String data) {
                if (StompConnection.this.socket == this) received(StompMessage.parse(data));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (StompConnection.this.socket == this) closed(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
            }

            @Override
            public void onError(Exception ex) {
                if (StompConnection.this.socket == this) closed(new LifecycleEvent(LifecycleEvent.Type.ERROR, ex));
            }
        };
        socket = ws;
        ws.connect();
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        WebSocketClient ws;
        synchronized (this) {
            ws = socket;
            if (ws == null) return;
            if (connected) ws.send(new StompMessage("DISCONNECT", new LinkedHashMap<String, String>(), null).compile());
            socket = null;
        }
        closed(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
        try {
            ws.close();
        } catch (WebsocketNotConnectedException e) {
            // the server closed it first, on the DISCONNECT
        }
    }

    /** Ends the lifecycle and topic streams; the client is not used again afterwards. */
    public void release() {
        disconnect();
        lifecycle.onComplete();
        messages.onComplete();
    }

    /** SUBSCRIBE goes out once the subscriber listens, so that a message the server sends at once is not lost. */
    public Flowable<StompMessage> topic(final String destination) {
        return Flowable.create(emitter -> {
            Disposable listening = messages.filter(m -> destination.equals(m.findHeader("destination")))
                    .subscribe(emitter::onNext, emitter::onError, emitter::onComplete);
            emitter.setCancellable(() -> {
                listening.dispose();
                unsubscribePath(destination);
            });
            subscribePath(destination);
        }, BackpressureStrategy.BUFFER);
    }

    public Completable send(final String destination, final String payload) {
        return Completable.fromAction(() -> {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            headers.put("content-type", "text/plain;charset=UTF-8");
            sendFrame(new StompMessage("SEND", headers, payload).compile());
        });
    }

    private synchronized void sendFrame(String frame) {
        if (connected) {
            socket.send(frame);
        } else {
            pending.add(frame);
        }
    }

    private synchronized void subscribePath(String destination) {
        if (subscriptions.containsKey(destination)) return;
        String id = "sub-" + nextId++;
        subscriptions.put(destination, id);
        if (connected) socket.send(subscribeFrame(destination, id));
    }

    private synchronized void unsubscribePath(String destination) {
        String id = subscriptions.remove(destination);
        if (id != null && connected) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("id", id);
            socket.send(new StompMessage("UNSUBSCRIBE", headers, null).compile());
        }
    }

    private static String subscribeFrame(String destination, String id) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        headers.put("ack", "auto");
        return new StompMessage("SUBSCRIBE", headers, null).compile();
    }

    private void received(StompMessage frame) {
        if (frame == null) return; // a heart-beat from the server
        switch (frame.getCommand()) {
            case "CONNECTED":
                synchronized (this) {
                    connected = true;
                    startHeartbeat(frame.findHeader("heart-beat"));
                    for (Map.Entry<String, String> s : subscriptions.entrySet()) {
                        socket.send(subscribeFrame(s.getKey(), s.getValue()));
                    }
                    for (String f : pending) socket.send(f);
                    pending.clear();
                }
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
                break;
            case "MESSAGE":
                messages.onNext(frame);
                break;
            case "ERROR":
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                        new Exception(frame.findHeader("message") + " " + frame.getPayload())));
                break;
            default:
                break;
        }
    }

    /** The client sends every max(own, server's wish) ms; 0 on either side means none. */
    private void startHeartbeat(String serverHeartbeat) {
        int wanted = 0;
        if (serverHeartbeat != null) wanted = Integer.parseInt(serverHeartbeat.split(",")[1].trim());
        if (heartbeat <= 0 || wanted <= 0) return;
        final WebSocketClient ws = socket;
        heartbeatTimer = new Timer("stomp-heartbeat", true);
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ws.isOpen()) ws.send("\n");
            }
        }, Math.max(heartbeat, wanted), Math.max(heartbeat, wanted));
    }

    private void closed(LifecycleEvent event) {
        synchronized (this) {
            connected = false;
            if (heartbeatTimer != null) heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        lifecycle.onNext(event);
    }
}
