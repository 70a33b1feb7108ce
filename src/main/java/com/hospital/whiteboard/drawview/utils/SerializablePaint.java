/*
 * Paint subclass that also implements Serializable and adds no members.
 */
package com.hospital.whiteboard.drawview.utils;

import android.graphics.Paint;

import java.io.Serializable;

public class SerializablePaint extends Paint implements Serializable {
}
