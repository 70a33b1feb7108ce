/*
 * A mutable float x/y pair whose fields are package-visible for the shape classes.
 */
package com.hospital.whiteboard.drawview.shape;

/**
 * Point类
 */

public class Point2 {
    float x;
    float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
