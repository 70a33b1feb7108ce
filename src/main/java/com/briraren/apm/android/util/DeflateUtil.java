/*
 * Compresses a string with java.util.zip.Deflater at its default settings and returns the
 * zlib-format bytes, collecting output in 8 KB chunks until the deflater reports it is finished.
 */
package com.briraren.apm.android.util;

import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class DeflateUtil {

    /** The logger for this class. */
    private final static Logger logger = LoggerFactory.getLogger();

    public static byte[] deflate(String requestData) {
        byte[] requestPayload;
        Deflater deflater = new Deflater();
        // getBytes uses the platform default charset, so the compressed bytes depend on it.
        deflater.setInput(requestData.getBytes());
        deflater.finish();

        ByteArrayOutputStream requestOs = new ByteArrayOutputStream();
        byte[] output = new byte[8192];

        while (!deflater.finished()) {
            int count = deflater.deflate(output);
            if (count > 0) {
                requestOs.write(output, 0, count);
            } else {
                String errorMessage = "HTTP request contains an incomplete payload";
                logger.log(errorMessage);
            }
        }

        // end releases the Deflater's native resources and must come after the last deflate call.
        deflater.end();
        requestPayload = requestOs.toByteArray();
        return requestPayload;
    }
}
