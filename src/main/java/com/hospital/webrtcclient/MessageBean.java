/*
 * Holds one message string; toString prefixes it with "msg:".
 */
package com.hospital.webrtcclient;

public class MessageBean {
    public String msg;

    @Override
    public String toString() {
        return "msg:" + msg;
    }
}
