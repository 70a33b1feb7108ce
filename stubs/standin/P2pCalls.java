package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the portal's one-to-one call records: api_p2p_save keeps each record that a
 * signed-in user's app sends (callType, callTime, callResult, telphone, name) under that user,
 * in portal.json "p2pCalls".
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
    }
}
