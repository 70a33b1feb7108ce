/*
 * Sends one image to the portal's head-image endpoint as a hand-built multipart/form-data POST on
 * the app's shared Volley queue, and lets a pending upload be cancelled. uploadHeadImage fills the
 * URL with the user's mobile number and overrides the request's headers, content type and body so
 * the image bytes travel between boundary lines. It then routes the server's JSON reply, or a
 * network error, into the caller's ApiCallback. Uploads carry the tag "apiUploadHead", which is
 * the tag cancelUpload cancels by.
 */
package com.hospital.webrtcclient.myhomepage;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadImageUploader {

    /**
     * The same boundary value must appear in both content-type declarations and in every delimiter
     * line of the body, or the server cannot split the parts.
     */
    private static String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW"; //数据分隔符  

    public static void cancelUpload() {
        // Cancels every queued or in-flight request tagged "apiUploadHead"; Volley delivers no
        // response for a cancelled request, so its callback is not called.
        MyApplication.getInstance().getRequestQueue().cancelAll("apiUploadHead");
    }

    public static void uploadHeadImage(final UploadImage img, final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();
        // The mobile number is read once, when the upload starts, and fills the formatted slot of
        // the endpoint URL.
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_upload_headimg), instance.getUserInfo().getMobile());

        AppUtils.prepareRequest();

        // Closing delimiter, built as "--" + boundary + "--\r\n"; it marks the end of the last
        // part.
        final String endline = "--" + boundary + "--\r\n";//数据结束标志  

        StringRequest stringRequest = new StringRequest(Method.POST, strUrl,
                              new Listener<String>() {
                                  @Override
                                  public void onResponse(String response) {
                                      Log.d("apiUploadHead response", response);
                                      try {
                                          // The reply is expected as JSON with a boolean "success"
                                          // and a string "msg"; in both outcomes msg goes to the
                                          // callback.
                                          JSONObject jsonObject = new JSONObject(response);
                                          if (jsonObject.getBoolean("success")) {
                                              if (callback != null) {
                                                  String msg = jsonObject.getString("msg");
                                                  callback.onSuccess(msg);
                                              }
                                          } else {
                                              if (callback != null) {
                                                  String msg = jsonObject.getString("msg");
                                                  callback.onFailure(msg);
                                              }
                                          }
                                      } catch (JSONException e) {
                                          // A reply that is not JSON, or that lacks either key, is
                                          // passed raw to onFailure.
                                          e.printStackTrace();
                                          if (callback != null) {
                                              callback.onFailure(response);
                                          }
                                      }
                                  }
                              }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse networkResponse = error.networkResponse;
                    // Stays "" when the error carries no HTTP response (for example a timeout or
                    // no connection), so onFailure then receives an empty string.
                    String errMsg = "";
                    if (networkResponse != null && networkResponse.data != null) {
                        try {
                            errMsg = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("apiUploadHead Error.Response", errMsg);

                    if (callback != null) {
                        callback.onFailure(errMsg);
                    }

                }
            }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The boundary here matches getBodyContentType and the delimiters written in
                // getBody.
                params.put("content-type", "multipart/form-data; boundary=" + boundary);
                params.put("cache-control", "no-cache");
                // The user's mobile number is also sent as a header named JSESSIONID.
                params.put("JSESSIONID", MyApplication.getInstance().getUserInfo().getMobile());
                return params;

            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (img == null) {
                    // With no image, Volley's default body comes from getParams, which
                    // StringRequest leaves empty, so no body is sent.
                    return super.getBody();
                }

                // multipart body: part header, image bytes, closing boundary
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StringBuffer sbSend = new StringBuffer();
                // Part header, built in this order: a boundary line, a Content-Disposition naming
                // the field by img.getType() and the file by img.getFileName(), a Content-Type
                // line taken from img.getFieldName(), then a blank line before the data.
                sbSend.append("--" + boundary) //数据分隔符  
                        .append("\r\n")
                        .append("Content-Disposition: form-data;").append(" name=\"").append(img.getType()).append("\"").append(
                                "; filename=\"").append(img.getFileName()).append("\"").append("\r\n")
                        .append("Content-Type:" + img.getFieldName()).append("\r\n")
                        .append("\r\n");
                try {
                    // Write order matters: part header, then JPEG bytes, then the CRLF that ends
                    // the part. An IOException is printed, and the bytes written so far are still
                    // returned.
                    out.write(sbSend.toString().getBytes("utf-8"));
                    out.write(img.toJpegBytes());
                    out.write("\r\n".getBytes("utf-8"));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                sbSend = new StringBuffer();
                sbSend.append(endline); //数据流结束标志  
                try {
                    out.write(sbSend.toString().getBytes("utf-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The whole body, image bytes included, is written to the verbose log as text.
                Log.v("devlog", "=====formImage====\n" + out.toString());

                byte[] imgContent = out.toByteArray();
                return imgContent;
            }

        };
        // 200 s timeout with zero retries, so a slow upload can run long but is never re-sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(200 * 1000, 0, 1f));
        // add returns the queued request itself, so the tag lands on the request that cancelUpload
        // matches.
        instance.getRequestQueue().add(stringRequest).setTag("apiUploadHead");

    }
}
