/*
 * Kinds of draw operation: whiteboard, demo file, and heartbeat.
 */
package com.hospital.whiteboard.drawview.types;

public enum DrawOperationType {
    whiteBoard,
    demoFile,
    hartBeat
}
