/*
 * Names of whiteboard messages: start, end, draw, load, and navigation.
 */
package com.hospital.whiteboard.drawview.types;

public enum MessageType {
    onStartWhiteboard,
    onEndWhiteboard,
    onDraw,
    load,
    next,
    go,
    prior
}
