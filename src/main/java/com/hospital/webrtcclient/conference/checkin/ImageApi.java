/*
 * Uploads local images as one multipart/form-data POST and deletes uploaded images by id, both
 * through the app's Volley queue. uploadHeadImages builds the whole multipart body in getBody,
 * with one part per image under the field name "files". It reads the JSON reply itself and turns a
 * false "success" flag into a failure carrying the server's "msg". deleteImages sends the ids as a
 * form parameter through ApiClient's standard listeners. Both methods read the session value from
 * getUserInfo().getMobile() for the URL and a header.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.myhomepage.UploadImage;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageApi {
    /**
     * The same boundary is used in the content-type header, in getBodyContentType(), and in every body part. All of
     * these must stay identical or the server cannot split the parts.
     */
    private static String BOUNDARY = "----WebKitFormBoundary" + "7MA4YWxkTrZu0gW";
    /**
     * imageList may be null or empty, and then no multipart parts are written. callback may be
     * null, and every branch checks it before calling.
     */
    public static void uploadHeadImages(final ArrayList<LocalMedia> imageList, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_upload_img), app.getUserInfo().getMobile());
        AppUtils.prepareRequest();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(1, url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("apiUploadHead response", response);
                try {
                    JSONObject json = new JSONObject(response);
                    // The callback succeeds only when "success" is true. If the response is not
                    // valid JSON, the exception is logged and the failure callback gets the raw text.
                    if(json.getBoolean("success")) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }else {
                        if (callback != null) {
                            // If "msg" is missing, getString throws, and the catch below reports
                            // the raw response instead.
                            callback.onFailure(json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the error has no network response, as on a timeout, the failure callback
                // receives an empty string. A body that cannot be decoded as UTF-8 also leaves it
                // empty.
                String revText = "";
                com.android.volley.NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        revText = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("apiUploadHead Error.Response", revText);
                if (callback != null) {
                    callback.onFailure(revText);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // This boundary must match the one in the body built by getBody().
                headers.put("content-type", "multipart/form-data; boundary=" + BOUNDARY);
                headers.put("cache-control", "no-cache");
                // The session value goes both into the URL and into this JSESSIONID header.
                headers.put("JSESSIONID", MyApplication.getInstance().getUserInfo().getMobile());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + BOUNDARY;
            }

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                // Falling back to the base body keeps Volley's default behaviour for a request
                // that has no images.
                if(imageList == null || imageList.size() == 0){
                    return super.getBody();
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Each part is the boundary line, a Content-Disposition with field "files" and a
                // file name, a Content-Type line, a blank line, the JPEG bytes from toJpegBytes,
                // and a closing CRLF.
                for (int i = 0; i < imageList.size(); i++) {
                    LocalMedia image = imageList.get(i);
                    // The file name comes from the current time to the second, so images handled
                    // within the same second get identical names such as IMG_<same stamp>.jpg.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    String validTime = str;
                    UploadImage uploadImage = new UploadImage("image/jpeg", "files", "IMG_"+validTime+".jpg", image.getCompressPath());
                    StringBuffer sb = new StringBuffer();
                    sb.append("--" + BOUNDARY).append("\r\n")
                            .append("Content-Disposition: form-data;").append(" name=\"").append("files").append("\"")
                            .append("; filename=\"").append(uploadImage.getFileName()).append("\"").append("\r\n")
                            .append("Content-Type: ").append(uploadImage.getFieldName()).append("\r\n").append("\r\n");
                    try {
                        byteArrayOutputStream.write(sb.toString().getBytes("utf-8"));
                        byteArrayOutputStream.write(uploadImage.toJpegBytes());
                        byteArrayOutputStream.write("\r\n".getBytes("utf-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 写分割符结束标记
                String endTag = "--" + BOUNDARY + "--" + "\r\n";
                // The trailing "--" after the boundary tells the server that no further parts
                // follow.
                try {
                    byteArrayOutputStream.write(endTag.toString().getBytes("utf-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return byteArrayOutputStream.toByteArray();
            }
        };
        // 200 s timeout and no retries, so an upload is attempted exactly once.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(200000, 0, 1));
        app.getRequestQueue().add(stringRequest).setTag("apiUploadHead");
    }

    /**
     * pids must not be null: only JSONException is caught, so a null list throws out of this
     * method before any request is queued.
     */
    public static void deleteImages(ArrayList<String> pids, ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(R.string.api_delete_img), sessionId);
        JSONObject jsonObject = new JSONObject();
        StringBuffer sPids = new StringBuffer();
        try {
            // Each id is followed by a semicolon, so ["a","b"] becomes "a;b;", and an empty list
            // gives an empty string.
            for (int i=0;i<pids.size();i++){
                sPids.append(pids.get(i)+";");
            }
            jsonObject.put("pids", sPids.toString());
            Log.d("liveactivity", "apiDeleteImg json  "+jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String finalSPids = sPids.toString();
        com.android.volley.toolbox.StringRequest jsonObjectRequest = new com.android.volley.toolbox.StringRequest(1, url,
                ApiClient.stringListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pids",finalSPids);
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiDeleteImg");
    }
}
