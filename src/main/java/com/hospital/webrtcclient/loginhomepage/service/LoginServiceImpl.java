/*
 * Sends the login screen's POST requests with Volley through the application's shared request
 * queue: one asks for a phone verification code, the other logs in. Each request fills its form
 * fields in getParams and routes the response and errors to the given ApiClient callback. Each is
 * also tagged in the queue. AppUtils.prepareRequest is called before each request is built.
 */
package com.hospital.webrtcclient.loginhomepage.service;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class LoginServiceImpl implements LoginService {
    @Override
    public void requestPhoneCode(String phone, ApiClient.ApiCallback apiCallback) {
        // Final copy, so the anonymous request can read it in getParams.
        final String loginPhone = phone;
        MyApplication application = MyApplication.getInstance();
        final String urlString = String.format(application.buildPortalUrl(R.string.api_get_phonecode));
        AppUtils.prepareRequest();
        Log.d("apiGetPhoneCode url ", urlString);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlString,  ApiClient.stringListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String > params = new HashMap<>();
                params.put("phone", loginPhone);
                return params;
            }
        };
        // 30 s timeout with one retry; Volley adds timeout times the 1.0 multiplier, so the retry
        // waits 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        application.getRequestQueue().add(stringRequest).setTag("getPhoneCodeRequest");

    }

    @Override
    public void login(final int loginType, final String name, final String password,
                      ApiClient.ApiCallback apiCallback){
        MyApplication application = MyApplication.getInstance();
        // loginType is a string resource id; it picks both the endpoint and the form fields below.
        String urlString = application.buildPortalUrl(loginType);
        Log.d("login url", urlString);
        AppUtils.prepareRequest();

        StringRequest stringRequest =new StringRequest(Request.Method.POST,
                urlString, ApiClient.stringListener(apiCallback), ApiClient.errorListener(apiCallback)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // An id that matches none of the cases sends an empty form.
                switch (loginType){
                    case R.string.api_login:
                        params.put("userName", name);
                        params.put("password", password);
                        break;
                    // For the code and salt forms, name carries the phone number and password
                    // carries the code or salt.
                    case R.string.api_login_by_phonecode:
                        params.put("phone", name);
                        params.put("code", password);
                        break;
                    case R.string.api_login_by_salt:
                        params.put("phone", name);
                        params.put("salt", password);
                        break;
                }

                // credentials are left out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                // Removing keys from the copy leaves the params that are actually sent untouched.
                loggedParams.remove("password");
                loggedParams.remove("code");
                loggedParams.remove("salt");
                Logger.t("login params").d(loggedParams);
                return params;
            }
        };
        // Caching is turned off, so a login response is neither stored nor served from Volley's
        // cache.
        stringRequest.setShouldCache(false);
        // 10 s timeout with one retry, whose timeout grows to 20 s under the 1.0 multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        application.getRequestQueue().add(stringRequest).setTag("loginRequest");
    }
}
