package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the portal's sign-in and account calls, a plain stand-in over the accounts of
 * portal.json "users": password, SMS-code and salt sign-in (each issues a JSESSIONID), register,
 * reset and change the password, the current user and its changes, the codes of a phone or
 * mailbox and the WeChat binding ticket. Sending a code is a device's work: the code is kept for
 * a test ({@link #code}); scanning the WeChat QR code is a test's own call ({@link #scanWechat}).
 * A user's session is its "JSESSIONID" field, which the other calls look the user up by: a sign-in
 * hands out the one the user holds or a new one, and logging out drops it.
 */
public class LoginCalls {
    /** phone number or e-mail address -> the last code issued to it */
    private static final Map<String, String> codes = new HashMap<>();
    /** session and bind type -> the number its code went to */
    private static final Map<String, String> pending = new HashMap<>();
    /** WeChat ticket -> user id */
    private static final Map<String, String> tickets = new HashMap<>();
    private static final Random random = new Random();
    private static PortalServer portal;

    public static void register(PortalServer p) {
        portal = p;
        p.route("POST", "/api/login", call -> login(account(call.param("userName")),
                u -> u.optString("password").equals(call.param("password")), "用户名或密码错误", false));
        p.route("POST", "/api/login_by_phonecode", call -> login(p.find("users", "phone", call.param("phone")),
                u -> codeMatches(call.param("phone"), call.param("code")), "验证码错误", true));
        p.route("POST", "/api/login_by_salt", call -> login(p.find("users", "phone", call.param("phone")),
                u -> u.has("salt") && u.optString("salt").equals(call.param("salt")), "请重新登录", true));
        p.route("POST", "/api/get_phonecode", call -> p.find("users", "phone", call.param("phone")) == null
                ? PortalServer.fail("该手机号未注册", 400) : sent(call.param("phone")));
        p.route("GET", "/api/register_getvalidate/%s", call -> sent(call.args[0]));
        p.route("GET", "/api/getvalidate/%s", call -> account(call.args[0]) == null
                ? PortalServer.fail("邮箱不存在", 400) : sent(call.args[0]));
        p.route("GET", "/api/register_validate_phone/%s", call -> p.find("users", "phone", call.args[0]) == null
                ? PortalServer.ok(null) : PortalServer.fail("该手机号已注册", 400));
        p.route("POST", "/api/register", call -> {
            JSONObject b = call.json();
            String phone = b.optString("phone");
            if (p.find("users", "phone", phone) != null) {
                return PortalServer.fail("该手机号已注册", 400);
            }
            if (!codeMatches(phone, b.optString("code"))) {
                return PortalServer.fail("验证码错误", 400);
            }
            p.data.getJSONArray("users").put(newUser(phone, b.optString("password")));
            return PortalServer.ok(null);
        });
        p.route("POST", "/api/register_bindemail", call -> {
            JSONObject b = call.json();
            JSONObject u = p.find("users", "id", b.optString("id"));
            if (u == null) {
                return PortalServer.fail("用户不存在", 400);
            }
            if (b.has("email")) {
                u.put("email", b.getString("email"));
            }
            u.put("tenantName", b.optString("remarks"));
            return PortalServer.ok(null);
        });
        p.route("POST", "/api/resetpassword", call -> {
            JSONObject b = call.json();
            String number = b.has("phone") ? b.optString("phone") : b.optString("email");
            JSONObject u = account(number);
            if (u == null || !codeMatches(number, b.optString("checkCode"))) {
                return PortalServer.fail("验证码错误", 400);
            }
            u.put("password", b.optString("password"));
            return PortalServer.ok(null).put("msg", "密码已重置");
        });
        p.route("POST", "/api/changepassword/%s", call -> {
            JSONObject u = user(call.args[0]);
            JSONObject b = call.json();
            if (u == null) {
                return PortalServer.fail("请重新登录", 401);
            }
            if (!u.optString("password").equals(b.optString("oldPassword"))) {
                return PortalServer.fail("原密码错误", 400);
            }
            u.put("password", b.optString("password"));
            return PortalServer.ok(null).put("msg", "密码已修改");
        });
        p.route("GET", "/api/logout/%s", call -> signedIn(call.args[0], u -> {
            u.remove("JSESSIONID");
            return PortalServer.ok(null);
        }));
        p.route("GET", "/api/curuserinfo/%s", call -> signedIn(call.args[0], u -> PortalServer.ok(publicData(u))));
        p.route("POST", "/api/change_user_info/%s", call -> signedIn(call.args[0], u -> {
            JSONObject b = call.json();
            for (Iterator<String> keys = b.keys(); keys.hasNext(); ) {
                String k = keys.next();
                u.put(k, b.get(k));
            }
            return PortalServer.ok(null);
        }));
        p.route("POST", "/api/get_validate/%s", call -> signedIn(call.args[0], u -> {
            pending.put(call.args[0] + call.param("type"), call.param("number"));
            return sent(call.param("number"));
        }));
        p.route("POST", "/api/verify_validate/%s", call -> signedIn(call.args[0], u ->
                codeMatches(pending.get(call.args[0] + call.param("type")), call.param("code"))
                        ? PortalServer.ok(null) : PortalServer.fail("验证码错误", 400)));
        p.route("GET", "/api/wechat_qrcode/%s", call -> signedIn(call.args[0], u -> {
            String ticket = "wx" + UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, u.getString("id"));
            return PortalServer.ok(new JSONObject().put("ticket", ticket));
        }));
    }

    /** The last code that was "sent" to a phone number or mailbox, or null. */
    public static synchronized String code(String number) {
        return codes.get(number);
    }

    /** The user signed in with this JSESSIONID, or null. */
    public static synchronized JSONObject user(String sessionId) {
        return sessionId == null || sessionId.isEmpty() ? null : portal.find("users", "JSESSIONID", sessionId);
    }

    /** WeChat's scan of the QR code of a ticket: binds the ticket's user. */
    public static synchronized void scanWechat(String ticket, String nickName) throws Exception {
        JSONObject u = portal.find("users", "id", tickets.get(ticket));
        u.put("wxOpenId", "o" + ticket.substring(2, 14)).put("wechatNickName", nickName);
    }

    private interface Check {
        boolean ok(JSONObject user) throws Exception;
    }

    private interface Reply {
        Object of(JSONObject user) throws Exception;
    }

    private static JSONObject account(String name) {
        JSONObject u = portal.find("users", "userName", name);
        u = u != null ? u : portal.find("users", "phone", name);
        return u != null ? u : portal.find("users", "email", name);
    }

    private static Object login(JSONObject u, Check check, String refusal, boolean bySalt) throws Exception {
        if (u == null || !check.ok(u)) {
            return PortalServer.fail(refusal, 401);
        }
        if (u.optBoolean("expired")) {
            return PortalServer.fail("账号已过期", 507);
        }
        if (u.optString("JSESSIONID").isEmpty()) {
            u.put("JSESSIONID", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
        JSONObject data = publicData(u);
        if (bySalt) {
            u.put("salt", UUID.randomUUID().toString());
            data.put("salt", u.getString("salt"));
        }
        return PortalServer.ok(data);
    }

    private static Object signedIn(String sessionId, Reply reply) throws Exception {
        JSONObject u = user(sessionId);
        return u == null ? PortalServer.fail("请重新登录", 401) : reply.of(u);
    }

    /** The user as the portal hands it out: every field but the secrets. */
    private static JSONObject publicData(JSONObject u) throws Exception {
        JSONObject data = new JSONObject(u.toString());
        data.remove("password");
        data.remove("salt");
        data.remove("expired");
        return data;
    }

    private static Object sent(String number) throws Exception {
        codes.put(number, String.format("%06d", random.nextInt(1000000)));
        return PortalServer.ok(null).put("msg", "验证码已发送");
    }

    private static boolean codeMatches(String number, String code) {
        return number != null && code != null && code.equals(codes.get(number));
    }

    private static JSONObject newUser(String phone, String password) throws Exception {
        String id = "u" + (2000 + portal.data.getJSONArray("users").length());
        String number = String.format("70%05d", random.nextInt(100000));
        JSONObject vmr = new JSONObject().put("id", "v" + id).put("name", phone).put("number", number)
                .put("pin", String.format("%04d", random.nextInt(10000))).put("guestPin", "");
        return new JSONObject().put("id", id).put("name", phone).put("userName", phone).put("phone", phone)
                .put("email", "").put("password", password).put("displayName", "").put("headImageUrl", "")
                .put("deptName", "").put("tenantName", "").put("tenantId", "").put("tenantCode", "")
                .put("tenantModel", "model2").put("positionName", "").put("managerType", "user").put("vmr", vmr)
                .put("accounts", new org.json.JSONArray()).put("wxOpenId", "").put("wechatNickName", "");
    }
}
