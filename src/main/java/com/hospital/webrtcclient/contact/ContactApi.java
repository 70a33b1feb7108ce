/*
 * Builds and queues the portal's contact requests on the app's shared Volley queue. Each public
 * call makes its URL with url, which fills a resource pattern with the encoded text or ids and
 * then the token from token, and passes it to send. send wraps it in a JSON request whose error
 * listener is built from the same callback. resultListener unwraps the portal's {success, msg,
 * data} reply, while calls answered by ApiClient.jsonListener get the reply as it comes. GroupApi
 * reuses these package-level helpers for its own calls under its own tag.
 */
package com.hospital.webrtcclient.contact;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.util.JsonArrayRequest;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's contact calls: recent, company (tree and A to Z list), favourite and personal
 * contacts, and the searches. Every call carries the signed-in user's token as the last slot of
 * its URL and is queued under CONTACT_TAG, so cancelContactRequests drops all of them but the
 * recent contacts, which a screen loads once beside its other lists (the chooser loads them and
 * then its company tree, whose load cancels the pending ones).
 */
public class ContactApi {

    /**
     * Only contact requests carry this tag; GroupApi queues under GROUP_TAG, so cancelling
     * contacts leaves group requests running.
     */
    static final String CONTACT_TAG = "contactRequest";
    /**
     * Kept apart from CONTACT_TAG so cancelContactRequests never touches a pending recent-contacts
     * load; nothing in this class cancels by this tag.
     */
    static final String LAST_CONTACTS_TAG = "lastContactsRequest";

    public static void cancelContactRequests() {
        MyApplication.getInstance().getRequestQueue().cancelAll(CONTACT_TAG);
    }

    /**
     * The mobile value of the current user info is what every URL carries as its token.
     */
    static String token() {
        return MyApplication.getInstance().getUserInfo().getMobile();
    }

    /**
     * Null becomes the empty string, so an absent search or id leaves an empty URL slot rather
     * than the text "null"; "a b" becomes "a+b". Java always supports UTF-8, so the catch is not
     * reached in practice.
     */
    static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Hands a portal reply on: when it succeeded, its data (its msg when there is no data), or the
     * whole reply when whole is set; else its msg to onFailure.
     */
    static Response.Listener<JSONObject> resultListener(final ApiCallback callback, final boolean whole) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when success is absent or not a boolean, so such a reply
                // goes to onFailure, with "" when msg is absent too.
                if (!response.optBoolean("success")) {
                    callback.onFailure(response.optString("msg"));
                } else if (whole) {
                    callback.onSuccess(response);
                } else {
                    // isNull is true for both a missing data and a JSON null, so either falls back
                    // to msg; {success:true, msg:"ok", data:null} hands "ok" to onSuccess, the
                    // text ContactDetailActivity toasts after a favourite change.
                    callback.onSuccess(response.isNull("data") ? response.optString("msg") : response.opt("data"));
                }
            }
        };
    }

    /** Queues a JSON request of method on url; body is a JSONObject, a JSONArray or null. */
    static void send(int method, String url, Object body, Response.Listener<JSONObject> listener, ApiCallback callback, String tag) {
        AppUtils.prepareRequest();
        Logger.t("ContactApi").d(url);
        // A JSONArray body, such as the favourite id lists, needs the project's JsonArrayRequest,
        // which still answers with a JSONObject. Any other body is cast to JSONObject, and null
        // casts without error for bodiless calls.
        Request<JSONObject> request = body instanceof JSONArray
                ? new JsonArrayRequest(method, url, (JSONArray) body, listener, ApiClient.errorListener(callback))
                : new JsonObjectRequest(method, url, (JSONObject) body, listener, ApiClient.errorListener(callback));
        request.setShouldCache(false);
        // 30 s timeout, one retry, multiplier 1: Volley adds the timeout times the multiplier
        // before retrying, so a timed-out request is sent once more with 60 s before the error
        // listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        // add returns the request it was given, so the tag lands on the queued request and
        // cancelAll with that tag finds it.
        MyApplication.getInstance().getRequestQueue().add(request).setTag(tag);
    }

    static String url(int resId, Object... args) {
        // buildPortalUrl gives a pattern whose slots are filled in order from args. The token is
        // always passed last, after any encoded text, page or order values.
        return String.format(MyApplication.getInstance().buildPortalUrl(resId), args);
    }

    /** The callback receives the whole reply: {success, msg, data: [contact]}. */
    public static void getLastContacts(ApiCallback callback) {
        // Answered through ApiClient.jsonListener rather than resultListener, hence the whole
        // reply, and tagged apart so cancelContactRequests leaves it queued.
        send(Request.Method.GET, url(R.string.api_last_contacts, token()), null, ApiClient.jsonListener(callback), callback, LAST_CONTACTS_TAG);
    }

    /** "" is the company itself; the callback receives {id, name, users, depts}. */
    public static void getCompanyContact(String deptId, ApiCallback callback) {
        send(Request.Method.GET, url(R.string.api_company_contact, encode(deptId), token()), null, resultListener(callback, false), callback, CONTACT_TAG);
    }

    /** The callback receives the whole reply: {success, msg, data: {rows: [contact]}}. */
    public static void getCompanyContactsByIndex(String search, int page, String order, ApiCallback callback) {
        // page and order go into the URL as given, without encode, so order must already be
        // URL-safe.
        send(Request.Method.GET, url(R.string.api_company_contact_index, encode(search), page, order, token()), null,
                ApiClient.jsonListener(callback), callback, CONTACT_TAG);
    }

    public static void getCompanyPersonList(String search, ApiCallback callback) {
        send(Request.Method.GET, url(R.string.api_company_person_list, encode(search), token()), null, resultListener(callback, false), callback, CONTACT_TAG);
    }

    public static void getMyFavorites(String search, ApiCallback callback) {
        searchByUrl(url(R.string.api_myfavorites, encode(search), token()), callback);
    }

    /** ids: the contacts' ids. */
    public static void addMyFavorites(JSONArray ids, ApiCallback callback) {
        // ids goes in as the body, so send picks JsonArrayRequest and posts the array itself.
        send(Request.Method.POST, url(R.string.api_favorites_add, token()), ids, resultListener(callback, false), callback, CONTACT_TAG);
    }

    public static void deleteMyFavorites(JSONArray ids, ApiCallback callback) {
        send(Request.Method.POST, url(R.string.api_favorites_delete, token()), ids, resultListener(callback, false), callback, CONTACT_TAG);
    }

    public static void getPersonalContact(String search, ApiCallback callback) {
        searchByUrl(url(R.string.api_curuser_getpersonalcontacts, encode(search), token()), callback);
    }

    public static void deletePersonalContact(String id, ApiCallback callback) {
        // DELETE with no body; the id travels encoded in the URL.
        send(Request.Method.DELETE, url(R.string.api_personal_contact_delete, encode(id), token()), null, resultListener(callback, false), callback, CONTACT_TAG);
    }

    /** Sends the contact's name (phone2), e-mail (nickname), phone (department) and dept (headImage). */
    public static void addPersonalContact(ContactDetail contact, ApiCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // put throws only for a null key or a non-finite number, so the catch is not reached
            // here. A null value removes the key instead of storing it, so an unset field is left
            // out of the body.
            body.put("name", contact.getPhone()).put("email", contact.getNickname())
                    .put("phone", contact.getDepartment()).put("deptName", contact.getHeadImage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // whole is true, so the callback gets the full reply instead of only data or msg.
        send(Request.Method.POST, url(R.string.api_personal_contact_add, token()), body, resultListener(callback, true), callback, CONTACT_TAG);
    }

    /** The callback receives the contact of the id, with "collected" set when it is a favourite. */
    public static void getContactInfoById(String id, ApiCallback callback) {
        send(Request.Method.GET, url(R.string.api_contact_info, encode(id), token()), null, resultListener(callback, false), callback, CONTACT_TAG);
    }

    /** A search whose URL the caller built; the callback receives the list found. */
    public static void searchByUrl(String url, ApiCallback callback) {
        // The caller's URL is queued exactly as given, so any search text in it must already be
        // encoded.
        send(Request.Method.GET, url, null, resultListener(callback, false), callback, CONTACT_TAG);
    }
}
