package com.a.a.a.d;

/**
 * Stand-in for the highlight of the guide overlay library (com.a.a.a.*, not served): its shapes.
 */
public class b_2 {
    public enum a_2 {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
