/*
 * Scaling modes for fitting or cropping an image within bounds.
 */
package com.hospital.whiteboard.drawview.types;

public enum ScaleType {
    CENTER_INSIDE,
    CENTER_CROP,
    FIT_XY,
    FIT_START,
    FIT_END
}
