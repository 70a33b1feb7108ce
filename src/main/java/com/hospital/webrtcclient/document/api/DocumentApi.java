package com.hospital.webrtcclient.document.api;

import android.util.Base64;

import com.android.a.a.l;
import com.android.a.a.o;
import com.b.a.e_2;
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

public class DocumentApi {
    /**
     * 取消文件请求
     */
    public static void cancelDocumentRequests() {
        // Cancels every request queued under these tags, so each tag must match the one used when
        // that request was queued below.
        MyApplication application = MyApplication.getInstance();
        application.getRequestQueue().a("apiGetMyPersonalDocuments");
        application.getRequestQueue().a("apiShareDocumentToUsers");
        application.getRequestQueue().a("apiGetMyVideo");
        application.getRequestQueue().a("apiGetMyShareFiles");
        application.getRequestQueue().a("apiGetUnreadDocumentNum");
        application.getRequestQueue().a("apiSetDocumentRead");
        application.getRequestQueue().a("apiGetSearchData");
        application.getRequestQueue().a("apiGetMeetingFiles");
        application.getRequestQueue().a("apiGetMeetingRecords");
    }

    /**
     * 获取视频文件
     */
    public static void getMyVideo(
            int page,
            int pageSize,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getToken();

        // For example, page 2 and pageSize 10 give "page=2&rows=10&sort=id&order=desc".
        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";
        // The URL template takes the query string first and the token second, so the argument
        // order must follow the template.
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_video), search, token);
        e_2.a("apiGetMyVideo").b(url);
        AppUtils.prepareRequest();
        // The token is captured as a final local so that the overridden header method can send it
        // with the request as well as in the URL.
        o stringRequest = new o(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.a(false);
        stringRequest.a(new com.android.a.e(
                30000, 1, 1f));

        // The tag set here is the one cancelDocumentRequests uses to cancel this request.
        application.getRequestQueue().a(stringRequest).a("apiGetMyVideo");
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
        final String token = application.getUserInfo().getToken();

        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";

        // Each format is added as a repeated "formats" parameter, so ["pdf","doc"] adds
        // "&formats=pdf&formats=doc". An empty array adds nothing, while a null array throws
        // before any request is made.
        if (formats.length > 0) {
            for (int i = 0; i < formats.length; i++) {
                search=search+"&formats="+formats[i];
            }
        }
        // Formats are not encoded, so each one goes into the URL exactly as given.
        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_document), search, token);
        e_2.a("apiGetMyPersonalDocuments").b(url);
        AppUtils.prepareRequest();
        o stringRequest = new o(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.a(false);
        stringRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(stringRequest).a("apiGetMyPersonalDocuments");
    }

    /**
     * 获取未读文件个数
     */
    public static void getUnreadDocumentNum(
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getToken();

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_unread_doc_num), token);
        e_2.a("apiGetUnreadDocumentNum").b(url);
        AppUtils.prepareRequest();
        o stringRequest = new o(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.a(false);
        stringRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(stringRequest).a("apiGetUnreadDocumentNum");
    }

    /**
     * 将自己的一个文件标记已读
     */
    public static void setDocumentRead(
            DocumentItem document,
            boolean isRead,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getToken();

        String url = String.format(application.
                buildPortalUrl(R.string.api_set_doc_read), document.getId(),token);
        e_2.a("apiSetDocumentRead").b(url);
        AppUtils.prepareRequest();

        JSONObject object = new JSONObject();

        // If putting the flag fails, the error is only printed and the request is still sent
        // without a "read" field.
        try {
            object.put("read", isRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response is parsed as JSON, so the callback receives a JSONObject rather than a
        // string.
        l jsonObjectRequest
                = new l(7, url,
                object,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> i() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(jsonObjectRequest).a("apiSetDocumentRead");

    }

    /**
     * 获取会议文件列表
     */
    public static void getMeetingFiles(
            String conferenceId,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getToken();

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_meeting_file), conferenceId,token);

        e_2.a("apiGetMeetingFiles").b(url);
        AppUtils.prepareRequest();
        l jsonObjectRequest
                = new l(0,
                url,
                null,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(jsonObjectRequest).a("apiGetMeetingFiles");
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
        final String token = application.getUserInfo().getToken();

        // The sort is appended after the caller's parameters, so with {"keyword":"x"} the query
        // ends "...&sort=id&order=desc".
        String urlParam = CommonUtils.toQueryString(paramObject);
        urlParam  = urlParam+"&sort=id&order=desc" ;

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_doc_search), urlParam, token);

        e_2.a("apiGetSearchData").b(url);
        // Logs the encoded query next to the source object so the two can be compared.
        e_2.a("apiGetSearchData").b(urlParam+"---"+paramObject);

        AppUtils.prepareRequest();
        l jsonObjectRequest
                = new l(0,
                url,
                paramObject,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            // Credentials are read when the headers are built, so null credentials throw at that
            // point instead of at the call.
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                // Sends the Basic credentials alongside the token header, so both go out with each
                // search.
                headers.put("Authorization", "Basic " +
                        Base64.encodeToString(credentials.getBytes(), Base64.DEFAULT));
                return headers;
            }
        };

        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(jsonObjectRequest).a("apiGetSearchData");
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
        final String token = application.getUserInfo().getToken();
        String url = String.format(application.
                buildPortalUrl(R.string.api_share_doc_to_user),token);

        e_2.a("apiShareDocumentToUsers").b(url);
        AppUtils.prepareRequest();

        JSONObject data = new JSONObject();

        // If building the body fails, the error is only printed and the request is still sent,
        // possibly with a partial body.
        try {
            data.put("receiveFiles",recFiles);
            data.put("toUsers",toUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        e_2.a("apiShareDocumentToUsers").a(data);

        l jsonObjectRequest
                = new l( 1 ,
                url,
                data,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback) ) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };

        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(jsonObjectRequest).a("apiShareDocumentToUsers");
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
        final String token = application.getUserInfo().getToken();

        String search = "page="+page+"&rows="+pageSize+"&sort=id&order=desc";

        // Same rule as the personal documents query: one "formats" parameter per entry, and a null
        // array throws.
        if (formats.length > 0) {
            for (int i = 0; i < formats.length; i++) {
                search=search+"&formats="+formats[i];
            }
        }

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_my_share), search, token);
        e_2.a("apiGetMyShareFiles").b(url);
        AppUtils.prepareRequest();
        o stringRequest = new o(0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {

            @Override
            public Map<String, String> i() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        stringRequest.a(false);
        stringRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(stringRequest).a("apiGetMyShareFiles");

    }

    /**
     * Fetches the recordings of one conference; the URL template takes the conference id and then
     * the token.
     */
    public static void getMeetingRecords(
            String conferenceId,
            ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        final String token = application.getUserInfo().getToken();

        String url = String.format(application.
                buildPortalUrl(R.string.api_get_meeting_record), conferenceId,token);

        e_2.a("apiGetMeetingRecords").b(url);
        AppUtils.prepareRequest();
        l jsonObjectRequest
                = new l(0,
                url,
                null,
                ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(
                30000, 1, 1f));

        application.getRequestQueue().a(jsonObjectRequest).a("apiGetMeetingFiles");
    }
}
