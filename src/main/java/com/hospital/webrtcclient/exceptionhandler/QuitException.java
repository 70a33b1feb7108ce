/*
 * Marker exception that makes CrashHandler's guarded main loop stop.
 */
package com.hospital.webrtcclient.exceptionhandler;

public class QuitException extends RuntimeException {
    public QuitException(String message) {
        super(message);
    }
}
