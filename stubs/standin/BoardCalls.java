/*
 * register adds an empty "presentations" list only when none is stored, but always starts "boards"
 * empty, and then binds the routes. Every board read goes through board(), which drops a board
 * whose last beat is older than BEAT_TIMEOUT, so the resource and status checks treat an expired
 * board as free. apply and board share the instance lock while they change the board map. A new
 * presentation takes the id 7000 plus the number of presentations already stored, and one item per
 * page with at least one. download returns an uploaded picture's bytes as stored; otherwise it
 * paints the matching page in a colour picked by page number and returns PNG bytes.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the portal's whiteboard calls: who shows a whiteboard or a presentation in a
 * meeting (the whiteboard commands: start, end, heart-beat, and the drawing), the meeting's
 * presentation files (an uploaded picture, a converted meeting document) and their page images.
 * A presentation file is kept in PortalServer.data "presentations" in the shape the portal sends
 * it; the board of a meeting in "boards" under the meeting id, with the shapes drawn on it. The
 * pages of a converted document are plain placeholder images, one colour a page: the stand-in
 * renders no documents.
 */
public class BoardCalls {
    /** A board whose heart-beat stopped this long ago is free again. */
    private static final long BEAT_TIMEOUT = 15000;
    private static final Color[] PAGE_COLORS = {new Color(0xDDEEFF), new Color(0xFFEEDD), new Color(0xE5FFDD)};
    private static BoardCalls instance;
    private final PortalServer portal;
    /** The uploaded pictures by their item path. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    private BoardCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) throws Exception {
        BoardCalls c = new BoardCalls(portal);
        instance = c;
        if (!portal.data.has("presentations")) {
            portal.data.put("presentations", new JSONArray());
        }
        portal.data.put("boards", new JSONObject());
        portal.route("GET", "/api/get_resource/%s/%s", call -> PortalServer.ok(c.board(call.args[0]) == null));
        portal.route("GET", "/api/query_status/%s/%s", call -> PortalServer.ok(c.board(call.args[0]) != null));
        portal.route("POST", "/api/whiteboard_command/%s/%s", call -> command(call.args[0], call.json()));
        portal.route("GET", "/api/get_presentation_doc/%s/%s", c::presentations);
        portal.route("POST", "/api/upload_pic/%s/%s", c::upload);
        portal.route("GET", "/api/get_presentation_convert/%s/%s", c::convert);
        portal.route("GET", "/api/download_file?%s", c::download);
    }

    /**
     * A message of the meeting's whiteboard channel, over the REST command or a STOMP SEND to
     * /app/whiteboard/{meeting}/{event}: a shape joins the board's drawing, a control message
     * starts, ends or keeps up a board.
     */
    public static JSONObject command(String meetingId, JSONObject message) throws Exception {
        return instance.apply(meetingId, message);
    }

    private synchronized JSONObject apply(String meetingId, JSONObject message) throws Exception {
        BoardCalls c = this;
        JSONObject boards = c.portal.data.getJSONObject("boards");
        JSONObject board = c.board(meetingId);
        if (message.has("DrawingTool")) {
            if (board != null) {
                board.getJSONArray("drawing").put(message);
            }
        } else if ("hartBeat".equals(message.optString("operationType"))) {
            if (board != null) {
                board.put("beat", System.currentTimeMillis());
            }
        } else if ("onStartWhiteboard".equals(message.optString("messageType"))) {
            boards.put(meetingId, new JSONObject(message.toString())
                    .put("beat", System.currentTimeMillis()).put("drawing", new JSONArray()));
        } else if ("onEndWhiteboard".equals(message.optString("messageType"))) {
            boards.remove(meetingId);
        } else if (board != null && message.has("page")) {
            board.put("page", message.getInt("page"));
        }
        return PortalServer.ok(null);
    }

    /** The meeting's board while its heart-beat goes on, else null. */
    private synchronized JSONObject board(String meetingId) throws Exception {
        JSONObject boards = portal.data.getJSONObject("boards");
        JSONObject board = boards.optJSONObject(meetingId);
        if (board != null && System.currentTimeMillis() - board.getLong("beat") > BEAT_TIMEOUT) {
            boards.remove(meetingId);
            return null;
        }
        return board;
    }

    private Object presentations(PortalServer.Call call) throws Exception {
        JSONObject board = board(call.args[0]);
        JSONArray all = portal.data.getJSONArray("presentations");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject file = all.getJSONObject(i);
            if (call.args[0].equals(file.optString("conferenceId"))) {
                file = new JSONObject(file.toString());
                if (board != null && file.optString("id").equals(board.optString("fileId"))) {
                    file.put("fileStatus", "showing");
                }
                list.put(file);
            }
        }
        return PortalServer.ok(list);
    }

    /** A picture as one multipart/form-data part becomes a one-page presentation. */
    private Object upload(PortalServer.Call call) throws Exception {
        String type = call.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int head = body.indexOf(boundary) + boundary.length();
        int start = body.indexOf("\r\n\r\n", head) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        String headers = body.substring(head, start);
        int name = headers.indexOf("filename=\"") + "filename=\"".length();
        String fileName = headers.substring(name, headers.indexOf('"', name));
        byte[] picture = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            return PortalServer.fail("not a picture: " + fileName, 400);
        }
        JSONObject file = presentation(call.args[0], fileName, user(call).optString("name"), 0);
        JSONObject page = file.getJSONArray("demoFileItems").getJSONObject(0);
        page.put("width", image.getWidth()).put("height", image.getHeight());
        pictures.put(page.getString("itemPath"), picture);
        return PortalServer.ok(file);
    }

    /** A meeting document becomes a presentation of its pages. */
    private Object convert(PortalServer.Call call) throws Exception {
        JSONArray meetings = portal.data.getJSONArray("meetings");
        for (int i = 0; i < meetings.length(); i++) {
            JSONArray files = meetings.getJSONObject(i).optJSONArray("confFiles");
            JSONObject doc = find(files, "id", call.args[0]);
            if (doc != null) {
                JSONObject file = presentation(meetings.getJSONObject(i).getString("id"), doc.getString("fileName"),
                        doc.optString("uploader"), doc.optInt("pages", 1));
                file.put("agentdaFileId", doc.optInt("id"));
                return PortalServer.ok(file);
            }
        }
        return PortalServer.fail("no such file: " + call.args[0], 404);
    }

    private JSONObject presentation(String meetingId, String fileName, String uploader, int pages) throws Exception {
        JSONArray all = portal.data.getJSONArray("presentations");
        String id = String.valueOf(7000 + all.length());
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        JSONArray items = new JSONArray();
        for (int p = 1; p <= Math.max(pages, 1); p++) {
            items.put(new JSONObject().put("id", id + "-" + p).put("page", p).put("width", 1280).put("height", 720)
                    .put("itemPath", "wb" + id + "-" + p).put("itemName", "page" + p + ".png").put("demoFileId", Integer.parseInt(id))
                    .put("createDatetime", now).put("modifyDatetime", now));
        }
        JSONObject file = new JSONObject().put("id", id).put("conferenceId", meetingId).put("fileName", fileName)
                .put("uploader", uploader).put("fileStatus", "able").put("agentdaFileId", 0).put("pidPath", "wb" + id)
                .put("createDatetime", now).put("modifyDatetime", now).put("demoFileItems", items);
        all.put(file);
        return file;
    }

    /** A page image; any other file is left to the next download route (null). */
    private Object download(PortalServer.Call call) throws Exception {
        String path = call.query.get("pidPath");
        if (pictures.containsKey(path)) {
            return pictures.get(path);
        }
        JSONArray all = portal.data.getJSONArray("presentations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject page = find(all.getJSONObject(i).optJSONArray("demoFileItems"), "itemPath", path);
            if (page != null) {
                BufferedImage image = new BufferedImage(page.getInt("width"), page.getInt("height"), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(PAGE_COLORS[(page.getInt("page") - 1) % PAGE_COLORS.length]);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private JSONObject user(PortalServer.Call call) throws Exception {
        JSONObject user = find(portal.data.optJSONArray("users"), "JSESSIONID", call.args[1]);
        return user != null ? user : new JSONObject();
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value != null && value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }
}
