package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hospital meeting portal (its REST API and its web pages): a small working
 * replacement that keeps its state in memory, seeded from portal.json beside this file, and
 * listens on 127.0.0.1:8180, where the app's portal and web-page addresses point. Every reply
 * is the portal's envelope {success, msg, code, data}. Each area of the app adds the calls of its
 * jobs with {@link #route}.
 */
public class PortalServer {
    public static final int PORT = 8180;
    private static PortalServer instance;

    /** One call as it reached the server. */
    public static class Call {
        public String method;
        public String path;
        public String[] args;
        public Map<String, String> query = new HashMap<>();
        /** The query as sent, for a name given more than once. */
        public String rawQuery;
        public Map<String, List<String>> headers;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws Exception {
            String t = text().trim();
            return t.isEmpty() ? new JSONObject() : new JSONObject(t);
        }

        /** A form-encoded body or the query string, whichever holds the name. */
        public String param(String name) throws Exception {
            String t = text();
            if (!t.startsWith("{") && !t.startsWith("[")) {
                Map<String, String> form = parse(t);
                if (form.containsKey(name)) {
                    return form.get(name);
                }
            }
            return query.get(name);
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    public interface Handler {
        /** Returns the reply body: a JSONObject, a String or a byte[]; null passes the call on. */
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    /** The seed data and everything the calls changed since. */
    public final JSONObject data;
    private HttpServer server;

    private PortalServer() throws Exception {
        InputStream in = PortalServer.class.getResourceAsStream("portal.json");
        data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        ControlCalls.register(this);
        route("GET", "/h5/*", call -> "<html><body><h1>" + call.args[0] + "</h1></body></html>");
        HomeCalls.register(this);
        MeetingCalls.register(this);
        LoginCalls.register(this);
        ContactCalls.register(this);
        BoardCalls.register(this);
        DocumentCalls.register(this);
        LiveCalls.register(this);
        RecordCalls.register(this);
    }

    /** Starts the server once per process and returns it. */
    public static synchronized PortalServer start() throws Exception {
        if (instance == null) {
            PortalServer portal = new PortalServer();
            portal.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            portal.server.createContext("/", portal::serve);
            portal.server.start();
            instance = portal;
        }
        return instance;
    }

    public static PortalServer get() {
        return instance;
    }

    /**
     * Serves method on a path template written like the app's api_* strings: each %s stands
     * for one path segment, a trailing * for the rest; they reach the handler in Call.args.
     */
    public synchronized void route(String method, String template, Handler handler) {
        Route r = new Route();
        r.method = method;
        String path = template.contains("?") ? template.substring(0, template.indexOf('?')) : template;
        List<String> parts = new ArrayList<>();
        for (String part : path.split("%s", -1)) {
            parts.add(part.isEmpty() ? "" : Pattern.quote(part));
        }
        String rx = String.join("([^/]*)", parts);
        if (rx.endsWith(Pattern.quote("*"))) {
            rx = rx.substring(0, rx.length() - Pattern.quote("*").length()) + "(.*)";
        }
        r.pattern = Pattern.compile(rx);
        r.handler = handler;
        routes.add(0, r);
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("msg", "").put("code", 200).put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String msg, int code) throws Exception {
        return new JSONObject().put("success", false).put("msg", msg).put("code", code).put("data", JSONObject.NULL);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json;charset=UTF-8";
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getRawPath();
            call.headers = ex.getRequestHeaders();
            call.body = readAll(ex.getRequestBody());
            call.rawQuery = ex.getRequestURI().getRawQuery();
            if (ex.getRequestURI().getRawQuery() != null) {
                call.query = parse(ex.getRequestURI().getRawQuery());
            }
            Object out = null;
            synchronized (this) {
                // A handler that answers null leaves the call to the next route that matches.
                for (Route r : routes) {
                    Matcher m = r.pattern.matcher(call.path);
                    if ((r.method == null || r.method.equalsIgnoreCase(call.method)) && m.matches()) {
                        call.args = new String[m.groupCount()];
                        for (int i = 0; i < call.args.length; i++) {
                            call.args[i] = URLDecoder.decode(m.group(i + 1), "UTF-8");
                        }
                        out = r.handler.handle(call);
                        if (out != null) {
                            break;
                        }
                    }
                }
            }
            if (out == null) {
                out = fail("no such call: " + call.method + " " + call.path, 404);
            }
            if (out instanceof byte[]) {
                reply = (byte[]) out;
                type = "application/octet-stream";
            } else {
                if (out instanceof String && !((String) out).startsWith("{")) {
                    type = "text/html;charset=UTF-8";
                }
                reply = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = ("{\"success\":false,\"msg\":\"" + e + "\",\"code\":500,\"data\":null}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    /** The first element of the named array in data whose key equals value, or null. */
    public JSONObject find(String array, String key, Object value) {
        JSONArray a = data.optJSONArray(array);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
                return o;
            }
        }
        return null;
    }

    static Map<String, String> parse(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
