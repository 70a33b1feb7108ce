package com.huawei.hms.api;

/**
 * Stand-in for HMS's connection result (com.huawei.hms, not served): the error code of a failed
 * connection.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
