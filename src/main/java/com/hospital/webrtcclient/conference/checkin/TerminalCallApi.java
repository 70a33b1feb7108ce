/*
 * Posts the caller's JSON to a portal URL holding the signed-in user's mobile value, logging the
 * URL and body before sending, and passes the reply or failure to the callback.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TerminalCallApi {
    public static void callTerminal(JSONObject postJson, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        String url = String.format(application.buildPortalUrl(R.string.api_call_terminal), userName);
        Logger.t("apiCallTerminal").d(url);
        Logger.t("apiCallTerminal").d(postJson);
        AppUtils.prepareRequest();
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.POST, url, postJson, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                headers.put("jsessionid", token);
                return headers;
            }
        };
        // Caching is off. With one retry, the first attempt waits 30 seconds and the retry waits
        // 60, so a request that times out is posted again.
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiCallTerminal");
    }
}
