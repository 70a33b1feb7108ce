package standin;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.cci.webrtcsdk.Participant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the portal's in-meeting calls: joining a meeting by number and PIN (the meeting
 * server that the WebRTC SDK stand-in connects to, and the meeting token of
 * api_get_meeting_sessionid), the meeting's state, and the control calls of a host, both the
 * token forms (ConferenceApi) and the signed-in forms (ConferenceApi2, ConferenceApi3, RecordApi).
 * Each meeting of PortalServer.data "meetings" carries its state beside the portal's fields:
 * terminals, hostTerminal, lock, screenMode, guestsMuted, mute, record, conferenceSpeakings.
 * Every change is pushed on the meeting's STOMP topic.
 */
public class ControlCalls implements CCIWebRTCSdk.Server {
    /** The app's api_websocket_message with the meeting id. */
    public static final String TOPIC = "/topic/meeting/%s";
    private final PortalServer portal;
    /** meeting token -> meeting id */
    private final Map<String, String> tokens = new HashMap<>();
    /** participant id -> the SDK that joined under it */
    private final Map<String, CCIWebRTCSdk> sdks = new HashMap<>();

    private ControlCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) throws Exception {
        ControlCalls c = new ControlCalls(portal);
        CCIWebRTCSdk.setServer(c);
        StompServer.launch();
        portal.route("POST", "/api/get_meeting_sessionid/%s", c::session);
        for (String p : new String[]{"/api/noaccount_queryMeetById/%s/%s", "/api/queryMeetStatusById/%s/%s"}) {
            portal.route(null, p, call -> PortalServer.ok(c.state(c.meeting(call))));
        }
        portal.route("GET", "/api/noaccount_get_speaking_list/%s/%s",
                call -> PortalServer.ok(speakings(c.meeting(call))));
        portal.route("POST", "/api/noaccount_speaking_apply/%s/%s", c::apply);
        for (String p : new String[]{"noaccount_apply_handle", "apply_handle"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> handle(m, b)));
        }
        for (String p : new String[]{"noaccount_member_call", "member_call", "noaccount_mcmember_invite", "mcmember_invite"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> dial(m, new JSONArray(call.text()))));
        }
        for (String p : new String[]{"noaccount_mcmember_hangup", "mcmember_hangup"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> c.hangup(m, new JSONArray(call.text()))));
        }
        for (String p : new String[]{"noaccount_mcmember_muteaudio", "mcmember_muteaudio"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> muteAudio(m, new JSONArray(call.text()))));
        }
        for (String p : new String[]{"noaccount_mcmember_deleteterminal", "mcmember_deleteterminal"}) {
            portal.route("POST", "/api/" + p + "/%s/%s/%s", call -> c.change(call, (m, b) -> {
                JSONArray kept = new JSONArray();
                for (JSONObject t : terminals(m)) {
                    if (!t.optString("address").equals(call.args[1])) {
                        kept.put(t);
                    }
                }
                m.put("terminals", kept);
            }));
        }
        for (String p : new String[]{"noaccount_mcmember_setashost", "mcmember_setashost"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> {
                JSONObject p0 = b.getJSONArray("participants").getJSONObject(0);
                terminal(m, p0.getString("address")).put("guest", p0.optBoolean("guest"));
                m.put("hostTerminal", p0.optBoolean("guest") ? "" : p0.getString("address"));
            }));
        }
        for (String p : new String[]{"noaccount_mcmember_setaspeaker", "mcmember_setaspeaker"}) {
            portal.route("PUT", "/api/" + p + "/%s/%s/%s", call -> c.change(call, (m, b) -> speaker(m, call.args[1])));
        }
        for (String p : new String[]{"noaccount_mcmember_cancelspeaker", "mcmember_cancelspeaker"}) {
            portal.route("PUT", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> speaker(m, null)));
        }
        for (String p : new String[]{"noaccount_mcmember_notice", "mcmember_notice"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> b.getJSONArray("users")));
        }
        for (String p : new String[]{"noaccount_mc_muteall", "mc_muteall"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> {
                m.put("guestsMuted", b.getBoolean("mute"));
                for (JSONObject t : terminals(m)) {
                    if (t.optBoolean("guest")) {
                        t.put("audioRxMuted", b.getBoolean("mute"));
                    }
                }
            }));
        }
        for (String p : new String[]{"noaccount_meeting_mute", "meeting_mute"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, (m, b) -> {
                m.put("mute", b.getBoolean("mute"));
                m.put("silence", b.getBoolean("mute"));
            }));
        }
        for (String p : new String[]{"noaccount_screenmode", "screenmode"}) {
            portal.route("POST", "/api/" + p + "/%s/%s/%s", call -> c.change(call, "布局已切换", (m, b) -> m.put("screenMode", call.args[1])));
        }
        for (String p : new String[]{"noaccount_meeting_extendtime", "meeting_extendtime"}) {
            portal.route("POST", "/api/" + p + "/%s/%s/%s", call -> c.change(call, (m, b) -> {
                int minutes = Integer.parseInt(call.args[1]);
                m.put("endTime", m.optLong("endTime") + minutes * 60000L);
                m.put("duration", m.optInt("duration") + minutes);
            }));
        }
        for (String p : new String[]{"noaccount_lock_meeting", "lock_meeting", "noaccount_unlock_meeting", "unlock_meeting"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, p.contains("unlock") ? "会议已解锁" : "会议已锁定",
                    (m, b) -> m.put("lock", !p.contains("unlock"))));
        }
        for (String p : new String[]{"noaccount_end_meeting", "end_meeting"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, "会议已结束", (m, b) -> c.end(m)));
        }
        portal.route("POST", "/api/start_meeting/%s/%s", call -> c.change(call, "会议已开始", (m, b) -> {
            m.put("status", 2);
            m.put("startTime", System.currentTimeMillis());
            m.put("endTime", System.currentTimeMillis() + m.optInt("duration", 60) * 60000L);
        }));
        for (String p : new String[]{"noaccount_record_start", "record_start", "noaccount_record_end", "record_end"}) {
            portal.route("POST", "/api/" + p + "/%s/%s", call -> c.change(call, p.endsWith("start") ? "录制已开始" : "录制已结束",
                    (m, b) -> m.put("record", p.endsWith("start"))));
        }
    }

    private interface Change {
        void apply(JSONObject meeting, JSONObject body) throws Exception;
    }

    /** The meeting of call.args[0]; the token-form calls must carry a token of that meeting. */
    private JSONObject meeting(PortalServer.Call call) throws Exception {
        JSONObject m = portal.find("meetings", "id", call.args[0]);
        if (m == null) {
            throw new IllegalArgumentException("no such meeting: " + call.args[0]);
        }
        String token = call.args[call.args.length - 1];
        if (call.path.startsWith("/api/noaccount_") && !call.args[0].equals(tokens.get(token))) {
            throw new IllegalStateException("not a token of this meeting");
        }
        if (!call.path.startsWith("/api/noaccount_") && (token.isEmpty() || "null".equals(token))) {
            throw new IllegalStateException("not signed in");
        }
        return m;
    }

    private Object change(PortalServer.Call call, Change change) throws Exception {
        return change(call, "", change);
    }

    /** Makes the change; a success answers with the message that the app shows. */
    private Object change(PortalServer.Call call, String msg, Change change) throws Exception {
        JSONObject m;
        try {
            m = meeting(call);
        } catch (IllegalArgumentException | IllegalStateException e) {
            return PortalServer.fail(e.getMessage(), e instanceof IllegalStateException ? 401 : 404);
        }
        String text = call.text().trim();
        change.apply(m, text.startsWith("{") ? new JSONObject(text) : new JSONObject());
        changed(m);
        return PortalServer.ok(null).put("msg", msg);
    }

    /** The meeting's state as query-status and the push carry it. */
    JSONObject state(JSONObject m) throws Exception {
        int online = 0;
        int offline = 0;
        JSONArray list = new JSONArray();
        for (JSONObject t : terminals(m)) {
            list.put(t);
            if ("connected".equals(t.optString("status"))) {
                online++;
            } else {
                offline++;
            }
        }
        boolean hasSpeaker = false;
        for (JSONObject t : terminals(m)) {
            hasSpeaker |= t.optBoolean("speaking");
        }
        return new JSONObject().put("id", m.getString("id")).put("status", m.optInt("status", 2))
                .put("screenMode", m.optString("screenMode", "one")).put("lock", m.optBoolean("lock"))
                .put("communicationMode", m.optString("communicationMode", "host"))
                .put("startTime", m.optLong("startTime")).put("endTime", m.optLong("endTime"))
                .put("silence", m.optBoolean("silence")).put("mute", m.optBoolean("mute"))
                .put("doubleStream", false).put("record", m.optBoolean("record"))
                .put("autoRecall", m.optBoolean("autoCall")).put("end", m.optInt("status", 2) >= 3)
                .put("terminalAmount", list.length()).put("onlineTerminalAmount", online)
                .put("offlineTerminalAmount", offline).put("hostTerminal", m.optString("hostTerminal"))
                .put("type", m.optString("type", "common")).put("message", "")
                .put("guestsMuted", m.optBoolean("guestsMuted")).put("version", m.optInt("version"))
                .put("needHost", m.optBoolean("needHost")).put("hasSpeaker", hasSpeaker)
                .put("guestPin", m.optString("guestPin")).put("pin", m.optString("pin"))
                .put("checkIn", m.optBoolean("checkIn")).put("terminals", list)
                .put("conferenceSpeakings", speakings(m));
    }

    /** Pushes the meeting's state and tells its SDK participants that it changed. */
    private void changed(JSONObject m) throws Exception {
        m.put("version", m.optInt("version") + 1);
        StompServer.get().push(String.format(TOPIC, m.getString("id")), state(m).toString());
        for (JSONObject t : terminals(m)) {
            CCIWebRTCSdk sdk = sdks.get(t.optString("participantId"));
            if (sdk != null && "connected".equals(t.optString("status"))) {
                sdk.deliver("participants", null, null);
            }
        }
    }

    static List<JSONObject> terminals(JSONObject m) throws Exception {
        if (!m.has("terminals")) {
            m.put("terminals", new JSONArray());
        }
        JSONArray a = m.getJSONArray("terminals");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject terminal(JSONObject m, String address) throws Exception {
        for (JSONObject t : terminals(m)) {
            if (t.optString("address").equals(address)) {
                return t;
            }
        }
        JSONObject t = new JSONObject().put("name", address.split("@")[0]).put("address", address)
                .put("status", "disconnected").put("audioRxMuted", m.optBoolean("mute")).put("videoRxMuted", false)
                .put("mainFlag", false).put("guest", true).put("participantId", "").put("participantType", "")
                .put("qualityEvaluating", 0).put("speaking", false).put("protocolType", "sip").put("terminalType", "SIP");
        m.getJSONArray("terminals").put(t);
        return t;
    }

    private static JSONArray speakings(JSONObject m) throws Exception {
        if (!m.has("conferenceSpeakings")) {
            m.put("conferenceSpeakings", new JSONArray());
        }
        return m.getJSONArray("conferenceSpeakings");
    }

    /** Dials each {address, name?, guest?}: the terminal is in the meeting from then on. */
    static void dial(JSONObject m, JSONArray targets) throws Exception {
        for (int i = 0; i < targets.length(); i++) {
            JSONObject target = targets.getJSONObject(i);
            JSONObject t = terminal(m, target.getString("address"));
            t.put("status", "connected");
            if (target.has("name")) {
                t.put("name", target.getString("name"));
            }
            t.put("guest", target.optBoolean("guest", t.optBoolean("guest")));
        }
    }

    private void hangup(JSONObject m, JSONArray targets) throws Exception {
        for (int i = 0; i < targets.length(); i++) {
            JSONObject t = terminal(m, targets.getJSONObject(i).getString("address"));
            t.put("status", "disconnected");
            CCIWebRTCSdk sdk = sdks.remove(t.optString("participantId"));
            if (sdk != null) {
                sdk.deliver("disconnected", null, null);
            }
        }
    }

    private static void muteAudio(JSONObject m, JSONArray targets) throws Exception {
        for (int i = 0; i < targets.length(); i++) {
            JSONObject target = targets.getJSONObject(i);
            terminal(m, target.getString("address")).put("audioRxMuted", target.getBoolean("mute"));
        }
    }

    /** The speaker is the terminal with the main flag: shown to everyone. */
    private static void speaker(JSONObject m, String address) throws Exception {
        for (JSONObject t : terminals(m)) {
            t.put("mainFlag", t.optString("address").equals(address));
            t.put("speaking", t.optString("address").equals(address));
        }
    }

    private void end(JSONObject m) throws Exception {
        m.put("status", 3);
        m.put("record", false);
        hangup(m, new JSONArray(terminals(m)));
    }

    /** Decides the requests [{participantAddress}] with body.status. */
    private static void handle(JSONObject m, JSONObject body) throws Exception {
        JSONArray asked = body.getJSONArray("conferenceSpeakings");
        JSONArray all = speakings(m);
        for (int i = 0; i < asked.length(); i++) {
            String address = asked.getJSONObject(i).getString("participantAddress");
            for (int j = 0; j < all.length(); j++) {
                JSONObject s = all.getJSONObject(j);
                if (s.getString("participantAddress").equals(address) && "undo".equals(s.getString("status"))) {
                    s.put("status", body.getString("status"));
                    s.put("modifyDatetime", now());
                    speaker(m, "accepted".equals(body.getString("status")) ? address : null);
                }
            }
        }
    }

    private Object apply(PortalServer.Call call) throws Exception {
        JSONObject m = meeting(call);
        JSONObject body = call.json();
        JSONObject s = new JSONObject().put("id", UUID.randomUUID().toString()).put("createDatetime", now())
                .put("modifyDatetime", now()).put("conferenceId", m.getString("id"))
                .put("participantAddress", body.getString("participantAddress"))
                .put("participantName", body.optString("participantName")).put("status", "undo");
        speakings(m).put(s);
        changed(m);
        return PortalServer.ok(new JSONObject().put("id", s.getString("id")).put("status", "undo"));
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Trades the number, the PIN and the SDK participant's id for a token of the meeting. */
    private Object session(PortalServer.Call call) throws Exception {
        JSONObject body = call.json();
        JSONObject m = portal.find("meetings", "number", body.optString("number"));
        if (m == null || role(m, body.optString("password")) == null) {
            return PortalServer.fail("会议号或密码错误", 400);
        }
        if (m.optInt("status", 2) >= 3) {
            return PortalServer.ok("");
        }
        String token = "mt-" + UUID.randomUUID();
        tokens.put(token, m.getString("id"));
        return PortalServer.ok(new JSONObject().put("token", token).put("conference", new JSONObject()
                .put("title", m.optString("name")).put("id", m.getString("id"))
                .put("startTime", m.optLong("startTime")).put("extractedCode", m.optString("extractedCode"))
                .put("needHost", m.optBoolean("needHost")).put("checkIn", m.optBoolean("checkIn"))));
    }

    /** "chair" for the host PIN, "guest" for the guest PIN ("#" when there is none), else null. */
    private static String role(JSONObject m, String pin) {
        String hostPin = m.optString("pin");
        String guestPin = m.optString("guestPin");
        if (pin.equals(hostPin) && !pin.isEmpty() || hostPin.isEmpty() && (pin.isEmpty() || "#".equals(pin))) {
            return "chair";
        }
        if (pin.equals(guestPin) && !pin.isEmpty() || guestPin.isEmpty() && "#".equals(pin)) {
            return "guest";
        }
        return null;
    }

    @Override
    public String join(String number, String pin, CCIWebRTCSdk sdk, String displayName) throws CCIWebRTCSdk.SdkException {
        synchronized (portal) {
            try {
                JSONObject m = portal.find("meetings", "number", number);
                if (m == null || m.optInt("status", 2) >= 3) {
                    throw new CCIWebRTCSdk.SdkException(CCIWebRTCSdk.ERR_INVALID_CONFERENCE);
                }
                String role = role(m, pin);
                if (role == null) {
                    if (!pin.isEmpty()) {
                        throw new CCIWebRTCSdk.SdkException(CCIWebRTCSdk.ERR_INVALID_PIN);
                    }
                    // without a guest PIN a guest joins with "#": the user chooses the role
                    throw new CCIWebRTCSdk.SdkException(m.optString("guestPin").isEmpty()
                            ? CCIWebRTCSdk.ERR_HOST_OR_GUEST : CCIWebRTCSdk.ERR_PIN_REQUIRED);
                }
                String id = sdk.getUUID().toString();
                JSONObject t = terminal(m, "webrtc_" + id.substring(0, 8) + "@127.0.0.1");
                t.put("name", displayName).put("status", "connected").put("guest", "guest".equals(role))
                        .put("participantId", id).put("participantType", "WebRTC").put("protocolType", "webrtc")
                        .put("terminalType", "WebRTC").put("joinTime", System.currentTimeMillis() / 1000);
                sdks.put(id, sdk);
                changed(m);
                return role;
            } catch (CCIWebRTCSdk.SdkException e) {
                throw e;
            } catch (Exception e) {
                throw new CCIWebRTCSdk.SdkException(CCIWebRTCSdk.ERR_UNKNOWN);
            }
        }
    }

    private JSONObject byParticipant(String number, UUID uuid) throws Exception {
        JSONObject m = portal.find("meetings", "number", number);
        for (JSONObject t : m == null ? new ArrayList<JSONObject>() : terminals(m)) {
            if (t.optString("participantId").equals(uuid.toString())) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void leave(String number, UUID uuid) {
        synchronized (portal) {
            try {
                JSONObject t = byParticipant(number, uuid);
                if (t != null) {
                    t.put("status", "disconnected");
                    sdks.remove(uuid.toString());
                    changed(portal.find("meetings", "number", number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Participant[] participants(String number) {
        synchronized (portal) {
            List<Participant> list = new ArrayList<>();
            try {
                JSONObject m = portal.find("meetings", "number", number);
                for (JSONObject t : terminals(m)) {
                    if (!"connected".equals(t.optString("status"))) {
                        continue;
                    }
                    Participant p = new Participant();
                    String id = t.optString("participantId");
                    p.uuid = id.isEmpty() ? UUID.nameUUIDFromBytes(t.getString("address").getBytes()) : UUID.fromString(id);
                    p.uri = t.getString("address");
                    p.displayName = t.optString("name");
                    p.isMuted = t.optBoolean("audioRxMuted");
                    p.rxPresentationPolicy = t.optBoolean("rxPresentationDenied") ? "DENY" : "ALLOW";
                    p.spotlight = t.optDouble("spotlight", 0);
                    p.role = t.optBoolean("guest") ? "guest" : "chair";
                    p.startTime = t.optLong("joinTime");
                    list.add(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list.toArray(new Participant[0]);
        }
    }

    @Override
    public void change(String number, UUID uuid, String key, boolean on) {
        synchronized (portal) {
            try {
                JSONObject m = portal.find("meetings", "number", number);
                JSONObject t = byParticipant(number, uuid);
                if (t == null) {
                    for (JSONObject x : terminals(m)) {
                        if (UUID.nameUUIDFromBytes(x.getString("address").getBytes()).equals(uuid)) {
                            t = x;
                        }
                    }
                }
                if (t == null) {
                    return;
                }
                if ("mute".equals(key)) {
                    t.put("audioRxMuted", on);
                } else if ("rxPresentation".equals(key)) {
                    t.put("rxPresentationDenied", !on);
                } else if ("spotlight".equals(key)) {
                    t.put("spotlight", on ? System.currentTimeMillis() / 1000.0 : 0);
                } else if ("disconnect".equals(key)) {
                    hangup(m, new JSONArray().put(t));
                }
                changed(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void message(String number, UUID from, String text) {
        synchronized (portal) {
            try {
                JSONObject sender = byParticipant(number, from);
                String name = sender == null ? "" : sender.optString("name");
                for (JSONObject t : terminals(portal.find("meetings", "number", number))) {
                    CCIWebRTCSdk sdk = sdks.get(t.optString("participantId"));
                    if (sdk != null && !sdk.getUUID().equals(from) && "connected".equals(t.optString("status"))) {
                        sdk.deliver("message", name, text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
