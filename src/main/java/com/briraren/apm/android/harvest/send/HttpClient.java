/*
 * Sends JSON to the collector over HttpURLConnection and returns the status and body, or null on
 * any failure. connect() posts the application information through post(). post() opens a fresh
 * connection per call, writes the body raw or deflated, reads whichever stream matches the status,
 * and always disconnects.
 */
package com.briraren.apm.android.harvest.send;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.config.AgentConstants;
import com.briraren.apm.android.util.DeflateUtil;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to the collector the way InstantSender does (chunked, deflated above 512 characters, the
 * application token in X-APP-License-Key) and reads the reply.
 */
public class HttpClient {
    private static final Logger log = LoggerFactory.getLogger();

    /** Asks the collector for the switch and configuration; null when it can't be reached. */
    public HttpResponse2 connect() {
        // With no application information, an empty JSON array is sent, so the collector still
        // gets valid JSON.
        String appInfo = Agent.getApplicationInformation() == null ? "[]" : Agent.getApplicationInformation().toJsonString();
        return post(AgentConstants.CONNECT_PATH, appInfo);
    }

    public HttpResponse2 post(String path, String content) {
        HttpURLConnection connection = null;
        try {
            AgentConfiguration config = AgentConfiguration.getInstance();
            connection = (HttpURLConnection) new URL(config.getServerUrl() + path).openConnection();
            // The threshold counts characters, not encoded bytes. A 512-character body goes as
            // identity; a 513-character one is deflated and marked so in the Content-Encoding
            // header.
            boolean deflate = content.length() > 512;
            connection.setDoOutput(true);
            // Zero asks for the default chunk size, so the body length need not be known in
            // advance.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setRequestProperty(AgentConstants.CONTENT_TYPE_HEADER, "application/json");
            connection.setRequestProperty(AgentConstants.CONTENT_ENCODING_HEADER, deflate ? "deflate" : "identity");
            connection.setRequestProperty(AgentConstants.LICENSE_KEY_HEADER, config.getAppVersion());
            connection.setConnectTimeout(AgentConstants.CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(AgentConstants.READ_TIMEOUT_MS);
            OutputStream out = connection.getOutputStream();
            out.write(deflate ? DeflateUtil.deflate(content) : content.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // From 400 up the reply body comes from the error stream, which can be null; the code
            // is then returned with an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[AgentConstants.SMALL_BUFFER_SIZE];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse2(code, body.toString("UTF-8"));
        } catch (Exception e) {
            log.error("Unable to reach the collector at " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
