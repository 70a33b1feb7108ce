package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the portal's one-to-one and terminal calls:
 * - api_p2p_save keeps each call record that a signed-in user's app sends (callType, callTime,
 *   callResult, telphone, name) under that user, in portal.json "p2pCalls";
 * - api_call_terminal dials a terminal address into the running meeting of that number when the
 *   pin is one of the meeting's, and the meeting then lists the terminal as connected;
 * - api_get_terminal_account gives a terminal's room (portal.json "terminalAccounts");
 * - api_p2p_terminal_list pages through the meeting rooms (portal.json "p2pRooms", ten a page),
 *   api_p2p_call connects a room with the named contact and api_p2p_hangup ends that call.
 */
public class P2pCalls {
    public static void register(final PortalServer portal) {
        portal.route("POST", "/api/p2p_save/%s", call -> {
            JSONObject user = LoginCalls.user(call.args[0]);
            if (user == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            JSONArray records = portal.data.optJSONArray("p2pCalls");
            if (records == null) {
                records = new JSONArray();
                portal.data.put("p2pCalls", records);
            }
            records.put(call.json().put("userId", user.getString("id")));
            return PortalServer.ok(null);
        });
        portal.route("POST", "/api/call_terminal/%s", call -> {
            if (LoginCalls.user(call.args[0]) == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            JSONObject body = call.json();
            JSONObject m = portal.find("meetings", "number", body.optString("number"));
            String pin = body.optString("pin");
            if (m == null || m.optInt("status") != 2) {
                return PortalServer.fail("会议不存在或未开始", 404);
            }
            if (pin.isEmpty() || !pin.equals(m.optString("pin")) && !pin.equals(m.optString("guestPin"))) {
                return PortalServer.fail("会议密码错误", 403);
            }
            ControlCalls.dial(m, new JSONArray().put(new JSONObject().put("address", body.getString("terminalAddress"))));
            return PortalServer.ok(null);
        });
        portal.route("GET", "/api/get_terminal_account/%s/%s", call -> {
            JSONObject room = portal.find("terminalAccounts", "roomCode", call.args[0]);
            return LoginCalls.user(call.args[1]) == null ? PortalServer.fail("请重新登录", 401)
                    : room == null ? PortalServer.fail("终端不存在", 404) : PortalServer.ok(room);
        });
        portal.route("GET", "/api/p2p_terminal_list/%s/%s", call -> {
            if (LoginCalls.user(call.args[1]) == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            JSONArray rooms = portal.data.getJSONArray("p2pRooms");
            JSONArray rows = new JSONArray();
            int page = Integer.parseInt(call.args[0]);
            for (int i = (page - 1) * 10; i >= 0 && i < rooms.length() && i < page * 10; i++) {
                rows.put(rooms.get(i));
            }
            return PortalServer.ok(new JSONObject().put("total", rooms.length()).put("rows", rows));
        });
        portal.route("POST", "/api/p2p_call/%s", call -> {
            JSONObject body = call.json();
            JSONObject room = portal.find("p2pRooms", "account", body.optString("account"));
            if (LoginCalls.user(call.args[0]) == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            if (room == null || body.optString("name").isEmpty()) {
                return PortalServer.fail("请选择会议室和联系人", 400);
            }
            if (room.has("callee")) {
                return PortalServer.fail("会议室正在通话", 409);
            }
            room.put("callee", body.getString("name"));
            return PortalServer.ok(room.getString("name") + " - " + body.getString("name"));
        });
        portal.route("POST", "/api/p2p_hangup/%s/%s", call -> {
            JSONObject room = portal.find("p2pRooms", "account", call.args[0]);
            if (LoginCalls.user(call.args[1]) == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            if (room == null || room.remove("callee") == null) {
                return PortalServer.fail("会议室不在通话中", 404);
            }
            return PortalServer.ok(null);
        });
    }
}
