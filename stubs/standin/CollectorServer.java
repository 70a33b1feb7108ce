/*
 * start creates and binds the single instance under the class lock, and get returns null before
 * that. serve inflates a deflate body, then records the post and picks its status under the
 * instance lock that received and answer also use. Only an android_connect post answered with 200
 * gets a body; every other reply has none.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the performance agent's collector server: listens on 127.0.0.1:8190, where the
 * app's collector address points. android_connect answers with the configuration of
 * collector.json beside this file (in memory; a test may change it); every other
 * /appcollector/* post (chunked, identity or zlib deflate) is kept, decoded, for a test to read,
 * and answered with 200 or the status a test set for its path.
 */
public class CollectorServer {
    public static final int PORT = 8190;
    private static CollectorServer instance;

    /** One post as it reached the collector. */
    public static class Post {
        public String path;
        public String licenseKey;
        public String body;
    }

    /** The "data" of the android_connect reply. */
    public final JSONObject configuration;
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Integer> statusByPath = new HashMap<>();
    private HttpServer server;

    private CollectorServer() throws Exception {
        InputStream in = CollectorServer.class.getResourceAsStream("collector.json");
        configuration = new JSONObject(new String(PortalServer.readAll(in), StandardCharsets.UTF_8)).getJSONObject("configuration");
    }

    /** Starts the server once per process and returns it. */
    public static synchronized CollectorServer start() throws Exception {
        if (instance == null) {
            CollectorServer collector = new CollectorServer();
            collector.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            collector.server.createContext("/appcollector/", collector::serve);
            collector.server.start();
            instance = collector;
        }
        return instance;
    }

    public static CollectorServer get() {
        return instance;
    }

    /** The posts received on paths that start with path ("/appcollector/android_crash"), oldest first. */
    public synchronized List<Post> received(String path) {
        List<Post> found = new ArrayList<>();
        for (Post p : posts) {
            if (p.path.startsWith(path)) {
                found.add(p);
            }
        }
        return found;
    }

    /** Answers posts to path with status from now on; 200 again with status 200. */
    public synchronized void answer(String path, int status) {
        statusByPath.put(path, status);
    }

    private void serve(HttpExchange ex) throws IOException {
        Post post = new Post();
        post.path = ex.getRequestURI().getPath();
        post.licenseKey = ex.getRequestHeaders().getFirst("X-APP-License-Key");
        byte[] raw = PortalServer.readAll(ex.getRequestBody());
        InputStream body = new ByteArrayInputStream(raw);
        if ("deflate".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new InflaterInputStream(body);
        }
        post.body = new String(PortalServer.readAll(body), StandardCharsets.UTF_8);
        int status;
        byte[] reply = new byte[0];
        synchronized (this) {
            posts.add(post);
            status = statusByPath.getOrDefault(post.path, 200);
            if (status == 200 && post.path.endsWith("/android_connect")) {
                reply = ("{\"success\":true,\"data\":" + configuration + "}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }
}
