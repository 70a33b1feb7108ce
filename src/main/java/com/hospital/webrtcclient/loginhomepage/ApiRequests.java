/*
 * Builds and sends the account-related HTTP calls (login, logout, token refresh, registration,
 * verification codes, password reset and change, email binding, phone checks) with Volley,
 * reporting each result through an ApiClient.ApiCallback. Each public method takes a URL template
 * from a string resource via MyApplication.buildPortalUrl and fills it with String.format. It
 * calls AppUtils.prepareRequest, builds a request with its listeners, headers and retry policy,
 * and adds it to the application's shared request queue under a fixed tag. The listeners read the
 * server's JSON fields "success", "msg" and sometimes "data", then call onSuccess or onFailure;
 * those defined here skip the call when callback is null. cancelAllRequests later cancels queued
 * work by those same tags.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * Read once, when the class is first loaded, so MyApplication.getInstance() must already
     * return the running application by then; only login's listeners use it, to fetch the
     * localized request-error prefix.
     */
    private static Context appContext = MyApplication.getInstance();

    /**
     * Cancels every queued or running request carrying one of these tags; Volley delivers nothing
     * to either listener of a cancelled request, so no callback fires for it afterwards.
     */
    public static void cancelAllRequests() {
        // Volley compares tags by reference, which works here because the same string literals
        // used with setTag in this class are interned to the same String objects.
        MyApplication.getInstance().getRequestQueue().cancelAll("loginRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("refreshTokenRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("getValidateRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("confirmValidateRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("resetPwdRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("changePwdRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("logoutRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("registerRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("bindEmailRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("verifyMobileRequest");
        MyApplication.getInstance().getRequestQueue().cancelAll("apiValidatePhone");
    }
    //登出接口调用
    public static void logout(final ApiClient.ApiCallback callback) {
        // Logs the current user out; both success and failure hand the caller the server's "msg"
        // string, and network errors hand over the raw error body.
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_logout;
        // The resource string is used as a format pattern whose placeholder takes the signed-in
        // user's mobile number, so getUserInfo() must not be null when this runs.
        String url = String.format(myApp.buildPortalUrl(resId), myApp.getUserInfo().getMobile());

        //show loading
        AppUtils.prepareRequest();
        //GET request
        final JSONObject jsonParams = null;
        // A body of {"success":true,"msg":"x"} calls onSuccess("x"); with "success":false the same
        // "msg" field goes to onFailure instead.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("apiLogout response ", jsonObject.toString());
                try {
                    JSONObject obj = new JSONObject(jsonObject.toString());
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        String resJSessionId = obj.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(resJSessionId);
                        }
                    } else {
                        if (callback != null) {
                            String msg = obj.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stays "" when Volley got no HTTP response at all (timeout, no connection), so
                // onFailure then receives an empty string; otherwise the response bytes are
                // decoded as UTF-8.
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("apiLogout Error.Response", body);
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };

        // GET with no request body; Volley parses the reply into a JSONObject before onResponse
        // runs.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonParams, responseListener, errorListener);

        // 30000 ms timeout, one retry, multiplier 1.0: Volley adds timeout × multiplier before
        // retrying, so the second attempt waits 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("logoutRequest");
    }
    //刷新httptoken调用
    public static void refreshToken(String token, final ApiClient.ApiCallback callback) {
        // The token goes into the URL itself; a successful reply yields the session id found at
        // data.JSESSIONID.
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_refreshtoken;
        String url = String.format(myApp.buildPortalUrl(resId), token);

        //show loading
        AppUtils.prepareRequest();
        //GET request
        final JSONObject jsonParams = null;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("apiRefreshToken Response", jsonObject.toString());
                try {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Requires a "data" object holding "JSESSIONID"; if either is absent, the
                        // catch below reports the JSONException message to onFailure.
                        JSONObject objMsg = jsonObject.getJSONObject("data");
                        String resJSessionId = objMsg.getString("JSESSIONID");
                        if (callback != null) {
                            callback.onSuccess(resJSessionId);
                        }
                    } else {
                        if (callback != null) {
                            String msg = jsonObject.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    String msg = e.getMessage();
                    if (callback != null) {
                        callback.onFailure(msg);
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("apiRefreshToken Error.Response", body);
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        }) {
            // Sends only a no-cache header; together with setShouldCache(false) below, neither
            // Volley's disk cache nor an intermediate HTTP cache should answer this request.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("cache-control","no-cache");
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        // 10000 ms first attempt and one retry, which Volley gives 20000 ms (10000 + 10000 × 1.0).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("refreshTokenRequest");
    }
    //登陆接口
    public static void login(final String account, final String password, final ApiClient.ApiCallback callback) {
        // Posts the account and password as form fields; unlike the other calls, a parsed reply
        // goes to onSuccess whole, even when its "success" field is false, so the caller must
        // inspect it.
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_login;
        // Formatted with no arguments, so the URL pattern must contain no specifier that needs
        // one, or String.format throws MissingFormatArgumentException.
        String url = String.format(myApp.buildPortalUrl(resId));

        Log.d("login url", url);
        //show loading
        AppUtils.prepareRequest();
        //POST request
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("apiLogin response ", response);
                JSONObject obj = null;
                try {
                    // Only unparseable text leads to onFailure; any valid JSON object is treated
                    // as success here.
                    obj = new JSONObject(response);
                    if (callback != null) {
                        callback.onSuccess(obj);
                    }
                } catch (JSONException e) {
                    if (callback != null) {

                        // The failure text is the localized request-error string followed directly
                        // by the parser's message, with no separator.
                        callback.onFailure(appContext.getResources().getString(R.string.str_request_error)+e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                // Volley's own error message is preferred; the status-code branch runs only when
                // that message is null and a response with data exists.
                if (error.getMessage() != null) {
                    body = error.getMessage();
                } else
                if (networkResponse != null && networkResponse.data != null) {
                    body = networkResponse.statusCode + error.getMessage();
                }
                Log.d("apiLogin Error.Response", body);
                if (callback != null) {

                    // Network failures get the same localized prefix as parse failures, so the
                    // caller sees one message format for both.
                    callback.onFailure(appContext.getResources().getString(R.string.str_request_error)+body);
                }
            }
        };

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST,
                url, responseListener, errorListener) {
            // StringRequest sends this map form-encoded as the POST body; the map is rebuilt and
            // logged on each call.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("userName", account);
                params.put("password", password);

                // log the parameters without the password
                Map<String, String> logParams = new HashMap<>(params);
                // The logged copy drops only "password"; "userName" still reaches the log.
                logParams.remove("password");
                Logger.t("login params").d(logParams);
                return params;
            }
        };
        // Caching is off and the timeout is 10000 ms, doubling to 20000 ms on the single retry.
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("loginRequest");
    }

    /**
     * Resets the password using a verification code; the "phone" argument may hold a phone number
     * or an email address, and CommonUtils decides which.
     */
    public static void resetPassword(final String phone,final String checkCode,
                                     final String password,final ApiClient.ApiCallback callback) {
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_resetpassword;
        // Formatted with no arguments, so the pattern must contain no specifier that needs one.
        String url =String.format(myApp.buildPortalUrl(resId));

        //show loading
        AppUtils.prepareRequest();
        //POST request
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("apiResetPassword response ", jsonObject.toString());

                try {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String msg = jsonObject.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = jsonObject.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("apiResetPassword Error.Response", body);
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };

        JSONObject params = new JSONObject();
        try {
            int loginType =  CommonUtils.getAccountType(phone);
            // getAccountType 1 sends {"phone":p}, 2 sends {"email":p}; any other value adds
            // neither key, so only checkCode and password are sent.
            switch (loginType){
                case 1:
                    params.put("phone",phone);
                    break;
                case 2:
                    params.put("email",phone);
                    break;
            }
            params.put("checkCode",checkCode);
            params.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, params, responseListener, errorListener){
            // Declares a UTF-8 JSON body and asks for a UTF-8 reply; the map replaces Volley's
            // default (empty) header set.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("Charset","utf-8");
                headers.put("Accept-Charset","utf-8");
                headers.put("Content-Type","application/json; charset=UTF-8");
                return headers;
            }
        };

        // 30000 ms timeout with one retry at 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("resetPwdRequest");
    }

    /**
     * Asks the server to send a verification code to the phone number or email, which fills the
     * URL placeholder; the response is parsed here from raw text.
     */
    public static void getValidateCode(String phoneNumberOrEmail, final ApiClient.ApiCallback callback) {
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_getvalidate;
        String url = String.format(myApp.buildPortalUrl(resId), phoneNumberOrEmail);

        //show loading
        AppUtils.prepareRequest();
        Log.d("apiGetValidate url ", url);
        //GET request
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                Log.d("apiGetValidate response ", jsonObject);
                try {
                    // The "msg" field goes to onSuccess or onFailure depending on "success".
                    JSONObject obj = new JSONObject(jsonObject);
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        String resJSessionId = obj.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(resJSessionId);
                        }
                    } else {
                        if (callback != null) {
                            String msg = obj.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("apiGetValidate Error.Response", body);
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                url, responseListener, errorListener){
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("getValidateRequest");
    }
    //更改密码
    public static void changePassword(final String oldPassword,final String password,final ApiClient.ApiCallback callback) {
        // Changes the signed-in user's password; the user's mobile number fills the URL and old
        // and new passwords travel as a JSON body.
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_changepassword;
        String url =String.format(myApp.buildPortalUrl(resId),myApp.getUserInfo().getMobile());

        //show loading
        AppUtils.prepareRequest();
        //POST request
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("apiChangePassword response ", jsonObject.toString());

                try {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String msg = jsonObject.getString("msg");
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        if (callback != null) {
                            String msg = jsonObject.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.data != null) {
                        try {
                            body = new String(networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("apiChangePassword Error.Response", body);
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };

        // A JSONException is only printed, and the request is still sent with whatever keys were
        // added before it.
        JSONObject params = new JSONObject();
        try {
            params.put("oldPassword",oldPassword);
            params.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST with the JSON body and Volley's default headers, unlike resetPassword and register.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url , params, responseListener, errorListener){
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("changePwdRequest");
    }
    //注册调用
    public static void register(final String phone,final String password,final String code,
                                final ApiClient.ApiCallback callback){
        // Registers an account with phone, password and verification code; the shared
        // successListener and errorListener handle the reply.
        MyApplication myApp = MyApplication.getInstance();
        int resId = R.string.api_register;
        String url =String.format(myApp.buildPortalUrl(resId));
        AppUtils.prepareRequest();
        Logger.t("apiRegister").d(url);
        //调用参数
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("password", password);
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs a copy without the password, so the params object that is sent keeps it.
        Logger.t("apiRegister").d(withoutPassword(params));
        // successListener hands the whole reply object to onSuccess, so callers read any returned
        // fields themselves.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url , params, successListener(callback), errorListener(callback)){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("Charset","utf-8");
                headers.put("Accept-Charset","utf-8");
                headers.put("Accept","application/json");
                headers.put("Content-Type","application/json; charset=UTF-8");
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("registerRequest");
    }
    // copy of the request parameters without the password, for logging
    private static JSONObject withoutPassword(JSONObject params) {
        // Starts empty so that, if copying fails, the log still gets an object with nothing
        // sensitive in it.
        JSONObject logParams = new JSONObject();
        try {
            // Round-tripping through text gives an independent copy; removing "password" directly
            // from params would strip it from the request body.
            logParams = new JSONObject(params.toString());
            logParams.remove("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logParams;
    }
    /**
     * Shared by register, bindEmail and verifyMobile: sends the UTF-8 error body, or "" when there
     * is no response, to onFailure without logging.
     */
    private static Response.ErrorListener errorListener(final ApiClient.ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = "";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        body = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFailure(body);
                }
            }
        };
    }
    /**
     * Shared success handler: "success":true passes the whole JSON object to onSuccess, while
     * false passes only the "msg" string to onFailure.
     */
    private static Response.Listener<JSONObject> successListener(final ApiClient.ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    } else {
                        if (callback != null) {
                            String msg = jsonObject.getString("msg");
                            callback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    //验证手机号调用
    public static void validatePhone(final String phone,final ApiClient.ApiCallback callback){
        // Asks the server about a phone number during registration; the number fills the URL
        // placeholder, and ApiClient's listeners handle the reply.
        MyApplication myApp = MyApplication.getInstance();
        int resId = R.string.api_register_validate_phone;
        String url =String.format(myApp.buildPortalUrl(resId),phone);
        AppUtils.prepareRequest();
        Logger.t("apiValidatePhone").d(url);
        //调用参数
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.t("apiValidatePhone").d(params);
        // Volley does not write a body for GET requests, so the phone reaches the server through
        // the URL, not through params.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url , params, ApiClient.jsonListener(callback), ApiClient.errorListener(callback)){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("Charset","utf-8");
                headers.put("Accept-Charset","utf-8");
                headers.put("Accept","application/json");
                headers.put("Content-Type","application/json; charset=UTF-8");
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("apiValidatePhone");
    }
    //绑定邮箱调用
    public static void bindEmail(final String id,final String email,final String remarks,final ApiClient.ApiCallback callback){
        // Binds an email and remarks to the account identified by id, posting them as JSON.
        MyApplication myApp = MyApplication.getInstance();
        int resId = R.string.api_register_bindemail;
        String url =String.format(myApp.buildPortalUrl(resId));
        AppUtils.prepareRequest();
        Log.d("apiBindEmail url ", url);
        //调用参数
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            // An empty email leaves the key out entirely, so the server receives only id and
            // remarks.
            if(!CommonUtils.isEmpty(email)){
                params.put("email", email);
            }
            // JSONObject.put with a null value removes the key, so a null id or remarks is omitted
            // rather than sent as JSON null.
            params.put("remarks", remarks);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.t("apiBindEmail").d(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url , params, successListener(callback), errorListener(callback)){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("Charset","utf-8");
                headers.put("Accept-Charset","utf-8");
                headers.put("Accept","application/json");
                headers.put("Content-Type","application/json; charset=UTF-8");
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("bindEmailRequest");
    }
    //认证验证通知
    public static void verifyMobile(String phone, final ApiClient.ApiCallback callback) {
        // Requests a verification notice for a phone number placed in the URL; the (JSONObject)
        // null cast below selects the JSON-body constructor, and the GET sends no body.
        MyApplication myApp = MyApplication.getInstance();

        int resId = R.string.api_register_getvalidate;
        String url = String.format(myApp.buildPortalUrl(resId), phone);

        //show loading
        AppUtils.prepareRequest();
        Log.d("apiVerifyMobile url ", url);
        //GET request
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, successListener(callback), errorListener(callback)){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap();
                headers.put("Charset","utf-8");
                headers.put("Accept-Charset","utf-8");
                headers.put("Accept","application/json");
                headers.put("Content-Type","application/json; charset=UTF-8");
                return headers;
            }
        };
        // 30000 ms timeout, retried once at 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // Adding request to request queue
        myApp.getRequestQueue().add(jsonObjectRequest).setTag("verifyMobileRequest");
    }

}
