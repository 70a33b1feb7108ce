/*
 * Where image data comes from: a file, a Bitmap, or bytes.
 */
package com.hospital.whiteboard.drawview.types;

public enum ImageSource {
    FILE,
    BITMAP,
    BYTES
}
