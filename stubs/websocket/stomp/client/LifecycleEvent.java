package websocket.stomp.client;

/**
 * Stand-in for the STOMP client library's lifecycle event (StompProtocolAndroid 1.5): the STOMP
 * session was opened, closed, or failed with an exception.
 */
public class LifecycleEvent {

    public enum Type { OPENED, CLOSED, ERROR }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
