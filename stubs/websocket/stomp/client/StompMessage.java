package websocket.stomp.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the STOMP client library's frame (StompProtocolAndroid 1.5): a STOMP 1.2 frame,
 * its command, headers and body, with the wire form both ways (header values escaped as 1.2 says).
 */
public class StompMessage {

    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    public String getPayload() {
        return payload;
    }

    /** The frame as it goes over the socket: command, headers, blank line, body, NUL. */
    public String compile() {
        StringBuilder sb = new StringBuilder(command).append('\n');
        // 1.2: the headers of CONNECT and CONNECTED are not escaped
        boolean raw = command.startsWith("CONNECT");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(raw ? h.getKey() : escape(h.getKey())).append(':')
                    .append(raw ? h.getValue() : escape(h.getValue())).append('\n');
        }
        return sb.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /** Parses one frame; null for a heart-beat (end-of-lines only). */
    public static StompMessage parse(String data) {
        int i = 0;
        while (i < data.length() && (data.charAt(i) == '\n' || data.charAt(i) == '\r')) i++;
        if (i == data.length()) return null;
        int headEnd = data.indexOf("\n\n", i), gap = 2;
        int crlf = data.indexOf("\r\n\r\n", i);
        if (headEnd < 0 || (crlf >= 0 && crlf < headEnd)) {
            headEnd = crlf;
            gap = 4;
        }
        String head = headEnd < 0 ? data.substring(i) : data.substring(i, headEnd);
        String[] lines = head.split("\r?\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int k = 1; k < lines.length; k++) {
            int colon = lines[k].indexOf(':');
            String name = unescape(lines[k].substring(0, colon));
            // 1.2: of a repeated header only the first counts
            if (!headers.containsKey(name)) headers.put(name, unescape(lines[k].substring(colon + 1)));
        }
        String body = "";
        if (headEnd >= 0) {
            body = data.substring(headEnd + gap);
            int end = body.indexOf('\0');
            if (end >= 0) body = body.substring(0, end);
        }
        return new StompMessage(lines[0], headers, body);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
