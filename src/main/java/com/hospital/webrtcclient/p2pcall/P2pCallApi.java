/*
 * Sends a P2pCallRecord as a JSON POST to a portal URL built from the user's mobile number, using
 * the app's Volley queue. A reply with success set to true goes to onSuccess. A reply with success
 * set to false goes to onFailure with its msg. An HTTP error goes to onFailure with the response
 * body as text.
 */
package com.hospital.webrtcclient.p2pcall;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pCallApi {
    private static String TAG = "p2pCallApi";


	/**
	 * The body is decoded as UTF-8. It stays an empty string when there is no network response,
	 * for example on a timeout.
	 */
	private static Response.ErrorListener createErrorListener(final ApiClient.ApiCallback callback) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String messageBody = "";
				NetworkResponse response = error.networkResponse;
				if (response != null && response.data != null) {
					try {
						messageBody = new String(response.data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				Logger.t(TAG).d(messageBody);

				if (callback != null) {
					callback.onFailure(messageBody);
				}

			}
		};
	}

	/**
	 * If the reply lacks success or msg, the JSONException is only printed, and the callback
	 * receives neither call.
	 */
	private static Response.Listener<JSONObject> createJsonListener(final ApiClient.ApiCallback callback) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Logger.t(TAG).d(response.toString());
					boolean success = response.getBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess(response);
						}
					} else {
						if (callback != null) {
							String error = response.getString("msg");
							callback.onFailure(error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public static void saveRecord(P2pCallRecord record, final ApiClient.ApiCallback callback) {

        MyApplication appCtx=MyApplication.getInstance();

        final String confCode=appCtx.getUserInfo().getMobile();
		// The string resource is used as a format pattern, and the user's mobile fills its
		// placeholder.
		String url =String.format(appCtx.buildPortalUrl(R.string.api_p2p_save),confCode);

        AppUtils.prepareRequest();
        Logger.t("apiP2PCallSve url ").d(url);
        JSONObject jsonObject=new JSONObject();

        try {
            // Only these five fields are sent; the record's other fields are not included.
            jsonObject.put("callType",record.getCallType());
            jsonObject.put("callTime",record.getCallTime());
            jsonObject.put("callResult",record.getCallResult());
            jsonObject.put("telphone",record.getTelphone());
            jsonObject.put("name",record.getName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.t("apiP2PCallSve json").d(jsonObject.toString());

        JsonObjectRequest theRequest = new JsonObjectRequest(
				Request.Method.POST,
				url,
				jsonObject,
				createJsonListener(callback),
				createErrorListener(callback)) {

			@Override
			public Map<String, String> getHeaders() {

				HashMap<String, String> headers = new HashMap<>();
				headers.put("Charset", "utf-8");
				headers.put("Accept-Charset", "utf-8");
				headers.put("Content-Type", "application/json; charset=UTF-8");

				return headers;
			}
		};
		// The first timeout is 30000 ms with 1 retry. The backoff multiplier of 1.0 makes the
		// retry's timeout 30000 + 30000 * 1.0 = 60000 ms.
		theRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		// The tag lets the request be cancelled through the queue's cancelAll(tag).
		appCtx.getRequestQueue().add(theRequest).setTag("p2PCallSveRequest");
	}
}
