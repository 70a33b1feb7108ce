package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the portal's recording calls and its record server: a meeting's recordings (the
 * "recordFiles" of each meeting in PortalServer.data "meetings"; as documents, those of
 * "documents"), their transcripts, speech to
 * text, the transcript sample ("recordSample"), and playback under /record/play. Speech
 * recognition is a service that isn't rebuilt: a recording's spoken lines stand in its seed
 * "speech" (speaker, start ms, text), and transferring it makes them its transcript
 * ("conferenceTextList") and its text ("content", which tells the player a transcript is
 * there). The record server sends each recording as an MP4 header (ftyp, moov with mvhd and
 * tkhd) that carries its length and picture size, without media data.
 */
public class RecordCalls {
    private final PortalServer portal;

    private RecordCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) {
        RecordCalls c = new RecordCalls(portal);
        portal.route("POST", "/api/query_recordfile/%s/%s", c::transcript);
        portal.route("GET", "/api/get_meeting_record/%s/%s", c::meetingRecords);
        portal.route("POST", "/api/record_transfer/%s/%s", call -> {
            JSONObject record = c.record(call.args[0]);
            if (!record.has("speech")) {
                return PortalServer.fail("该录像没有可转写的语音", 400);
            }
            record.put("transfer", true).put("transferStatus", "transfering");
            return PortalServer.ok(null);
        });
        portal.route("POST", "/api/transfer_result/%s/%s", call -> {
            JSONObject record = c.record(call.args[0]);
            if ("transfering".equals(record.optString("transferStatus"))) {
                JSONArray speech = record.getJSONArray("speech");
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < speech.length(); i++) {
                    content.append(speech.getJSONObject(i).getString("onebest"));
                }
                record.put("conferenceTextList", speech).put("content", content.toString()).put("transferStatus", "transfered");
            }
            return PortalServer.ok(new JSONObject().put("transferStatus", record.optString("transferStatus")));
        });
        portal.route("GET", "/api/record_sample/%s", call -> PortalServer.ok(new JSONArray().put(portal.data.getJSONObject("recordSample"))));
        portal.route("GET", "/record/play/records/%s", call -> {
            JSONObject record = c.recordAt("/records/" + call.args[0]);
            return record == null ? null : mp4(record.getLong("duration") * 1000, 1280, 720);
        });
        // the sample's path holds the /play that the sample screen doesn't add
        portal.route("GET", "/record/play/%s", call -> {
            JSONObject sample = portal.data.getJSONObject("recordSample");
            return ("/play/" + call.args[0]).equals(sample.getString("downloadUrl")) ? mp4(sample.getLong("duration") * 1000, 1280, 720) : null;
        });
    }

    /** A meeting's recordings as documents (PortalServer.data "documents" of confFileType "record"), with their uploader. */
    private Object meetingRecords(PortalServer.Call call) throws Exception {
        if (portal.find("users", "JSESSIONID", call.args[1]) == null) {
            return PortalServer.fail("not signed in", 401);
        }
        JSONArray docs = portal.data.optJSONArray("documents");
        JSONArray records = new JSONArray();
        for (int i = 0; docs != null && i < docs.length(); i++) {
            JSONObject doc = docs.getJSONObject(i);
            JSONObject conference = doc.optJSONObject("conference");
            if ("record".equals(doc.optString("confFileType")) && conference != null && call.args[0].equals(conference.optString("id"))) {
                JSONObject out = new JSONObject(doc.toString());
                out.remove("owner");
                JSONObject owner = portal.find("users", "id", doc.optString("owner"));
                if (owner != null) {
                    out.put("uploaderUser", new JSONObject().put("id", owner.getString("id")).put("name", owner.optString("name")));
                }
                records.put(out);
            }
        }
        return PortalServer.ok(records);
    }

    /** The recording of that id, in whichever meeting holds it. */
    private JSONObject record(String id) throws Exception {
        JSONObject record = find("id", id);
        if (record == null) {
            throw new IllegalArgumentException("no such recording: " + id);
        }
        return record;
    }

    private JSONObject recordAt(String downloadUrl) throws Exception {
        return find("downloadUrl", downloadUrl);
    }

    private JSONObject find(String key, String value) throws Exception {
        JSONArray meetings = portal.data.getJSONArray("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONArray records = meetings.getJSONObject(i).optJSONArray("recordFiles");
            for (int r = 0; records != null && r < records.length(); r++) {
                if (value.equals(records.getJSONObject(r).optString(key))) {
                    return records.getJSONObject(r);
                }
            }
        }
        return null;
    }

    /**
     * The transcript lines of a meeting's recordings (or of the one whose recordId and sid the body
     * names), numbered by seq in order, those after the body's seq, at most its size of them.
     */
    private Object transcript(PortalServer.Call call) throws Exception {
        if (portal.find("users", "JSESSIONID", call.args[1]) == null) {
            return PortalServer.fail("not signed in", 401);
        }
        JSONObject meeting = portal.find("meetings", "id", call.args[0]);
        if (meeting == null) {
            return PortalServer.fail("no such meeting: " + call.args[0], 404);
        }
        JSONObject body = call.json();
        JSONArray records = meeting.optJSONArray("recordFiles");
        JSONArray lines = new JSONArray();
        int seq = 0;
        for (int r = 0; records != null && r < records.length(); r++) {
            JSONObject record = records.getJSONObject(r);
            JSONArray text = record.optJSONArray("conferenceTextList");
            boolean named = !body.has("recordId") || body.optString("recordId").equals(record.optString("recordId"))
                    && (!body.has("sid") || body.optString("sid").equals(record.optString("sid")));
            for (int i = 0; text != null && i < text.length(); i++) {
                seq++;
                if (named && seq > body.optInt("seq") && lines.length() < body.optInt("size", Integer.MAX_VALUE)) {
                    lines.put(new JSONObject(text.getJSONObject(i).toString()).put("seq", seq)
                            .put("recordId", record.optString("recordId")).put("sid", record.optString("sid"))
                            .put("conferenceId", meeting.getString("id")).put("fileCreateTime", record.optLong("fileCreateTime")));
                }
            }
        }
        return PortalServer.ok(lines);
    }

    /** An MP4 header of that length (ms, timescale 1000) and picture size. */
    static byte[] mp4(long lengthMs, int width, int height) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt((int) lengthMs);
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.write(new byte[20]);
        t.writeInt((int) lengthMs);
        t.write(new byte[52]);
        t.writeInt(width << 16);
        t.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", mvhd.toByteArray()));
        moov.write(trak);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(box("ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1)));
        file.write(box("moov", moov.toByteArray()));
        return file.toByteArray();
    }

    private static byte[] box(String type, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(content.length + 8);
        d.writeBytes(type);
        d.write(content);
        return out.toByteArray();
    }
}
