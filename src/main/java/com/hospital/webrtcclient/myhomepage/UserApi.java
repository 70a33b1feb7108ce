/*
 * Wraps the portal's user endpoints as Volley requests on the application's shared queue:
 * current-user info, profile edits, feedback, personal meeting room edits, validation codes and a
 * WeChat QR code. Each method formats a portal URL with the user's mobile number, calls
 * AppUtils.prepareRequest, attaches a JSON or form body, sets a 30 s timeout with one retry and
 * tags the request. Results reach the caller's ApiCallback, either through local listeners or
 * through ApiClient's shared listeners. cancelRequests cancels by the same tag strings, so a tag
 * renamed in one place must be renamed in the other.
 */
package com.hospital.webrtcclient.myhomepage;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Cancels every request this class queues. Each string must match the setTag value in its
     * method exactly, including case, as in "changeuserInfoRequest".
     */
    public static void cancelRequests() {
        final MyApplication instance = MyApplication.getInstance();
        instance.getRequestQueue().cancelAll("getCurrUserInfoRequest");
        instance.getRequestQueue().cancelAll("changeVMRRequest");
        instance.getRequestQueue().cancelAll("feedbackRequest");
        instance.getRequestQueue().cancelAll("changeuserInfoRequest");
        instance.getRequestQueue().cancelAll("updateNotificationRequest");
        instance.getRequestQueue().cancelAll("getWechatQRCodeRequest");
        instance.getRequestQueue().cancelAll("getValidateRequest");
        instance.getRequestQueue().cancelAll("verifyValidateRequest");
    }
    
    public static void getCurrentUserInfo(final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();

        final String strSessionId = instance.getUserInfo().getMobile();
        // The mobile number is the value placed into the URL's format slot.
        String strUrl = String.format(instance.buildPortalUrl(R.string.api_curuserinfo), strSessionId);
        AppUtils.prepareRequest();

        Log.d("apiGetCurrUserInfo url ", strUrl);
        Listener<JSONObject> jsonRespListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiGetCurrUserInfo response ", response.toString());
                try {
                    // On success the callback receives the "data" JSONObject itself, not a string;
                    // on failure it receives the "msg" string.
                    if (response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("data");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    // If the reply lacks "success", "data" or "msg", the exception is printed and
                    // neither callback method runs.
                    e.printStackTrace();
                }
            }
        };
        String requestBody = null;
        // The null body makes this GET carry no payload.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, strUrl, requestBody, jsonRespListener, ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These three headers replace Volley's default empty header map.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // 30 s timeout with one retry. With backoff multiplier 1, Volley adds the current timeout
        // to itself before retrying, so the second attempt waits 60 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        // add returns the same request, so the tag lands on the queued request that cancelRequests
        // targets.
        instance.getRequestQueue().add(jsonObjectRequest).setTag("getCurrUserInfoRequest");
    }
    
    public static void changeUserInfo(ContactEditForm contactEditForm, int type, final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();

        final String strSessionId = instance.getUserInfo().getMobile();
        String strUrl = String.format(instance.buildPortalUrl(R.string.api_change_user_info), strSessionId);
        AppUtils.prepareRequest();

        Log.d("apiChangeUserInfo url ", strUrl);
        Listener<JSONObject> jsonRespListener = ApiClient.jsonListener(callback);

        JSONObject jsonBody = new JSONObject();

        // type selects which user field is sent
        switch (type) {
            // contactEditForm is read only for types 1–5, and any other type sends an empty
            // object. As coded, 1 sends getOfficePhone under "name", 2 sends getBirthday under
            // "phone", 3 sends getAddress under "email", and 4 sends getGender under
            // "displayName".
            case 1:
                try {
                    jsonBody.put("name", contactEditForm.getOfficePhone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    jsonBody.put("phone", contactEditForm.getBirthday());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    jsonBody.put("email", contactEditForm.getAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    jsonBody.put("displayName", contactEditForm.getGender());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    // The three flags map in order: isCanCall to emailNotice, isCanVideo to
                    // smsNotice, and isCanMessage to wechatNotice.
                    jsonBody.put("emailNotice", contactEditForm.isCanCall());
                    jsonBody.put("smsNotice", contactEditForm.isCanVideo());
                    jsonBody.put("wechatNotice", contactEditForm.isCanMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

        // Logs the body through the Logger library under its own tag.
        Logger.t("apiChangeUserInfo").d(jsonBody);

        // Reply handling comes from ApiClient.jsonListener and errors from
        // ApiClient.errorListener, both wired to the same caller callback.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, strUrl, jsonBody, jsonRespListener, ApiClient.errorListener(callback)) {
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(jsonObjectRequest).setTag("changeuserInfoRequest");
    }
    
    public static void sendFeedback(ContactEditForm contactEditForm, String strTitle, String strFeedback, final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();
        final String strSessionId = instance.getUserInfo().getMobile();
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_feedback), strSessionId);
        AppUtils.prepareRequest();
        Log.d("apiapiFeedback url ", strUrl);
        Listener<JSONObject> jsonRespListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiapiFeedback response ", response.toString());
                try {
                    // Both outcomes report the reply's "msg". A reply missing either key prints
                    // the exception and calls nothing.
                    if (response.getBoolean("success")) {
                        String msg = response.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject jsonBody = new JSONObject();
        try {
            // As coded, "email" comes from the form's getAddress and "userId" from its getEmail,
            // while "source" is the fixed string "CloudMeeting".
            jsonBody.put("title", strTitle);
            jsonBody.put("content", strFeedback);
            jsonBody.put("email", contactEditForm.getAddress());
            jsonBody.put("source", "CloudMeeting");
            jsonBody.put("userId", contactEditForm.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, strUrl, jsonBody, jsonRespListener, ApiClient.errorListener(callback)) {
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(jsonObjectRequest).setTag("feedbackRequest");
    }

    public static void changePersonalVmrInfo(PersonalVmrInfo personalVmrInfo, boolean bName, final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();
        final String strSessionId = instance.getUserInfo().getMobile();
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_change_vmr_info), strSessionId);
        AppUtils.prepareRequest();
        Log.d("apiChangePersonalVMRInfo url ", strUrl);
        Listener<JSONObject> jsonRespListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("apiChangePersonalVMRInfo response ", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        String msg = response.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = response.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject jsonBody = new JSONObject();
        try {
            // bName chooses between sending the room name and sending both PINs; "number" is added
            // in either case.
            if (bName) {
                jsonBody.put("name", personalVmrInfo.getName());
            } else {
                jsonBody.put("pin", personalVmrInfo.getPin());
                jsonBody.put("guestPin", personalVmrInfo.getGuestPin());
            }
            jsonBody.put("number", personalVmrInfo.getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as PUT, while every other write in this class uses POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.PUT, strUrl, jsonBody, jsonRespListener, ApiClient.errorListener(callback)) {
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(jsonObjectRequest).setTag("changeVMRRequest");

    }

    public static void getValidateCode(final String strValue, final int type, final ApiCallback callback)
    {
        final MyApplication instance = MyApplication.getInstance();
        final String strSessionId = instance.getUserInfo().getMobile();
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_get_validate), strSessionId);
        AppUtils.prepareRequest();
        Log.d("apiGetValidate url ", strUrl);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("number", strValue);
            jsonBody.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The StringRequest body is form-encoded from getParams, so number and type travel as form
        // fields. type goes as its decimal text, e.g. 2 becomes "2".
        StringRequest stringRequest = new StringRequest(Method.POST, strUrl, ApiClient.stringListener(callback), ApiClient.errorListener(callback)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("number", strValue);
                headers.put("type", String.valueOf(type));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(stringRequest).setTag("getValidateRequest");
    }

    public static void getWechatQrCode(final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();
        final String strSessionId = instance.getUserInfo().getMobile();
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_wechat_qrcode), strSessionId);

        AppUtils.prepareRequest();
        Log.d("apiGetWechatQRCode url ", strUrl);

        // Casting null to JSONObject selects the JSONObject-body constructor, since a bare null
        // would match the String-body overload as well. The reply JSON goes straight to
        // ApiClient.jsonListener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, strUrl, (JSONObject) null, ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {};
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(jsonObjectRequest).setTag("getWechatQRCodeRequest");

    }

    public static void verifyValidateCode(final String strValue, final int type, final ApiCallback callback) {
        final MyApplication instance = MyApplication.getInstance();
        final String strSessionId = instance.getUserInfo().getMobile();
        final String strUrl = String.format(instance.buildPortalUrl(R.string.api_verify_validate), strSessionId);
        AppUtils.prepareRequest();
        Log.d("apiGetValidate url ", strUrl);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("code", strValue);
            jsonBody.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same form-field scheme as getValidateCode, except the entered value goes under
        // "code". ApiClient's string and error listeners report the outcome to the callback.
        StringRequest stringRequest = new StringRequest(Method.POST, strUrl, ApiClient.stringListener(callback), ApiClient.errorListener(callback)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("code", strValue);
                headers.put("type", String.valueOf(type));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        instance.getRequestQueue().add(stringRequest).setTag("verifyValidateRequest");
    }
}
