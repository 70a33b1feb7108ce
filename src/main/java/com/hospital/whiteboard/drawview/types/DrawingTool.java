package com.hospital.whiteboard.drawview.types;

/**
 * Types of drawing tools.
 *
 */
public enum DrawingTool {
    /**
     * Nothing selected.
     */
    NONE,

    /**
     * Eraser selected.
     */
    ERASER,

    /**
     * Pen selected.
     */
    PEN,

    /**
     * Line tool selected.
     */
    LINE,

    /**
     * Arrow selected.
     */
    ARROW,

    /**
     * Rectangle tool selected.
     */
    RECTANGLE,

    /**
     * Circle tool selected.
     */
    CIRCLE,

    /**
     * Eclipse tool selected.
     */
    ECLIPSE,

    /**
     * Text tool selected.
     */
    TEXT,
    /**
     * New constants go at the end so that earlier tools keep their ordinals.
     */
    BITMAP,
    WAVELINE
}
