/*
 * Opens a GET connection with fixed time-outs and leaves connecting and reading to the caller.
 */
package com.hospital.webrtcclient.common.update;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP connections for file downloads.
 */
public class HttpUtils {

    /** A GET connection with 10 s connect and 30 s read time-outs, not yet connected. */
    public static HttpURLConnection openConnection(String url) throws IOException {
        // Only http and https URLs give an HttpURLConnection; other schemes make this cast throw.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("GET");
        return conn;
    }
}
