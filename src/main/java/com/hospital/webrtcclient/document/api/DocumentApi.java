/*
 * Builds and queues the document HTTP calls on the application's shared Volley request queue:
 * listing personal, shared and video files, counting unread files, marking a file read, searching,
 * forwarding files to users, and fetching a conference's files and records. Each request method
 * follows the same steps. It reads the user's mobile value as the token, fills a resource URL
 * template with parameters and that token, logs the URL, calls AppUtils.prepareRequest(), builds a
 * request whose getHeaders() sends the token header, disables caching, sets a retry policy, then
 * queues and tags the request. Results reach the caller only through the ApiClient listeners
 * wrapping the callback, so every method returns at once.
 */
package com.hospital.webrtcclient.document.api;

import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods; the queue and user info they use live in MyApplication.
 */
public class DocumentApi {
    /**
     * 取消文件请求
     */
    public static void cancelDocumentRequests() {
        // cancelAll(tag) drops every queued or in-flight request carrying that tag, and Volley
        // skips delivering responses to cancelled requests; a request that has already delivered
        // is unaffected.
        MyApplication application = MyApplication.getInstance();
        application.getRequestQueue().cancelAll("apiGetMyPersonalDocuments");
        application.getRequestQueue().cancelAll("apiShareDocumentToUsers");
        application.getRequestQueue().cancelAll("apiGetMyVideo");
        application.getRequestQueue().cancelAll("apiGetMyShareFiles");
        application.getRequestQueue().cancelAll("apiGetUnreadDocumentNum");
        application.getRequestQueue().cancelAll("apiSetDocumentRead");
        application.getRequestQueue().cancelAll("apiGetSearchData");
        application.getRequestQueue().cancelAll("apiGetMeetingFiles");
        application.getRequestQueue().cancelAll("apiGetMeetingRecords");
    }

    /**
     * 获取视频文件
     */
    public static void getMyVideo(
            int page,
            int pageSize,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        // The value sent as the token is the user's mobile field. It is final so the anonymous
        // request's getHeaders() can read it later, when Volley sends the request.
        final String token = application.getUserInfo().getMobile();

        // Requests one page, newest id first; e.g. page 2 and pageSize 20 give
        // "page=2&rows=20&sort=id&order=desc".
        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";
        // The template is filled in argument order: first the query string, then the token.
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_video), search, token);
        Logger.t("apiGetMyVideo").d(url);
        AppUtils.prepareRequest();
        // Method 0 is Volley's GET; the response body is passed on as a raw String, not parsed as
        // JSON.
        StringRequest stringRequest = new StringRequest(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // With caching off, each call goes to the server instead of returning a stored response.
        stringRequest.setShouldCache(false);
        // 30000 ms first timeout, one retry and multiplier 1; Volley adds timeout × multiplier
        // before retrying, so the second attempt waits up to 60000 ms.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        // add() returns the request, so the tag is set after queuing; cancelDocumentRequests finds
        // the request by this tag.
        application.getRequestQueue().add(stringRequest).setTag("apiGetMyVideo");
    }

    /**
     * 获取我的个人文件
     */
    public static void getMyPersonalDocuments(
            int page,
            int pageSize,
            String formats[],
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";

        // formats must not be null, and an empty array adds nothing. Each entry adds its own
        // repeated parameter; e.g. {"pdf","doc"} appends "&formats=pdf&formats=doc".
        if (formats.length > 0) {
            for (int i = 0; i < formats.length; i++) {
                search=search+"&formats="+formats[i];
            }
        }
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_document), search, token);
        Logger.t("apiGetMyPersonalDocuments").d(url);
        AppUtils.prepareRequest();
        StringRequest stringRequest = new StringRequest(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(stringRequest).setTag("apiGetMyPersonalDocuments");
    }

    /**
     * 获取未读文件个数
     */
    public static void getUnreadDocumentNum(
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        // This template takes the token only.
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_unread_doc_num), token);
        Logger.t("apiGetUnreadDocumentNum").d(url);
        AppUtils.prepareRequest();
        StringRequest stringRequest = new StringRequest(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(stringRequest).setTag("apiGetUnreadDocumentNum");
    }

    /**
     * 将自己的一个文件标记已读
     */
    public static void setDocumentRead(
            DocumentItem document,
            boolean isRead,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        // Fills the template with the document id, then the token.
        String url = String.format(application.
                buildPortalUrl(R.string.api_set_doc_read), document.getId(),token);
        Logger.t("apiSetDocumentRead").d(url);
        AppUtils.prepareRequest();

        // The body is {"read": isRead}. An exception from put() is only printed, and the request
        // is still sent.
        JSONObject object = new JSONObject();

        try {
            object.put("read", isRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method 7 is Volley's PATCH: it sends the JSON body and expects a JSON object in reply.
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(7, url,
                object,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(jsonObjectRequest).setTag("apiSetDocumentRead");

    }

    /**
     * 获取会议文件列表
     */
    public static void getMeetingFiles(
            String conferenceId,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        // Conference id first, then token; this GET sends no body, hence the null JSON argument.
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_meeting_file), conferenceId,token);

        Logger.t("apiGetMeetingFiles").d(url);
        AppUtils.prepareRequest();
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(0,
                url,
                (JSONObject) null,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(jsonObjectRequest).setTag("apiGetMeetingFiles");
    }


    /**
     * 搜索文档 searchData
     *  paramObject keyword<String>
     * @param credentials Basic 认证信息
     * @param paramObject 其他参数JSon格式
     * @param apiCallback 回调函数
     */
    public static void searchDocuments(
            final String credentials,
            final JSONObject paramObject,
            final ApiClient.ApiCallback apiCallback) {

        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        // The JSON parameters become the query string and the fixed newest-first sort is appended;
        // the result then fills the template ahead of the token.
        String urlParam = CommonUtils.toQueryString(paramObject);
        urlParam  = urlParam+"&sort=id&order=desc" ;

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_doc_search), urlParam, token);

        Logger.t("apiGetSearchData").d(url);
        Logger.t("apiGetSearchData").d(urlParam+"---"+paramObject);

        AppUtils.prepareRequest();
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(0,
                url,
                paramObject,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                // Adds HTTP Basic auth. Base64 with NO_WRAP keeps line breaks out of the header
                // value. credentials must not be null, or getHeaders() throws when the request is
                // sent.
                headers.put("Authorization", "Basic " +
                        Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(jsonObjectRequest).setTag("apiGetSearchData");
    }

    /**
     * 转发文件给用户
     *  paramObject :JSONObject
     *  {
     *      "receiveFiles":请求转发的文件 : JSONArray
     *          [id1,id2],数组
     *      "toUsers":要转发给的人 : JSONArray
     *          [id1,id2],数组
     *   }
     * @param apiCallback :回调函数
     */
    public static void shareDocumentToUsers(
            final JSONArray recFiles,
            final JSONArray toUsers,
            final ApiClient.ApiCallback apiCallback ) {

        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();
        // Only the token fills this template; the file and user ids travel in the POST body.
        String url = String.format(application.
                buildPortalUrl(R.string.api_share_doc_to_user),token);

        Logger.t("apiShareDocumentToUsers").d(url);
        AppUtils.prepareRequest();

        // Body shape: {"receiveFiles": recFiles, "toUsers": toUsers}, with both arrays passed
        // through as given.
        JSONObject data = new JSONObject();

        try {
            data.put("receiveFiles",recFiles);
            data.put("toUsers",toUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.t("apiShareDocumentToUsers").d(data);

        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest( 1 ,
                url,
                data,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback) ) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(jsonObjectRequest).setTag("apiShareDocumentToUsers");
    }

    /**
     * 即时通信：获取接收到的资料文件
     */
    public static void getMyShareFiles(
            int page,
            int pageSize,
            String formats[],
            ApiClient.ApiCallback apiCallback ) {

        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";

        // Same paging and repeated formats parameters as getMyPersonalDocuments; formats must not
        // be null.
        if (formats.length > 0) {
            for (int i = 0; i < formats.length; i++) {
                search=search+"&formats="+formats[i];
            }
        }

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_share), search, token);
        Logger.t("apiGetMyShareFiles").d(url);
        AppUtils.prepareRequest();
        StringRequest stringRequest = new StringRequest(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(stringRequest).setTag("apiGetMyShareFiles");

    }

    /**
     * Fetches a conference's records as JSON by GET, with the same URL order (conference id, then
     * token) and the same headers as getMeetingFiles.
     */
    public static void getMeetingRecords(
            String conferenceId,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getMobile();

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_meeting_record), conferenceId,token);

        Logger.t("apiGetMeetingRecords").d(url);
        AppUtils.prepareRequest();
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(0,
                url,
                (JSONObject) null,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                30000, 1, 1f));

        application.getRequestQueue().add(jsonObjectRequest).setTag("apiGetMeetingFiles");
    }
}
