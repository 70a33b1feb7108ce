/*
 * Distinguishes image data held as a Bitmap from raw bytes.
 */
package com.hospital.whiteboard.drawview.types;

public enum ImageDataType {

    BITMAP,
    BYTES
}
