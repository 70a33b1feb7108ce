/*
 * Sends a GET for a terminal account, putting the account and the signed-in user's mobile value
 * into the URL and the mobile value into a token header. The account is also put into a JSON
 * object that is logged and attached to the request. The reply or failure goes to the caller's
 * callback.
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

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalAccountApi {
    public static void getTerminalAccount(String account, ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        // Slots are filled in order: the account, then the mobile value.
        String url = String.format(application.buildPortalUrl(R.string.api_get_terminal_account), account, token);
        Logger.t("apiGetTerminalAccount").d(url);
        AppUtils.prepareRequest();
        JSONObject jsonObject = new JSONObject();
        // If put throws, the stack trace is printed and the object is sent without the account
        // key.
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Logger.t("apiGetTerminalAccount").d(jsonObject);
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url, jsonObject
                , ApiClient.jsonListener(apiCallback)
                , ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        getRequest.setShouldCache(false);
        // One retry: 30 seconds for the first attempt and 60 for the retry, since multiplier 1.0
        // adds the full timeout once.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiGetTerminalAccount");
    }

}
