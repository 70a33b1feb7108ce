/*
 * register binds each route to a lambda that finds the signed-in user from the token, taken from a
 * path argument or the token query parameter, and throws when no user matches. The lambda then
 * reads or edits the per-user lists in PortalServer.data, which perUser creates empty on first
 * use. Contacts are rebuilt from the users on every call and sorted by pinyin (wholePut); company,
 * index and matching rely on that order. index splits the list at the key: desc keeps the entries
 * before it and counts pages back from the end, so with 25 entries desc page 1 takes rows 15 to
 * 24. Favourites and recent contacts hold bare ids and skip any whose user is gone, while group
 * members hold either a user id or a copied contact. New personal contacts, outside members and
 * groups get ids from the current time plus a counter, and remove deletes only the first match.
 */
package standin;

import com.hospital.webrtcclient.common.sortlistview.CharacterParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the portal's contact and group calls: the company directory (portal.json
 * "departments", each with its sub-departments by parentId and the ids of its "users"), the A to Z
 * company list, and per user ("personalContacts", "favorites", "recentContacts", keyed by user id)
 * the personal contacts, the favourites and the recent contacts, plus the users' "groups". A user
 * is sent as the portal's contact (source "0"), a personal contact as one of source "1". The
 * signed-in user is the one whose JSESSIONID is the call's token.
 */
public class ContactCalls {
    private static final int PAGE_ROWS = 10;
    private final PortalServer portal;
    private int nextId = 1;

    private ContactCalls(PortalServer portal) {
        this.portal = portal;
    }

    public static void register(PortalServer portal) {
        ContactCalls c = new ContactCalls(portal);
        portal.route("GET", "/api/last_contacts/%s", call -> PortalServer.ok(c.recent(c.user(call.args[0]))));
        portal.route("GET", "/api/company_contact", c::department);
        portal.route("GET", "/api/company_contact_index", c::index);
        portal.route("GET", "/api/company_person_list", call -> PortalServer.ok(c.matching(c.company(), call)));
        portal.route("GET", "/api/contact_company_search", call -> PortalServer.ok(c.matching(c.company(), call)));
        portal.route("GET", "/api/company_usually_search", call -> PortalServer.ok(c.matching(c.recent(c.user(call)), call)));
        portal.route("GET", "/api/usercontact_search", call -> {
            JSONArray all = c.company();
            JSONArray personal = c.personal(c.user(call));
            for (int i = 0; i < personal.length(); i++) {
                all.put(personal.get(i));
            }
            return PortalServer.ok(c.matching(all, call));
        });
        portal.route("GET", "/api/curuser_getpersonalcontacts", call -> PortalServer.ok(c.matching(c.personal(c.user(call)), call)));
        portal.route("GET", "/api/myfavorites", call -> PortalServer.ok(c.matching(c.favorites(c.user(call)), call)));
        portal.route("GET", "/api/contact_info/%s/%s", call -> {
            JSONObject u = portal.find("users", "id", call.args[0]);
            return u == null ? PortalServer.fail("联系人不存在", 404) : PortalServer.ok(c.contact(u)
                    .put("collected", c.perUser("favorites", c.user(call.args[1])).toString().contains("\"" + call.args[0] + "\"")));
        });
        portal.route("POST", "/api/favorites_add/%s", call -> c.setFavorites(call, true));
        portal.route("POST", "/api/favorites_delete/%s", call -> c.setFavorites(call, false));
        portal.route("POST", "/api/personal_contact/%s", c::addPersonal);
        portal.route("DELETE", "/api/personal_contact/%s/%s", call -> {
            JSONArray list = c.perUser("personalContacts", c.user(call.args[1]));
            return c.remove(list, call.args[0]) ? PortalServer.ok(null).put("msg", "已删除") : PortalServer.fail("联系人不存在", 404);
        });
        portal.route("GET", "/api/group", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : c.groups(c.user(call))) {
                if (c.matches(g.optString("name"), call.query.get("key"))) {
                    out.put(c.groupView(g));
                }
            }
            return PortalServer.ok(out);
        });
        portal.route("GET", "/api/group_detail/%s/%s", call -> PortalServer.ok(c.groupView(c.group(call.args[0], call.args[1]))));
        portal.route("DELETE", "/api/group_detail/%s/%s", call -> {
            c.remove(portal.data.getJSONArray("groups"), c.group(call.args[0], call.args[1]).getString("id"));
            return PortalServer.ok(null).put("msg", "群组已删除");
        });
        portal.route("PUT", "/api/group_name/%s/%s", call -> {
            String name = call.json().optString("name").trim();
            if (name.isEmpty()) {
                return PortalServer.fail("群组名称不能为空", 400);
            }
            c.group(call.args[0], call.args[1]).put("name", name);
            return PortalServer.ok(null).put("msg", "修改成功");
        });
        portal.route("DELETE", "/api/group_member/%s/%s/%s", call -> {
            JSONObject g = c.group(call.args[0], call.args[2]);
            return c.remove(g.getJSONArray("members"), call.args[1]) ? PortalServer.ok(null).put("msg", "已移出群组")
                    : PortalServer.fail("成员不在群组中", 404);
        });
        portal.route("POST", "/api/group_save/%s", c::saveGroup);
        portal.route("GET", "/api/search_groupbyid/%s", call -> PortalServer.ok(c.matching(
                c.groupView(c.group(call.args[0], call.query.get("token"))).getJSONArray("userGroupDetails"), call)));
    }

    /** The account signed in with the token, the call's token parameter when none is given. */
    JSONObject user(PortalServer.Call call) throws Exception {
        return user(call.query.get("token"));
    }

    JSONObject user(String token) throws Exception {
        JSONObject user = token == null || token.isEmpty() ? null : LoginCalls.user(token);
        if (user == null) {
            throw new IllegalStateException("not signed in");
        }
        return user;
    }

    /** The list kept for the user under key, created empty on first use. */
    JSONArray perUser(String key, JSONObject user) throws Exception {
        if (!portal.data.has(key)) {
            portal.data.put(key, new JSONObject());
        }
        JSONObject map = portal.data.getJSONObject(key);
        if (!map.has(user.getString("id"))) {
            map.put(user.getString("id"), new JSONArray());
        }
        return map.getJSONArray(user.getString("id"));
    }

    /** The contact with its sort keys: the pinyin initials of its name and the first of them. */
    static JSONObject withPinyin(JSONObject contact) throws Exception {
        String pinyin = CharacterParser.getInstance().toPinyin(contact.optString("name"));
        return contact.put("firstLetter", pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase()).put("wholePut", pinyin);
    }

    /** A user as the portal's contact. */
    JSONObject contact(JSONObject user) throws Exception {
        JSONArray accounts = user.optJSONArray("accounts");
        return withPinyin(new JSONObject().put("id", user.getString("id")).put("userId", user.getString("id"))
                .put("name", user.optString("name")).put("email", user.optString("email"))
                .put("phone", user.optString("phone")).put("deptName", user.optString("deptName"))
                .put("positionName", user.optString("positionName")).put("headImageUrl", user.optString("headImageUrl"))
                .put("number", accounts != null && accounts.length() > 0 ? accounts.getJSONObject(0).optString("address") : user.optString("phone"))
                .put("accounts", accounts == null ? new JSONArray() : accounts).put("source", "0"));
    }

    /** Every user of the directory, in pinyin order. */
    JSONArray company() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray users = portal.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            list.add(contact(users.getJSONObject(i)));
        }
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("wholePut")));
        return new JSONArray(list);
    }

    JSONArray personal(JSONObject user) throws Exception {
        JSONArray out = new JSONArray(perUser("personalContacts", user).toString());
        for (int i = 0; i < out.length(); i++) {
            withPinyin(out.getJSONObject(i));
        }
        return out;
    }

    JSONArray favorites(JSONObject user) throws Exception {
        return contacts(perUser("favorites", user));
    }

    /** The recent contacts: a user's id, or a personal contact's id with an empty contactId. */
    JSONArray recent(JSONObject user) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = perUser("recentContacts", user);
        JSONArray personal = personal(user);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = portal.find("users", "id", ids.getString(i));
            if (u != null) {
                out.put(contact(u).put("contactId", u.getString("id")));
            }
            for (int j = 0; j < personal.length(); j++) {
                if (ids.getString(i).equals(personal.getJSONObject(j).optString("id"))) {
                    out.put(personal.getJSONObject(j).put("contactId", ""));
                }
            }
        }
        return out;
    }

    /** The users of the ids that still exist. */
    JSONArray contacts(JSONArray ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject u = portal.find("users", "id", ids.getString(i));
            if (u != null) {
                out.put(contact(u));
            }
        }
        return out;
    }

    boolean matches(String text, String key) {
        return key == null || key.isEmpty() || text.toLowerCase().contains(key.toLowerCase())
                || CharacterParser.getInstance().toPinyin(text).contains(key.toLowerCase());
    }

    /** The contacts whose name, e-mail or phone holds the call's key. */
    JSONArray matching(JSONArray contacts, PortalServer.Call call) throws Exception {
        String key = call.query.get("key");
        JSONArray out = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject o = contacts.getJSONObject(i);
            if (matches(o.optString("name"), key) || (key != null && !key.isEmpty()
                    && (o.optString("email").contains(key) || o.optString("phone").contains(key)))) {
                out.put(o);
            }
        }
        return out;
    }

    /** The number of users of a department and its sub-departments. */
    int headCount(JSONObject dept) throws Exception {
        int n = dept.getJSONArray("users").length();
        JSONArray all = portal.data.getJSONArray("departments");
        for (int i = 0; i < all.length(); i++) {
            if (dept.getString("id").equals(all.getJSONObject(i).optString("parentId"))) {
                n += headCount(all.getJSONObject(i));
            }
        }
        return n;
    }

    /** The root (no deptId): the company; else a department's users and sub-departments. */
    Object department(PortalServer.Call call) throws Exception {
        user(call);
        String id = call.query.get("deptId");
        JSONArray all = portal.data.getJSONArray("departments");
        JSONObject dept = id == null || id.isEmpty() ? portal.find("departments", "parentId", "") : portal.find("departments", "id", id);
        if (dept == null) {
            return PortalServer.fail("部门不存在", 404);
        }
        JSONObject out = new JSONObject().put("id", dept.getString("id")).put("name", dept.getString("name"))
                .put("users", contacts(dept.getJSONArray("users")));
        JSONArray depts = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (dept.getString("id").equals(d.optString("parentId"))) {
                depts.put(new JSONObject().put("id", d.getString("id")).put("name", d.getString("name")).put("num", headCount(d)));
            }
        }
        return PortalServer.ok(out.put("depts", depts));
    }

    /**
     * A page of the company list around a letter: "asc" pages run from the first contact at or
     * after the letter onwards, "desc" pages run back from the last one before it; each page in
     * pinyin order.
     */
    Object index(PortalServer.Call call) throws Exception {
        user(call);
        String key = call.query.get("key") == null ? "" : call.query.get("key").toLowerCase();
        int page = Math.max(1, Integer.parseInt(call.query.get("page")));
        boolean desc = "desc".equalsIgnoreCase(call.query.get("order"));
        List<JSONObject> side = new ArrayList<>();
        JSONArray company = company();
        for (int i = 0; i < company.length(); i++) {
            JSONObject o = company.getJSONObject(i);
            if (o.optString("wholePut").compareTo(key) < 0 == desc) {
                side.add(o);
            }
        }
        int from = desc ? side.size() - page * PAGE_ROWS : (page - 1) * PAGE_ROWS;
        int to = Math.min(side.size(), from + PAGE_ROWS);
        JSONArray rows = new JSONArray(side.subList(Math.max(0, Math.min(from, side.size())), Math.max(0, to)));
        return PortalServer.ok(new JSONObject().put("rows", rows).put("total", side.size()));
    }

    Object setFavorites(PortalServer.Call call, boolean add) throws Exception {
        JSONArray list = perUser("favorites", user(call.args[0]));
        JSONArray ids = new JSONArray(call.text());
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            if (add && portal.find("users", "id", id) == null) {
                return PortalServer.fail("联系人不存在", 404);
            }
            remove(list, id);
            if (add) {
                list.put(id);
            }
        }
        return PortalServer.ok(null).put("msg", add ? "已收藏" : "已取消收藏");
    }

    Object addPersonal(PortalServer.Call call) throws Exception {
        JSONArray list = perUser("personalContacts", user(call.args[0]));
        JSONObject body = call.json();
        String name = body.optString("name").trim();
        String email = body.optString("email").trim();
        if (name.isEmpty() || email.isEmpty()) {
            return PortalServer.fail("姓名和邮箱不能为空", 400);
        }
        for (int i = 0; i < list.length(); i++) {
            if (email.equalsIgnoreCase(list.getJSONObject(i).optString("email"))) {
                return PortalServer.fail("该邮箱已存在", 400);
            }
        }
        list.put(new JSONObject().put("id", "p" + System.currentTimeMillis() + (nextId++)).put("userId", "").put("name", name)
                .put("email", email).put("phone", body.optString("phone")).put("number", body.optString("phone"))
                .put("deptName", body.optString("deptName")).put("positionName", "").put("headImageUrl", "").put("source", "1"));
        return PortalServer.ok(null).put("msg", "添加成功");
    }

    List<JSONObject> groups(JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = portal.data.getJSONArray("groups");
        for (int i = 0; i < all.length(); i++) {
            if (user.getString("id").equals(all.getJSONObject(i).optString("owner"))) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    JSONObject group(String id, String token) throws Exception {
        for (JSONObject g : groups(user(token))) {
            if (g.getString("id").equals(id)) {
                return g;
            }
        }
        throw new IllegalArgumentException("no such group: " + id);
    }

    /** A group as the portal sends it: its members as contacts. */
    JSONObject groupView(JSONObject g) throws Exception {
        JSONArray members = g.getJSONArray("members");
        JSONArray details = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            JSONObject u = portal.find("users", "id", m.getString("id"));
            details.put(u != null ? contact(u) : withPinyin(new JSONObject(m.toString())));
        }
        return new JSONObject().put("id", g.getString("id")).put("name", g.getString("name")).put("userGroupDetails", details);
    }

    /**
     * Creates a group (no id) or replaces a group's name and members. A member is a known contact
     * {userId, source} or an outside one {name, email, phone, deptName}.
     */
    Object saveGroup(PortalServer.Call call) throws Exception {
        JSONObject user = user(call.args[0]);
        JSONObject body = call.json();
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            return PortalServer.fail("群组名称不能为空", 400);
        }
        JSONArray members = new JSONArray();
        JSONArray given = body.optJSONArray("userGroupDetails");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject m = given.getJSONObject(i);
            String id = m.optString("userId");
            JSONObject personal = null;
            JSONArray mine = perUser("personalContacts", user);
            for (int j = 0; j < mine.length(); j++) {
                if (id.equals(mine.getJSONObject(j).optString("id"))) {
                    personal = mine.getJSONObject(j);
                }
            }
            if (!id.isEmpty() && portal.find("users", "id", id) != null) {
                members.put(new JSONObject().put("id", id));
            } else if (personal != null) {
                members.put(new JSONObject(personal.toString()));
            } else {
                members.put(new JSONObject().put("id", "x" + System.currentTimeMillis() + (nextId++)).put("userId", "")
                        .put("name", m.optString("name")).put("email", m.optString("email"))
                        .put("phone", m.optString("phone")).put("deptName", m.optString("deptName")).put("source", "1"));
            }
        }
        JSONObject g = body.optString("id").isEmpty() ? null : group(body.getString("id"), call.args[0]);
        if (g == null) {
            g = new JSONObject().put("id", "g" + System.currentTimeMillis() + (nextId++)).put("owner", user.getString("id"));
            portal.data.getJSONArray("groups").put(g);
        }
        g.put("name", name).put("members", members);
        return PortalServer.ok(groupView(g));
    }

    /** Removes the entry that is id, or whose id is id; false when there is none. */
    boolean remove(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            Object o = list.get(i);
            if (id.equals(o instanceof JSONObject ? ((JSONObject) o).optString("id") : String.valueOf(o))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
