/*
 * Encodes bytes as Base64 text through Android's Base64 class with its default flags.
 */
package com.briraren.apm.android.util;

import android.util.Base64;

public class Base64Encoder implements ByteConverter {
    @Override
    public String encode(byte[] src) {
        return Base64.encodeToString(src, Base64.DEFAULT);
    }
}
