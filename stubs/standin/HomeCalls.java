package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The portal stand-in's calls of the home and "my" pages: the head-image upload (multipart, field
 * "file") and the head images on the web-page base, feedback, and the app-store page that the
 * update check reads (portal.json "appstore", in the store's window.AppInfoData format).
 */
public class HomeCalls {
    /** head image id -> JPEG bytes */
    private static final Map<String, byte[]> heads = new HashMap<>();

    public static void register(PortalServer p) {
        p.route("POST", "/api/upload_headimg/%s", call -> {
            JSONObject u = p.find("users", "JSESSIONID", call.args[0]);
            byte[] file = part(call, "file");
            if (u == null || call.args[0].isEmpty()) {
                return PortalServer.fail("请重新登录", 401);
            }
            if (file == null) {
                return PortalServer.fail("没有上传文件", 400);
            }
            String id = u.getString("id") + "-" + (heads.size() + 1);
            heads.put(id, file);
            u.put("headImageUrl", id);
            return PortalServer.ok(null).put("msg", "上传成功");
        });
        p.route("GET", "/h5/head/%s", call -> heads.containsKey(call.args[0]) ? heads.get(call.args[0]) : new byte[0]);
        p.route("POST", "/api/feedback/%s", call -> {
            if (p.find("users", "JSESSIONID", call.args[0]) == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            p.data.getJSONArray("feedbacks").put(call.json());
            return PortalServer.ok(null).put("msg", "感谢您的反馈");
        });
        p.route("GET", "/appstore/simple.jsp", call -> "<html><head><script>window.AppInfoData="
                + new JSONObject().put("pkgName", call.query.get("pkgname"))
                .put("appDetail", p.data.getJSONObject("appstore")) + ";</script></head><body></body></html>");
    }

    /** The bytes of the multipart part of the given field name, or null. */
    private static byte[] part(PortalServer.Call call, String field) {
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
        byte[] body = call.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at);
            int next = indexOf(body, delimiter, at + delimiter.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + field + "\"")) {
                return Arrays.copyOfRange(body, headEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
