/*
 * A ByteConverter returned by NoOpAgent.getEncoder that turns a byte array into a String.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.util.ByteConverter;

class ByteArrayDecoder implements ByteConverter {
    final NoOpAgent outer;

    ByteArrayDecoder(NoOpAgent agent) {
        this.outer = agent;
    }

    @Override
    public String encode(byte[] body) {
        // Decodes with the platform default charset.
        return new String(body);
    }
}
