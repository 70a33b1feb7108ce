/*
 * Opens a STOMP connection to the URL from WhiteboardListener.getUrl() and sends events either
 * over it or, when it is absent or not connected, through WhiteboardListener.emit. For socket
 * sends, the event name is passed through String.format with getEventFormat(). The
 * Emitter.Listener fields pass an incoming first argument, as a JSONObject, to DrawListener for
 * drawing events or to WhiteboardListener for connection state, events and replies.
 * currentEventName keeps the last name given to send, sendQueued or sendFormattedNow, and
 * onDrawReceived re-emits data under it. connect() must run before any socket send can happen.
 */
package com.hospital.whiteboard.drawview.network;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import websocket.stomp.client.LifecycleEvent;
import websocket.stomp.client.StompClientFactory;
import websocket.stomp.client.connection.StompConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends an event over the socket when socket.isConnected() is true and otherwise through callback.emit.
 * Incoming socket data goes to DrawListener or WhiteboardListener.
 */
public class WhiteboardManager {


    /**
     * Drawing callbacks target; null until setListener is called.
     */
    private DrawListener listener;

    private WhiteboardListener callback;

    /**
     * Null until connect() runs; each connect() replaces it with a new client.
     */
    private StompConnection socket;

    private static String TAG = "DRAWEVENT";

    /**
     * Last formatted event name, written by sendFormatted and sendFormattedNow.
     */
    private String currentEvent = "";

    /**
     * Raw name of the last event sent through send; stays empty until then.
     */
    private String currentEventName = "";
    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "onConnect");
            callback.onConnected();

        }
    };
    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(TAG, "onDisconnect");
            callback.onDisconnected();
        }
    };

    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "onConnectError");
            // The first argument's string form becomes the error text.
            callback.onError(args[0].toString());
        }
    };

    private Emitter.Listener onDrawListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                // The first argument is cast to JSONObject; a null first argument is skipped by
                // the check below.
                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    if (listener != null) listener.onDrawStart(data);
                }
            }
        }
    };


    private Emitter.Listener onDrawMoveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    if (listener != null) listener.onDrawUpdate(data);
                }
            }
        }
    };

    private Emitter.Listener onLoadListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    if (listener != null) listener.onLoad(data);
                }
            }
        }
    };


    private Emitter.Listener onSendListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    callback.receiveEvent(data);
                }
            }
        }
    };

    private Emitter.Listener onReplyListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    callback.receiveResponse(data);
                }
            }
        }
    };


    private Emitter.Listener onBitmapListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if (args.length > 0) {

                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    listener.onBitmap(data);
                }

            }

        }
    };

    private Emitter.Listener onNextListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            if (args.length > 0) {

                JSONObject data = (JSONObject) args[0];
                if (data != null) {
                    Log.d(TAG, data.toString());
                    if (listener != null) listener.onNext(data);
                }

            }

        }
    };


    private Socket eventSender;


    public WhiteboardManager(WhiteboardListener callback) {

        this.callback = callback;

    }


    public void connect() {

        // Builds a new client with the JWS connection type for the callback URL.
        socket = StompClientFactory.createClient(StompClientFactory.ConnectionType.JWS, this.callback.getUrl());
        socket.connect();
        socket.setHeartbeat(10000);

        // Lifecycle events are subscribed on the io scheduler but handled on the Android main
        // thread.
        socket.lifecycle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void handleEvent(LifecycleEvent event) throws Exception {
                switch (event.getType()) {
                    case OPENED:
                        // A successful open resets the counter, so a later error gets three fresh
                        // reconnect attempts.
                        retryCount = 0;
                        break;

                    case ERROR:

                        // Reconnect up to three times after an error
                        if (retryCount < 3) {
                            // Errors one to three each reconnect, bringing retryCount from 0 to 3;
                            // a fourth error reaches break and does not reconnect unless OPENED
                            // resets the count.
                            ++retryCount;
                            socket.reconnect();
                            return;
                        }


                        break;
                }
            }

            // Every item received is cast to LifecycleEvent before it is handled.
            @Override
            public void accept(Object o) throws Exception {
                // Consumer is used as a raw type, so each item arrives as Object and is cast here.
                handleEvent((LifecycleEvent) o);
            }
        });


    }


    public void disconnect() {

        // Calling disconnect before connect does nothing.
        if (socket == null) return;

        socket.disconnect();

        // After release, connect() must be called again, which builds a fresh client.
        socket.release();
    }



    /**
     * Both branches record the event name in currentEventName, so onDrawReceived can reuse it.
     */
    public void send(String event, JSONObject data) {

        if (socket != null && socket.isConnected()) {
            sendFormattedNow(event, data);
        } else {
            sendQueued(event, data);
        }
    }


    /**
     * Takes the same branch as send but leaves currentEventName unchanged, so onDrawReceived is
     * not affected by these calls.
     */
    public void sendOrDefer(String eventName, JSONObject payload) {
        if (socket != null && socket.isConnected()) {
            sendFormatted(eventName, payload);
        } else {
            dispatch(eventName, payload);
        }
    }
    public void requestBitmap(JSONObject data) {

        // Emits on eventSender directly, with none of the connection check that send performs.
        eventSender.emit("onReqBitmap", data);
    }

    public void sendWithArray(JSONObject event, JSONArray data) {

        callback.emitWithArray(event, data);
    }

    public void onDrawReceived(JSONObject data) {

        // Re-emits data through callback.emit under the last name recorded by send; the name is
        // empty if send was never called.
        sendDefault(data);
    }

    public void setListener(DrawListener listener) {
        this.listener = listener;
    }

    private int retryCount = 0;

    private void sendFormatted(String event, JSONObject data) {

        String event1 = callback.getEventFormat();
        // With a format such as "/app/%s" and event "draw", currentEvent becomes "/app/draw".
        currentEvent = String.format(event1, event);

        String ev = String.format(this.callback.getEventFormat(), event);

        // The send result is subscribed with no handlers attached.
        socket.send(ev, data.toString()).subscribe();
    }


    private void dispatch(String event, JSONObject data) {

        forward(event, data);
    }


    private void sendDefault(JSONObject data) {

        Log.d(TAG, data.toString());

        callback.emit(currentEventName, data);

    }


    private void forward(String event, JSONObject data) {
        callback.emit(event, data);
    }

    public void sendQueued(String event, JSONObject data) {

        // The name is recorded even though the data goes through callback.emit rather than the
        // socket.
        currentEventName = event;
        forward(event, data);
    }

    public void sendFormattedNow(String event, JSONObject data) {

        currentEventName = event;
        String event1 = callback.getEventFormat();
        currentEvent = String.format(event1, event);


        socket.send(currentEvent, data.toString()).subscribe();
    }
}
