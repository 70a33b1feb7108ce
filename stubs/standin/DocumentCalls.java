package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal's document calls: each user's documents and meeting recordings
 * (portal.json "documents", by "owner"; a recording has confFileType "record"), the documents
 * shared with each user with their read marks ("documentShares": docId, from, to, read), the
 * unread count, marking read, sharing to people, the search over the three and a document's
 * download. Lists are pages of the newest first, filtered by the file extensions of the repeated
 * "formats" parameter ("other" for the rest). The signed-in user is the account whose JSESSIONID
 * is the call's token.
 */
public class DocumentCalls {
    private static final List<String> KNOWN = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps",
            "pdf", "jpg", "png", "jpeg", "mp4", "avi", "mov");
    private final PortalServer portal;

    private DocumentCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) {
        DocumentCalls c = new DocumentCalls(portal);
        portal.route("GET", "/api/document/my", call -> page(c.own(c.user(call), false), call));
        portal.route("GET", "/api/document/video", call -> page(c.own(c.user(call), true), call));
        portal.route("GET", "/api/document/shared", call -> page(c.shared(c.user(call)), call));
        portal.route("GET", "/api/document/unread", call -> {
            int unread = 0;
            for (JSONObject doc : c.shared(c.user(call))) {
                unread += doc.getBoolean("read") ? 0 : 1;
            }
            return PortalServer.ok(unread);
        });
        portal.route("PATCH", "/api/document/%s/read", c::read);
        portal.route("POST", "/api/document/share", c::share);
        portal.route("GET", "/api/document/search", c::search);
        // a document's content by its pidPath; any other file is the meeting calls' to serve
        portal.route("GET", "/api/download_file?%s", call -> {
            JSONObject doc = portal.find("documents", "pidPath", call.query.get("pidPath"));
            return doc == null ? null : doc.optString("content").getBytes(StandardCharsets.UTF_8);
        });
    }

    private JSONObject user(PortalServer.Call call) throws Exception {
        String token = call.query.get("token");
        JSONObject user = token == null || token.isEmpty() ? null : portal.find("users", "JSESSIONID", token);
        if (user == null) {
            throw new IllegalStateException("not signed in");
        }
        return user;
    }

    private static JSONObject person(JSONObject user) throws Exception {
        return new JSONObject().put("id", user.getString("id")).put("name", user.optString("name"))
                .put("email", user.optString("email")).put("positionName", user.optString("positionName"))
                .put("headImageUrl", user.optString("headImageUrl")).put("phone", user.optString("phone"));
    }

    /** A document as the portal sends it, with its uploader. */
    private JSONObject view(JSONObject doc) throws Exception {
        JSONObject out = new JSONObject(doc.toString());
        out.remove("owner");
        out.remove("content");
        JSONObject owner = portal.find("users", "id", doc.getString("owner"));
        if (owner != null) {
            out.put("uploaderUser", person(owner));
        }
        return out;
    }

    /** The user's documents, or the user's recordings, newest first. */
    private List<JSONObject> own(JSONObject user, boolean records) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray docs = portal.data.getJSONArray("documents");
        for (int i = docs.length() - 1; i >= 0; i--) {
            JSONObject doc = docs.getJSONObject(i);
            if (doc.getString("owner").equals(user.getString("id")) && records == "record".equals(doc.optString("confFileType"))) {
                out.add(view(doc));
            }
        }
        return out;
    }

    /** The documents shared with the user, newest first, each with its sender and read mark. */
    private List<JSONObject> shared(JSONObject user) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray shares = portal.data.getJSONArray("documentShares");
        for (int i = shares.length() - 1; i >= 0; i--) {
            JSONObject share = shares.getJSONObject(i);
            JSONObject doc = portal.find("documents", "id", share.get("docId"));
            if (share.getString("to").equals(user.getString("id")) && doc != null) {
                out.add(view(doc).put("read", share.getBoolean("read"))
                        .put("shareUser", person(portal.find("users", "id", share.getString("from"))))
                        .put("toUser", person(user)));
            }
        }
        return out;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    /** {total, pages, rows} of one page ("page" from 1, "rows" a page) of the documents that the formats keep. */
    private static JSONObject pageOf(List<JSONObject> docs, List<String> formats, int page, int rows) throws Exception {
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject doc : docs) {
            String ext = extension(doc.optString("fileName"));
            if (formats.isEmpty() || formats.contains(ext) || (formats.contains("other") && !KNOWN.contains(ext))) {
                kept.add(doc);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * rows; i >= 0 && i < kept.size() && i < page * rows; i++) {
            out.put(kept.get(i));
        }
        return new JSONObject().put("total", kept.size()).put("pages", (kept.size() + rows - 1) / rows).put("rows", out);
    }

    private static JSONObject page(List<JSONObject> docs, PortalServer.Call call) throws Exception {
        List<String> formats = new ArrayList<>();
        for (String pair : call.rawQuery.split("&")) {
            if (pair.startsWith("formats=")) {
                formats.add(URLDecoder.decode(pair.substring(8), "UTF-8").toLowerCase());
            }
        }
        Map<String, String> q = call.query;
        return PortalServer.ok(pageOf(docs, formats, Integer.parseInt(q.get("page")), Integer.parseInt(q.get("rows"))));
    }

    /** Sets the user's read mark on the shares of one document. */
    private Object read(PortalServer.Call call) throws Exception {
        String userId = user(call).getString("id");
        boolean read = call.json().optBoolean("read", true);
        JSONArray shares = portal.data.getJSONArray("documentShares");
        boolean found = false;
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            if (share.get("docId").toString().equals(call.args[0]) && share.getString("to").equals(userId)) {
                share.put("read", read);
                found = true;
            }
        }
        return found ? PortalServer.ok(null) : PortalServer.fail("文件不存在", 404);
    }

    /** Shares each of receiveFiles with each of toUsers, unread. */
    private Object share(PortalServer.Call call) throws Exception {
        String from = user(call).getString("id");
        JSONObject body = call.json();
        JSONArray files = body.getJSONArray("receiveFiles");
        JSONArray to = body.getJSONArray("toUsers");
        if (files.length() == 0 || to.length() == 0) {
            return PortalServer.fail("请选择文件和联系人", 400);
        }
        JSONArray shares = portal.data.getJSONArray("documentShares");
        for (int i = 0; i < files.length(); i++) {
            for (int j = 0; j < to.length(); j++) {
                shares.put(new JSONObject().put("docId", files.getJSONObject(i).getInt("id")).put("from", from)
                        .put("to", to.getJSONObject(j).getString("id")).put("read", false));
            }
        }
        return PortalServer.ok(null);
    }

    private static List<JSONObject> matching(List<JSONObject> docs, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject doc : docs) {
            if (doc.optString("fileName").toLowerCase().contains(key.toLowerCase())) {
                out.add(doc);
            }
        }
        return out;
    }

    /** The documents, recordings and shared files whose names hold the key, a page of each asked for. */
    private Object search(PortalServer.Call call) throws Exception {
        JSONObject user = user(call);
        Map<String, String> q = call.query;
        String key = q.get("key") == null ? "" : q.get("key");
        int page = Integer.parseInt(q.get("page"));
        int rows = Integer.parseInt(q.get("rows"));
        List<String> all = new ArrayList<>();
        JSONObject data = new JSONObject();
        if (Boolean.parseBoolean(q.get("hasResolutionFile"))) {
            data.put("resolutionFiles", pageOf(matching(own(user, false), key), all, page, rows));
        }
        if (Boolean.parseBoolean(q.get("hasRecordFile"))) {
            data.put("recordFiles", pageOf(matching(own(user, true), key), all, page, rows));
        }
        if (Boolean.parseBoolean(q.get("hasShareFile"))) {
            data.put("shareFiles", pageOf(matching(shared(user), key), all, page, rows));
        }
        return PortalServer.ok(data);
    }
}
