package com.briraren.apm.android.util;

/**
 * A ByteConverter is used convert an array of bytes to a string using different
 * encoding method
 *
 */

public interface ByteConverter {
    /**
     * Converts input byte array to a string based on internal conversion policy.
     *
     * @param input byte array to be converted to a string
     * @return encoded string
     */
    String encode(byte[] input);

}
