/*
 * Sends recording-system requests for the logged-in user through the app's Volley queue. Each
 * method builds a URL from a resource template, filled with the user's email and either a room id
 * or a transfer file type. It then sets UTF-8 JSON headers, a retry policy and a tag, and enqueues
 * the request. sendRecordStart and sendRecordSample pass every response straight to onSuccess. The
 * other three use successListener, which first reads the server's success flag. Every error ends
 * in onFailure, carrying the response body as text or an empty string.
 */
package com.hospital.webrtcclient.conference;

import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.conference.model.TransferTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像相关接口
 */

public class RecordApi {
    /**
     * 调用录像系统开始录像
     */
    public static void sendRecordStart(String confRoomId, final ApiClient.ApiCallback callback){
        MyApplication app = MyApplication.getInstance();
        String userId = app.getUserInfo().getEmail();
        // The template's placeholders are filled in order, first the room id and then the user's
        // email, so the resource string must take them in that order.
        String url = String.format(app.buildPortalUrl(R.string.api_record_start), confRoomId, userId);
        AppUtils.prepareRequest();
        Logger.t("apiStartRecord url ").d(url);

        // Method 1 is POST in Volley's Request.Method; passing a null JSON object means no request
        // body is sent.
        final JsonObjectRequest request = new JsonObjectRequest(
                1, // POST
                url,
                (JSONObject) null,
                new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Hands over the raw response without checking any success field, unlike
                // successListener.
                Logger.t("record").d(response);
                if(callback != null){
                    callback.onSuccess(response);
                }

            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Logger.t("record").d(volleyError);
                String errorMessage = "";
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or a
                // lost connection; the failure text then stays empty.
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        // Decodes the error body as UTF-8 text; if decoding throws, the failure
                        // text stays empty.
                        errorMessage = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // The timeout starts at 30000 ms with one retry and a multiplier of 1.0. Volley grows the
        // timeout by itself times the multiplier, so the retry waits 60000 ms, and the whole call
        // can take about 90 s before onErrorResponse runs.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        // The tag lets the request queue cancel requests of this kind with cancelAll.
        app.getRequestQueue().add(request).setTag((Object) "recordStartRequest");
    }

    /**
     * The shared error handler for the end, transfer and result calls. Like the inline handlers,
     * it logs the error, decodes any body, and passes that text or an empty string to onFailure.
     */
    private static com.android.volley.Response.ErrorListener errorListener(final ApiClient.ApiCallback callback) {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Logger.t("record").d(volleyError);
                String errorMessage = "";
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        errorMessage = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
             }
        };
    }

    /**
     * The shared success handler. A response with success true goes whole to onSuccess; otherwise
     * its msg field goes to onFailure. For example, {"success":false,"msg":"busy"} leads to
     * onFailure("busy").
     */
    private static com.android.volley.Response.Listener successListener(final ApiClient.ApiCallback callback) {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Logger.t("record").d(response);
                    if (response.getBoolean("success")) {
                        // The callback may be null, in which case the response is only logged.
                        if (callback != null) {

                            callback.onSuccess(response);

                        }
                    } else {
                        if (callback != null) {
                            String sErrorTips = response.getString("msg");
                            callback.onFailure(sErrorTips);
                        }
                    }
                } catch (JSONException e) {
                    // If success or msg is missing or of the wrong type, the JSONException is
                    // printed and the callback gets neither call.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 调用录像系统结束录像
     */
    public static void sendRecordEnd(String confRoomId, final ApiClient.ApiCallback callback){
        MyApplication app = MyApplication.getInstance();
        String userId = app.getUserInfo().getEmail();
        // Same URL shape as the start call: the room id, then the user's email.
        String url = String.format(app.buildPortalUrl(R.string.api_record_end), confRoomId, userId);
        AppUtils.prepareRequest();
        // Unlike the start call, the URL is logged through android.util.Log rather than Logger.
        Log.d("apiEndRecord url ",url);
        final JsonObjectRequest request = new JsonObjectRequest(
                1, // POST
                url,
                (JSONObject) null,
                successListener(callback),
                errorListener(callback)
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag((Object) "recordEndRequest");
    }

    /**
     * 调用录像系统录像上传
     */
    public static void sendRecordTransfer(TransferTask transferTask, final ApiClient.ApiCallback callback){
        MyApplication app = MyApplication.getInstance();
        String userId = app.getUserInfo().getEmail();
        // The task's file type fills the first placeholder and the user's email the second; no
        // other task field is sent.
        String url = String.format(app.buildPortalUrl(R.string.api_record_transfer), transferTask.getFileType(), userId);
        AppUtils.prepareRequest();
        Log.d("apiRecordTransfer url ",url);
        final JsonObjectRequest request = new JsonObjectRequest(
                1, // POST
                url,
                (JSONObject) null,
                successListener(callback),
                errorListener(callback)
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // Same 30 s timeout with one retry as the other calls.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag((Object) "recordTransferRequest");
    }
    /**
     * 调用录像系统录像试传
     */
    public static void sendRecordSample(final ApiClient.ApiCallback callback){
        MyApplication app = MyApplication.getInstance();
        String userId = app.getUserInfo().getEmail();
        // Only the user's email fills this template.
        String url = String.format(app.buildPortalUrl(R.string.api_record_sample), userId);
        AppUtils.prepareRequest();
        Log.d("apiRecordSample url ",url);
        // Method 0 is GET; as in the start call, the response goes straight to onSuccess without a
        // success check.
        final JsonObjectRequest request = new JsonObjectRequest(
                0, // GET
                url,
                (JSONObject) null,
                new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsObj) {

                Logger.t("record").d(jsObj);
                if(callback != null){
                    callback.onSuccess(jsObj);
                }

            }
        },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Logger.t("record").d(volleyError);
                String errorMessage = "";
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        errorMessage = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag((Object) "recordSampleRequest");
    }

    /**
     * 上传服务结果通知
     */
    public static void sendTransferResult(TransferTask transferTask, final ApiClient.ApiCallback callback){
        MyApplication app = MyApplication.getInstance();
        String userId = app.getUserInfo().getEmail();
        // Same URL shape as sendRecordTransfer, with the file type and then the email, but built
        // from its own template.
        String url = String.format(app.buildPortalUrl(R.string.api_transfer_result), transferTask.getFileType(), userId);
        AppUtils.prepareRequest();
        Log.d("apiTransferRequest url ",url);
        final JsonObjectRequest request = new JsonObjectRequest(
                1, // POST
                url,
                (JSONObject) null,
                successListener(callback),
                errorListener(callback)
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0f));
        // Tagged separately from the transfer request, so each kind can be cancelled on its own.
        app.getRequestQueue().add(request).setTag((Object) "transferRequest");
    }
}
