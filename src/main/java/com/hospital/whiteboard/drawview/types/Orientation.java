package com.hospital.whiteboard.drawview.types;

/**
 * Types of orientations.
 *
 */
public enum Orientation {
    /**
     * Portrait orientation type.
     */
    PORTRAIT,

    /**
     * Landscape orientation type.
     */
    LANDSCAPE
}
