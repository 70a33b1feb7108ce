package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the portal's meeting calls: the lists (ongoing, upcoming, history, search), one
 * meeting, create and edit, read, cancel, the rooms, the notice-feedback replies, check-in and a
 * meeting's files. A meeting is kept in PortalServer.data "meetings" in the shape the portal sends
 * it; each participant also keeps its own read flag, reply (status, detail, note) and the time of
 * its last reminder, and a meeting its "checkIns". The signed-in user is the account of "users"
 * whose JSESSIONID is the call's token.
 */
public class MeetingCalls {
    private static final int PAGE_ROWS = 10;
    private final PortalServer portal;

    private MeetingCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) {
        MeetingCalls c = new MeetingCalls(portal);
        portal.route("GET", "/api/goingmeeting/%s", call -> c.list(call, 2));
        portal.route("GET", "/api/readymeeting/%s", call -> c.list(call, 1, 6));
        portal.route("POST", "/api/mymeeting/%s", call -> c.page(call, c.mine(c.user(call), c.statuses(call.json().optJSONArray("status")), null), call.json()));
        portal.route("POST", "/api/historymeeting/%s", call -> {
            List<JSONObject> past = c.mine(c.user(call), new int[]{3, 4, 5}, null);
            Collections.reverse(past); // a history comes newest first
            return c.page(call, past, call.json());
        });
        portal.route("POST", "/api/queryMeetList/%s", call -> c.page(call, c.mine(c.user(call), null, call.json().optString("key")), call.json()));
        portal.route("GET", "/api/queryMeetById/%s/%s", call -> PortalServer.ok(c.view(c.meeting(call.args[0]), c.user(call))));
        portal.route("GET", "/api/meeting_read/%s/%s", c::read);
        portal.route("DELETE", "/api/cancel_meeting/%s/%s", c::cancel);
        portal.route("POST", "/api/createmeeting/%s", c::save);
        portal.route("POST", "/api/meeting_notice_method/%s", c::noticeMethods);
        portal.route("POST", "/api/record_result/%s", call -> c.user(call).optBoolean("recordPermission", true)
                ? PortalServer.ok(null) : PortalServer.fail("no recording permission", 510));
        portal.route("PUT", "/api/change_vmr_info/%s", call -> {
            JSONObject vmr = c.user(call).optJSONObject("vmr");
            JSONObject body = call.json();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                vmr.put(key, body.get(key));
            }
            return PortalServer.ok(vmr).put("msg", "修改成功");
        });
        portal.route("POST", "/api/save_attribute/%s", call -> {
            JSONObject body = call.json();
            c.user(call).put("needHost", body.optBoolean("needHost")).put("autoCall", body.optBoolean("autoCall"));
            return PortalServer.ok(null);
        });
        portal.route("GET", "/api/conference_room_new?%s", c::rooms);
        portal.route("GET", "/api/query_feedback_confid/%s/%s", call -> PortalServer.ok(counts(c.meeting(call.args[0]))));
        portal.route("GET", "/api/notice_feedback_status/%s/%s/%s/%s", c::feedbacks);
        portal.route("GET", "/api/query_user_notice_feedback/%s/%s/%s", call -> {
            JSONObject m = c.meeting(call.args[0]);
            return PortalServer.ok(feedback(m, find(m.getJSONArray("participants"), "conferenceUserId", call.args[1])));
        });
        portal.route("PUT", "/api/user_notice_feedback/%s/%s", c::reply);
        portal.route("GET", "/api/conf_notify_again/%s/%s", c::notifyAgain);
        portal.route("GET", "/api/get_check_in/%s/%s", call -> PortalServer.ok(checkIns(c.meeting(call.args[0]))));
        portal.route("POST", "/api/check_in_judge/%s/%s", c::judgeCheckIn);
        portal.route("POST", "/api/check_in/%s", c::checkIn);
        portal.route("GET", "/api/get_check_in_form/%s/%s", c::checkInForm);
        portal.route("GET", "/api/get_meeting_file/%s/%s", call -> PortalServer.ok(c.meeting(call.args[0]).optJSONArray("confFiles")));
        portal.route("GET", "/api/download_file?%s", c::download);
    }

    /** The account the call's token (its last path slot, else its token parameter) belongs to. */
    JSONObject user(PortalServer.Call call) throws Exception {
        String token = call.args.length > 0 ? call.args[call.args.length - 1] : call.query.get("token");
        JSONObject user = portal.find("users", "JSESSIONID", token);
        if (user == null || token == null || token.isEmpty()) {
            throw new IllegalStateException("not signed in");
        }
        return user;
    }

    JSONObject meeting(String id) {
        JSONObject m = portal.find("meetings", "id", id);
        if (m == null) {
            throw new IllegalArgumentException("no such meeting: " + id);
        }
        return m;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private int[] statuses(JSONArray array) {
        if (array == null) {
            return null;
        }
        int[] statuses = new int[array.length()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = Integer.parseInt(array.optString(i));
        }
        return statuses;
    }

    /** The user's meetings (created or invited to) of the statuses, whose name holds key. */
    private List<JSONObject> mine(JSONObject user, int[] statuses, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = portal.data.getJSONArray("meetings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            boolean status = statuses == null;
            for (int s = 0; statuses != null && s < statuses.length; s++) {
                status |= m.optInt("status") == statuses[s];
            }
            boolean mine = user.getString("id").equals(m.getJSONObject("createuser").optString("id"))
                    || find(m.optJSONArray("participants"), "id", user.getString("id")) != null;
            if (status && mine && (key == null || m.optString("name").contains(key))) {
                list.add(view(m, user));
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.optLong("startTime"), b.optLong("startTime")));
        return list;
    }

    private Object list(PortalServer.Call call, int... statuses) throws Exception {
        return PortalServer.ok(new JSONArray(mine(user(call), statuses, null)));
    }

    private Object page(PortalServer.Call call, List<JSONObject> list, JSONObject body) throws Exception {
        int rows = body.optInt("rows", PAGE_ROWS);
        int page = Math.max(body.optInt("page", 1), 1);
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) {
            out.put(list.get(i));
        }
        return PortalServer.ok(new JSONObject().put("total", list.size()).put("rows", out));
    }

    /** A copy of the meeting with the reading user's own fields: read flag and reply. */
    JSONObject view(JSONObject m, JSONObject user) throws Exception {
        JSONObject v = new JSONObject(m.toString());
        JSONArray participants = m.optJSONArray("participants");
        JSONObject me = find(participants, "id", user.getString("id"));
        int replied = 0;
        for (int i = 0; participants != null && i < participants.length(); i++) {
            if (!"unfeedback".equals(participants.getJSONObject(i).optString("status", "unfeedback"))) {
                replied++;
            }
        }
        v.put("readed", me == null || me.optBoolean("readed"));
        v.put("noticeFeedbacked", replied);
        v.put("noticeFeedbacks", participants == null ? 0 : participants.length());
        v.put("noticeFeedback", me == null ? "" : feedback(m, me));
        if (!v.has("notices")) {
            v.put("notices", new JSONArray());
        }
        return v;
    }

    /** A participant as the feedback calls send it. */
    private static JSONObject feedback(JSONObject m, JSONObject p) throws Exception {
        if (p == null) {
            return null;
        }
        return new JSONObject().put("id", p.optString("conferenceUserId")).put("conferenceId", m.getString("id"))
                .put("userId", p.optString("id")).put("conferenceUserId", p.optString("conferenceUserId"))
                .put("name", p.optString("name")).put("email", p.optString("email")).put("phone", p.optString("phone"))
                .put("wechatId", p.optString("wechatId")).put("status", p.optString("status", "unfeedback"))
                .put("detail", p.optString("detail")).put("note", p.optString("note"))
                .put("createDatetime", p.optString("feedbackTime", m.optString("created")))
                .put("modifyDatetime", p.optString("feedbackTime", m.optString("created")));
    }

    private Object read(PortalServer.Call call) throws Exception {
        JSONObject me = find(meeting(call.args[0]).getJSONArray("participants"), "id", user(call).getString("id"));
        if (me != null) {
            me.put("readed", true);
        }
        return PortalServer.ok(null);
    }

    private Object cancel(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call.args[0]);
        if (!user(call).getString("id").equals(m.getJSONObject("createuser").optString("id"))) {
            return PortalServer.fail("只有会议创建者可以取消会议", 403);
        }
        if (m.optInt("status") != 1 && m.optInt("status") != 6) {
            return PortalServer.fail("会议已开始或已结束，不能取消", 400);
        }
        m.put("status", 5);
        return PortalServer.ok(null).put("msg", "会议已取消");
    }

    /** Creates a meeting (empty id) or edits one, from the form NewMeetingActivity sends. */
    private Object save(PortalServer.Call call) throws Exception {
        JSONObject user = user(call);
        JSONObject body = call.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return PortalServer.fail("会议主题不能为空", 400);
        }
        boolean immediate = "immediate".equals(body.optString("type"));
        long now = System.currentTimeMillis();
        long start = now;
        if (!immediate) {
            start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(body.getString("startTime")).getTime();
            if (start < now - 60000) {
                return PortalServer.fail("会议开始时间不能早于当前时间", 400);
            }
        }
        boolean edit = !body.optString("id").isEmpty();
        JSONObject m;
        if (edit) {
            m = meeting(body.getString("id"));
            if (m.optInt("status") >= 3 && m.optInt("status") <= 5) {
                return PortalServer.fail("会议已结束或已取消，不能修改", 400);
            }
        } else {
            JSONArray meetings = portal.data.getJSONArray("meetings");
            m = new JSONObject().put("id", String.valueOf(1000 + meetings.length()))
                    .put("createDatetime", now).put("created", now())
                    .put("extractedCode", Long.toString(now % 100000000L, 36))
                    .put("createuser", new JSONObject().put("id", user.getString("id")).put("name", user.optString("name"))
                            .put("deptName", user.optString("deptName")).put("phone", user.optString("phone")));
            String number = body.optString("number");
            m.put("number", number.isEmpty() ? String.valueOf(80000000 + meetings.length()) : number);
            meetings.put(m);
        }
        int duration = body.optInt("duration", 60);
        m.put("name", name).put("agenda", body.optString("agenda")).put("duration", duration)
                .put("type", immediate ? "immediate" : "common").put("modifyDatetime", now)
                .put("status", immediate ? 2 : 1).put("startTime", start).put("endTime", start + duration * 60000L)
                .put("pin", body.optString("pin")).put("mcpin", body.optString("mcpin")).put("guestPin", body.optString("guestPin"))
                .put("record", body.optBoolean("record")).put("video", body.optBoolean("video", true))
                .put("checkIn", body.optBoolean("checkIn")).put("needHost", body.optBoolean("needHost"))
                .put("autoCall", body.optBoolean("autoCall")).put("beforeNotice", body.optBoolean("beforeNotice"))
                .put("notices", body.optJSONArray("notices") == null ? new JSONArray() : body.getJSONArray("notices"))
                .put("rooms", body.optString("rooms"));
        JSONArray old = m.optJSONArray("participants");
        JSONArray participants = new JSONArray();
        JSONArray confRooms = new JSONArray();
        JSONArray given = body.optJSONArray("participants");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject g = given.getJSONObject(i);
            if ("terminal".equals(g.optString("type"))) {
                confRooms.put(new JSONObject().put("id", g.optString("id")).put("name", g.optString("name")));
                continue;
            }
            JSONObject account = portal.find("users", "id", g.optString("id"));
            String id = account == null ? g.optString("id") : account.getString("id");
            JSONObject p = g.optString("id").isEmpty() || old == null ? null : find(old, "id", id);
            if (p == null) {
                p = new JSONObject().put("conferenceUserId", m.getString("id") + "-" + (participants.length() + 1) + "-" + now % 1000)
                        .put("status", "unfeedback");
            }
            p.put("id", id).put("name", g.optString("name")).put("phone", g.optString("phone"))
                    .put("email", g.optString("email")).put("guest", g.optBoolean("guest"))
                    .put("type", "recorder".equals(g.optString("type")) ? "recorder" : "participant")
                    .put("accounts", new JSONArray().put(new JSONObject().put("address", g.optString("address")).put("status", "offline")));
            participants.put(p);
        }
        m.put("participants", participants).put("confRooms", confRooms);
        return PortalServer.ok(view(m, user)).put("msg", edit ? "修改会议成功" : "创建会议成功");
    }

    private Object noticeMethods(PortalServer.Call call) throws Exception {
        JSONArray users = call.json().optJSONArray("users");
        JSONArray out = new JSONArray();
        for (int i = 0; users != null && i < users.length(); i++) {
            String id = users.getJSONObject(i).optString("id");
            JSONObject u = portal.find("users", "id", id);
            out.put(new JSONObject().put("id", id)
                    .put("emailNotice", u != null && !u.optString("email").isEmpty())
                    .put("smsNotice", u != null && !u.optString("phone").isEmpty())
                    .put("wechatNotice", u != null && u.has("wxOpenId")));
        }
        return PortalServer.ok(out);
    }

    private Object rooms(PortalServer.Call call) throws Exception {
        user(call);
        String key = call.query.get("key");
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = portal.data.optJSONArray("rooms");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject room = all.getJSONObject(i);
            if (key == null || "null".equals(key) || room.optString("name").contains(key)) {
                list.add(room);
            }
        }
        JSONObject body = new JSONObject().put("rows", Integer.parseInt(call.query.getOrDefault("rows", "20")))
                .put("page", Integer.parseInt(call.query.getOrDefault("page", "1")));
        return page(call, list, body);
    }

    private static JSONObject counts(JSONObject m) throws Exception {
        JSONObject counts = new JSONObject().put("attending", 0).put("unattending", 0).put("tentative", 0).put("unfeedback", 0);
        JSONArray participants = m.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            String status = participants.getJSONObject(i).optString("status", "unfeedback");
            counts.put(status, counts.optInt(status) + 1);
        }
        return counts;
    }

    private Object feedbacks(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call.args[0]);
        List<JSONObject> list = new ArrayList<>();
        JSONArray participants = m.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            JSONObject p = participants.getJSONObject(i);
            if (call.args[1].equals(p.optString("status", "unfeedback"))) {
                list.add(feedback(m, p));
            }
        }
        JSONObject data = ((JSONObject) page(call, list, new JSONObject().put("page", Integer.parseInt(call.args[2])))).getJSONObject("data");
        data.put("pages", (list.size() + PAGE_ROWS - 1) / PAGE_ROWS).put("extend", counts(m));
        return PortalServer.ok(data);
    }

    private Object reply(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call.args[0]);
        JSONObject body = call.json();
        JSONObject p = find(m.getJSONArray("participants"), "conferenceUserId", body.optString("conferenceUserId"));
        if (p == null) {
            return PortalServer.fail("不是本会议的参会人", 400);
        }
        p.put("status", body.optString("status")).put("detail", body.optString("detail"))
                .put("note", body.optString("note")).put("feedbackTime", now());
        return PortalServer.ok(null).put("msg", "反馈成功");
    }

    private Object notifyAgain(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call.args[0]);
        JSONArray participants = m.getJSONArray("participants");
        int notified = 0;
        for (int i = 0; i < participants.length(); i++) {
            JSONObject p = participants.getJSONObject(i);
            if ("unfeedback".equals(p.optString("status", "unfeedback"))) {
                p.put("notifiedAt", System.currentTimeMillis());
                notified++;
            }
        }
        return PortalServer.ok(notified).put("msg", "已再次提醒" + notified + "人");
    }

    private static JSONArray checkIns(JSONObject m) {
        JSONArray checkIns = m.optJSONArray("checkIns");
        return checkIns == null ? new JSONArray() : checkIns;
    }

    private static JSONObject checkedIn(JSONObject m, JSONObject who) {
        JSONArray checkIns = checkIns(m);
        for (int i = 0; i < checkIns.length(); i++) {
            JSONObject c = checkIns.optJSONObject(i);
            if ((who.has("userId") && who.optString("userId").equals(c.optString("userId")))
                    || (who.has("phone") && !who.optString("phone").isEmpty() && who.optString("phone").equals(c.optString("phone")))) {
                return c;
            }
        }
        return null;
    }

    private Object judgeCheckIn(PortalServer.Call call) throws Exception {
        user(call);
        JSONObject m = meeting(call.args[0]);
        if (!m.optBoolean("checkIn")) {
            return PortalServer.fail("本会议未开启签到", 400);
        }
        return PortalServer.ok(checkedIn(m, call.json()) != null);
    }

    private Object checkIn(PortalServer.Call call) throws Exception {
        user(call);
        JSONObject body = call.json();
        JSONObject m = meeting(body.optString("conferenceId"));
        if (!m.optBoolean("checkIn")) {
            return PortalServer.fail("本会议未开启签到", 400);
        }
        if (checkedIn(m, body) != null) {
            return PortalServer.fail("您已签到，请勿重复签到", 400);
        }
        m.put("checkIns", checkIns(m).put(new JSONObject().put("userId", body.optString("userId"))
                .put("name", body.optString("name")).put("phone", body.optString("phone"))
                .put("createDatetime", System.currentTimeMillis())));
        return PortalServer.ok(null).put("msg", "签到成功");
    }

    /** The check-in form: one tab-separated line a person. */
    private Object checkInForm(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call.args[0]);
        StringBuilder form = new StringBuilder("姓名\t手机\t签到时间\n");
        JSONArray checkIns = checkIns(m);
        for (int i = 0; i < checkIns.length(); i++) {
            JSONObject c = checkIns.getJSONObject(i);
            form.append(c.optString("name")).append('\t').append(c.optString("phone")).append('\t')
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(c.optLong("createDatetime")))).append('\n');
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A meeting file's content by its pidPath. */
    private Object download(PortalServer.Call call) throws Exception {
        String pidPath = call.query.get("pidPath");
        JSONArray meetings = portal.data.getJSONArray("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject file = find(meetings.getJSONObject(i).optJSONArray("confFiles"), "pidPath", pidPath);
            if (file != null) {
                return file.optString("content").getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no such file: " + pidPath);
    }
}
