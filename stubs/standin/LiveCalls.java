package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the portal's live-streaming calls: a meeting's live settings (kept as "liveInfo"
 * beside the meeting in PortalServer.data "meetings", its state also in the meeting's "live" and
 * "liveStatus"), starting, pausing and ending it, the third-party RTMP target ("thirdLive"), and
 * the uploaded pictures (PortalServer.data "images": pid to Base64 bytes), served by download_file.
 * No stream is sent anywhere: the watch and stream addresses only name the live.
 */
public class LiveCalls {
    static final int UNSTARTED = 0, LIVING = 1, PAUSED = 2, ENDED = 3;
    private final PortalServer portal;
    private int nextPid = 1;

    private LiveCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) {
        LiveCalls c = new LiveCalls(portal);
        portal.route("GET", "/api/live_attribute_query/%s/%s", call -> {
            c.user(call);
            JSONObject live = c.meeting(call.args[0]).optJSONObject("liveInfo");
            return live == null ? PortalServer.fail("直播不存在", 404) : PortalServer.ok(live);
        });
        portal.route("POST", "/api/live_attribute_save/%s", c::save);
        portal.route("POST", "/api/live_attribute_delete/%s/%s", call -> {
            c.user(call);
            JSONObject m = c.meeting(call.args[0]);
            m.remove("liveInfo");
            m.put("live", false).put("liveStatus", UNSTARTED);
            return PortalServer.ok(null).put("msg", "直播已删除");
        });
        portal.route("POST", "/api/live_start/%s/%s", call -> c.change(call, LIVING, UNSTARTED, PAUSED));
        portal.route("POST", "/api/live_suspend/%s/%s", call -> c.change(call, PAUSED, LIVING));
        portal.route("POST", "/api/live_end/%s/%s", call -> c.change(call, ENDED, LIVING, PAUSED));
        portal.route("POST", "/api/third_live/%s", call -> {
            c.user(call);
            JSONObject body = call.json();
            JSONObject m = c.meeting(body.getString("conferenceId"));
            if (body.optString("rtmpUrl").isEmpty() || body.optString("rtmpCode").isEmpty()) {
                return PortalServer.fail("推流地址和推流码不能为空", 400);
            }
            m.put("thirdLive", new JSONObject().put("id", "t" + m.getString("id")).put("conferenceId", m.getString("id"))
                    .put("rtmpUrl", body.getString("rtmpUrl")).put("rtmpCode", body.getString("rtmpCode")));
            return PortalServer.ok(null).put("msg", "保存成功");
        });
        portal.route("POST", "/api/upload_img/%s", c::upload);
        portal.route("POST", "/api/delete_img/%s", call -> {
            c.user(call);
            for (String pid : call.param("pids").split(";")) {
                c.images().remove(pid);
            }
            return PortalServer.ok(null);
        });
        portal.route("GET", "/api/download_file?%s", call -> {
            String image = c.images().optString(call.query.get("pidPath"), null);
            return image == null ? null : java.util.Base64.getDecoder().decode(image);
        });
    }

    private JSONObject user(PortalServer.Call call) {
        String token = call.args[call.args.length - 1];
        JSONObject user = portal.find("users", "JSESSIONID", token);
        if (user == null || token.isEmpty()) {
            throw new IllegalStateException("not signed in");
        }
        return user;
    }

    private JSONObject meeting(String id) {
        JSONObject m = portal.find("meetings", "id", id);
        if (m == null) {
            throw new IllegalArgumentException("no such meeting: " + id);
        }
        return m;
    }

    private JSONObject images() throws Exception {
        if (!portal.data.has("images")) {
            portal.data.put("images", new JSONObject());
        }
        return portal.data.getJSONObject("images");
    }

    /** Creates or changes the meeting's live settings; a password is empty or four characters. */
    private Object save(PortalServer.Call call) throws Exception {
        user(call);
        JSONObject body = call.json();
        JSONObject m = meeting(body.getString("conferenceId"));
        String password = body.optString("password");
        if (!password.isEmpty() && password.length() != 4) {
            return PortalServer.fail("直播密码须为4位", 400);
        }
        JSONObject live = m.optJSONObject("liveInfo");
        long now = System.currentTimeMillis();
        if (live == null) {
            String id = "live" + m.getString("id");
            live = new JSONObject().put("id", id).put("conferenceId", m.getString("id")).put("createDatetime", now)
                    .put("liveStatus", UNSTARTED).put("startTime", m.optLong("startTime"))
                    .put("endTime", m.optLong("startTime") + m.optLong("duration") * 60000)
                    .put("url", "http://127.0.0.1:8180/h5/live/" + id)
                    .put("rtmpSDUrl", "rtmp://127.0.0.1/live/" + id).put("hlsSDUrl", "http://127.0.0.1:8180/hls/" + id + ".m3u8")
                    .put("rtmpHDUrl", "rtmp://127.0.0.1/live/" + id + "_hd").put("hlsHDUrl", "http://127.0.0.1:8180/hls/" + id + "_hd.m3u8");
            m.put("liveInfo", live).put("live", true).put("liveStatus", UNSTARTED);
        }
        for (String key : Arrays.asList("imgUrl", "password", "introduce", "introduceImgs", "contentType", "payType", "lookBack", "title")) {
            if (body.has(key)) {
                live.put(key, body.get(key));
            }
        }
        live.put("modifyDatetime", now);
        return PortalServer.ok(live).put("msg", "保存成功");
    }

    /** Moves the live to state when it is in one of the states from. */
    private Object change(PortalServer.Call call, int state, int... from) throws Exception {
        user(call);
        JSONObject m = meeting(call.args[0]);
        JSONObject live = m.optJSONObject("liveInfo");
        if (live == null) {
            return PortalServer.fail("直播不存在", 404);
        }
        for (int f : from) {
            if (live.optInt("liveStatus") == f) {
                live.put("liveStatus", state);
                m.put("liveStatus", state);
                return PortalServer.ok(null).put("msg", "操作成功");
            }
        }
        return PortalServer.fail("直播当前状态不能进行此操作", 400);
    }

    /** Keeps each "files" part of the multipart body under a new pid; answers the pids joined by ';'. */
    private Object upload(PortalServer.Call call) throws Exception {
        user(call);
        String type = call.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = call.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONArray pids = new JSONArray();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int head = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, head < 0 ? at : head);
            if (head < 0 || next < 0) {
                break;
            }
            if (text.substring(at, head).contains("name=\"files\"")) {
                String pid = "img" + (nextPid++);
                images().put(pid, java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(body, head + 4, next)));
                pids.put(pid);
            }
            at = text.indexOf(boundary, next);
        }
        if (pids.length() == 0) {
            return PortalServer.fail("没有图片", 400);
        }
        return PortalServer.ok(pids.join(";").replace("\"", ""));
    }
}
