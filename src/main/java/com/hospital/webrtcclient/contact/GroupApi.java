/*
 * Sends the portal's group requests through ContactApi's package-level helpers. url fills a
 * resource pattern with encoded ids and the token, send queues the request, and resultListener
 * passes on the reply's data or msg. Requests carry GROUP_TAG, not CONTACT_TAG, so
 * ContactApi.cancelContactRequests leaves them running and cancelAll here leaves contact requests
 * running.
 */
package com.hospital.webrtcclient.contact;

import com.android.volley.Request;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's group calls: the signed-in user's groups, one group, and creating, renaming,
 * changing and deleting a group. All are queued under GROUP_TAG, so cancelAll drops them.
 */
public class GroupApi {

    static final String GROUP_TAG = "groupRequest";

    public static void cancelAll() {
        MyApplication.getInstance().getRequestQueue().cancelAll(GROUP_TAG);
    }

    /** The callback receives [{id, name, userGroupDetails: [contact]}]. */
    public static void getGroupContacts(String search, ApiCallback callback) {
        ContactApi.send(Request.Method.GET, ContactApi.url(R.string.api_group, ContactApi.encode(search), ContactApi.token()), null,
                ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }

    /** The callback receives {id, name, userGroupDetails: [contact]}. */
    public static void callApiGetGroupById(String groupId, ApiCallback callback) {
        // Same URL as deleteGroup; only the HTTP method tells fetching apart from deleting.
        ContactApi.send(Request.Method.GET, ContactApi.url(R.string.api_group_detail, ContactApi.encode(groupId), ContactApi.token()), null,
                ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }

    public static void callApiModifyGroupName(String name, String groupId, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // put throws only for a null key, so the catch is not reached; a null name removes the
            // key and the body goes out as {}.
            body.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PUT with the group id encoded in the URL and the new name in the body.
        ContactApi.send(Request.Method.PUT, ContactApi.url(R.string.api_group_name, ContactApi.encode(groupId), ContactApi.token()), body,
                ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }

    public static void deleteGroup(String groupId, ApiCallback callback) {
        ContactApi.send(Request.Method.DELETE, ContactApi.url(R.string.api_group_detail, ContactApi.encode(groupId), ContactApi.token()), null,
                ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }

    public static void deleteGroupMember(String groupId, String userId, ApiCallback callback) {
        // Both ids are encoded, group then user, ahead of the token.
        ContactApi.send(Request.Method.DELETE, ContactApi.url(R.string.api_group_member, ContactApi.encode(groupId), ContactApi.encode(userId),
                ContactApi.token()), null, ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }

    /**
     * Creates the group (an empty groupId) or replaces its name and members; the callback receives
     * the group as stored.
     */
    public static void addOrModifyGroup(String name, JSONArray members, String groupId, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // A null groupId is sent as "", the same as an empty one, so both create a group.
            body.put("id", groupId == null ? "" : groupId).put("name", name).put("userGroupDetails", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is the only URL slot here; the group id travels in the body.
        ContactApi.send(Request.Method.POST, ContactApi.url(R.string.api_group_save, ContactApi.token()), body,
                ContactApi.resultListener(callback, false), callback, GROUP_TAG);
    }
}
