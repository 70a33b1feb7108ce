package websocket.stomp.client;

import websocket.stomp.client.connection.StompConnection;

/**
 * Stand-in for the factory of the STOMP-over-WebSocket client library (StompProtocolAndroid 1.5,
 * not served by any registry): makes a {@link StompConnection} over Java-WebSocket.
 */
public class StompClientFactory {

    /** The WebSocket transport; JWS is Java-WebSocket, the only one the app asks for. */
    public enum ConnectionType { JWS }

    public static StompConnection createClient(ConnectionType type, String uri) {
        return new StompConnection(uri);
    }
}
