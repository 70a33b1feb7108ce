package com.hospital.webrtcclient.common.event;

/**
 * Type is always LOGIN, whether or not the login succeeded.
 */
public class LoginEvent extends Event {
    public boolean success;
    public int code;

    public LoginEvent(boolean _success, int _code) {
        super(EventType.LOGIN);
        success = _success;
        code = _code;
    }
}
