/*
 * Sends meeting-related HTTP requests to the portal through the application's shared Volley
 * request queue and hands each JSON reply to an ApiClient.ApiCallback. Each public method follows
 * the same path. It reads the current user's mobile value as a token and formats a portal URL from
 * a string resource. It then calls AppUtils.prepareRequest, builds a JsonObjectRequest wired to
 * the shared success and error listeners, sets a 30-second retry policy and enqueues the request
 * under a string tag. cancelAllRequests cancels only the tags it lists, so a request's tag must
 * appear there for that method to reach it.
 */
package com.hospital.webrtcclient.conference;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class ConferenceApi2 {

	/**
	 * Builds the listener that passes each parsed JSON reply unchanged to onSuccess. A null
	 * callback makes the reply be discarded, so callers may fire a request without listening for
	 * the result.
	 */
	private static Response.Listener<JSONObject> createSuccessListener(final ApiClient.ApiCallback callback) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onSuccess(response);
				}
			}
		};
	}

	/**
	 * The message passed to onFailure is the UTF-8 body of the error response. It stays empty when
	 * there is no response body, for example on a timeout or a lost connection.
	 */
	private static Response.ErrorListener createErrorListener(final ApiClient.ApiCallback callback) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Starts as an empty string so that onFailure never receives null, even when
				// decoding fails or no body arrived.
				String errorMessage = "";
				NetworkResponse response = error.networkResponse;

				if (response != null && response.data != null) {
					try {
						errorMessage = new String(response.data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// Couldn't properly decode data to string
						e.printStackTrace();
					}
				}

				Log.d("error",errorMessage)	;

				// As on the success path, a null callback means the failure is only logged.
				if (callback != null) {
					callback.onFailure(errorMessage);
				}
			}
		};
	}

	/**
	 * 取消所有会议相关请求
	 */
	public static void cancelAllRequests() {
		// Volley's cancelAll removes every queued or in-flight request whose tag equals the given
		// string and suppresses its response delivery, so the callbacks of cancelled calls never
		// run. Each string must match the setTag value exactly.
		MyApplication app = MyApplication.getInstance();
		app.getRequestQueue().cancelAll("apiGetHistoryMeetings");
		app.getRequestQueue().cancelAll("apiCreateMeeting");
		app.getRequestQueue().cancelAll("apiGetFreeVmr");
		app.getRequestQueue().cancelAll("apiCancelMeeting");
		app.getRequestQueue().cancelAll("apiEditMeeting");
		app.getRequestQueue().cancelAll("apiJoinMeeting");
		app.getRequestQueue().cancelAll("apiStartOrEndMeeting");
		app.getRequestQueue().cancelAll("apiQueryMeetList");
		app.getRequestQueue().cancelAll("apiQueryMeetByIdAndToken");
		app.getRequestQueue().cancelAll("apiExtendConfTime");
		app.getRequestQueue().cancelAll("apiReadMeeting");
		app.getRequestQueue().cancelAll("apiGetConferenceUuid");
		app.getRequestQueue().cancelAll("apiSwitchLock");
		app.getRequestQueue().cancelAll("apiQueryVideoListByFileKey");
		app.getRequestQueue().cancelAll("apiQueryRecordFile");
		app.getRequestQueue().cancelAll("queryConferenceRequest");
		app.getRequestQueue().cancelAll("apiSwitchSilenceState");
		app.getRequestQueue().cancelAll("commonModeRequest");
	}

	/**
	 * 创建会议
	 */
	public static void createMeeting(JSONObject jsonObject, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		// The user's mobile value serves as the token. Depending on the method, it goes into the
		// URL, into a "token" header, or both.
		final String token =  app.getUserInfo().getMobile();

		// buildPortalUrl yields a format string and the token fills its only placeholder. If the
		// resource held more placeholders than arguments, String.format would throw
		// MissingFormatArgumentException.
		String url = String.format(app.buildPortalUrl(R.string.api_createmeeting), token);

		AppUtils.prepareRequest();
		Log.d("apiCreateMeeting url", url);
		Log.d("apiCreateMeetingJson", jsonObject.toString());

		// The caller's JSON is posted as the body. This request does not override getHeaders, so
		// here the token travels only in the URL.
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
				createSuccessListener(callback), createErrorListener(callback));

		// Sets a 30000 ms timeout, zero retries and backoff 1, so a create is sent exactly once
		// and a slow server cannot receive a second copy from a retry.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		// add returns the same request, so the tag is attached right after the request joins the
		// queue. cancelAll matches against this tag.
		app.getRequestQueue().add(jsonRequest).setTag("apiCreateMeeting");
	}

	/**
	 * 读取会议信息
	 * @param meetingId
	 * @param callback
	 */
	public static void readMeeting(String meetingId, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		// meetingId fills the first placeholder and token the second, so the resource must list
		// them in that order.
		String url = String.format(app.buildPortalUrl(R.string.api_meeting_read), meetingId, token);

		AppUtils.prepareRequest();
		Log.d("apiReadMeeting url", url);
		Log.d("apiReadMeeting id", meetingId);

		// The cast to JSONObject selects the JsonObjectRequest constructor that takes a JSONObject
		// body over the one taking a String. A bare null would make the call ambiguous.
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, (JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Overriding getHeaders replaces Volley's default empty header map, so every
				// request sent from this object carries the token as a "token" header.
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiReadMeeting");
	}

	/**
	 * 查询会议列表
	 * @param page
	 * @param conferenceKey
	 * @param callback
	 */
	public static void queryMeetList(int page, String conferenceKey, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_queryMeetList), token);
		Log.i("searchUrl",url);

		// The paging body carries page, the search key and a fixed sort on startTime. org.json's
		// put removes the key when the value is null, so a null conferenceKey leaves "key" out of
		// the body.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", page);
			jsonObject.put("key", conferenceKey);
			jsonObject.put("sort", "startTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("apiQueryMeetList  json", jsonObject.toString());


		AppUtils.prepareRequest();
		Log.d("apiQueryMeetListUrl", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiQueryMeetList");
	}

	/**
	 * 切换会议静音状态
	 * @param meetingId
	 * @param mute
	 * @param callback
	 */
	public static void switchSilenceState(final String meetingId, boolean mute, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_meeting_mute), meetingId, token);

		AppUtils.prepareRequest();
		Log.d("apiSwitchSilenceState", url);

		JSONObject jsonObject = new JSONObject();
		try {
			// The boolean is sent as JSON true or false under "mute"; for example, mute == true
			// gives {"mute":true}.
			jsonObject.put("mute", mute);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// This request sends no "token" header, only charset and content-type entries, so
				// here the token reaches the server only through the URL.
				Map<String, String> mapHeader = new HashMap<String, String>();

				mapHeader.put("Charset", "utf-8");
				mapHeader.put("Accept-Charset", "utf-8");
				mapHeader.put("Content-Type", "application/json; charset=UTF-8");

				return mapHeader;
			}
		};

		// One retry with backoff 1: Volley adds timeout × multiplier after a failed try, so the
		// second attempt waits 60 s instead of 30 s. The request can therefore reach the server
		// twice.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,1,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiSwitchSilenceState");
	}

	/**
	 * 查询录制列表
	 * @param meetingId
	 * @param seq
	 * @param recordId
	 * @param sid
	 * @param callback
	 */
	public static void queryRecordFiles(String meetingId, int seq, String recordId, String sid, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_query_recordfile), meetingId, token);
		Log.d("url:",url);
		JSONObject jsonObject = new JSONObject();
		try {
			// seq is sent only when positive; zero or a negative value leaves it out.
			if (seq > 0)
				jsonObject.put("seq", seq);

            // size is fixed at 99999 on every call.
            jsonObject.put("size", 99999);

			// recordId and sid must be non-null, because isEmpty is called on them. An empty
			// string means the field is omitted from the body.
			if (!recordId.isEmpty())
				jsonObject.put("recordId", recordId);

			if (!sid.isEmpty())
				jsonObject.put("sid", sid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("apiQueryRecordFile  json", jsonObject.toString());

		AppUtils.prepareRequest();
		Log.d("apiQueryRecordFile", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,1,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiQueryRecordFile");
	}

	/**
	 * 取消会议
	 */
	public static void cancelMeeting(String meetingId, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_cancel_meeting), meetingId, token);

		AppUtils.prepareRequest();

		// DELETE with no body: the meeting is identified by the URL and authorised by the token in
		// both the URL and the header.
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.DELETE, url, (JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiCancelMeeting");
	}

	/**
	 * 根据会议id和token查询会议信息
	 * @param meetingId
	 * @param callback
	 */
	public static void queryMeetById(String meetingId, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_queryMeetById), meetingId, token);

		AppUtils.prepareRequest();
		Log.d("apiQueryMeetByIdAndToken url", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, (JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		// This read allows one retry (30 s, then 60 s), unlike the state-changing calls that use
		// zero retries.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,1,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiQueryMeetByIdAndToken");
	}

	/**
	 * 获取历史会议信息
	 */
	public static void getHistoryMeetings(int page, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		String url = String.format(app.buildPortalUrl(R.string.api_historymeeting), token);

		AppUtils.prepareRequest();
		Logger.t("apiGetHistoryMeetings").d(url);

		org.json.JSONObject jsonObject = new org.json.JSONObject();

		try {
			// Asks for ten rows per page; page is forwarded as given.
			jsonObject.put("rows", 10);
			jsonObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("apiGetHistoryMeetings Json",   jsonObject.toString());
		Log.d("apiGetHistoryMeetings url",  url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.POST,
				url,
				jsonObject,
				createSuccessListener(callback),
				createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<> ();
				mapHeader.put("token", token);
				return mapHeader;
			}
		};

		// Keeps Volley from storing or reusing a cached reply for this request, so each page is
		// fetched fresh.
		jsonRequest.setShouldCache(false);// 不缓存
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiGetHistoryMeetings");
	}


	// 开始或结束会议，stringRes 为对应接口地址的资源
	public static void startOrEndMeeting(int stringRes, String id, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		// stringRes chooses the endpoint, which must take id then token as its two placeholders.
		// Each chosen endpoint shares the "apiStartOrEndMeeting" tag.
		String url = String.format(app.buildPortalUrl(stringRes), id, token);

		AppUtils.prepareRequest();
		Log.d("apiStartOrEndMeetingUrl", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, (JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiStartOrEndMeeting");
	}

	/**
	 * 延长会议时间
	 */
	public static void extendMeetingTime(String meetingId, int minutes, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		final String token =  app.getUserInfo().getMobile();

		// Three placeholders in order: meetingId, minutes, token. A %s placeholder renders minutes
		// 30 as "30".
		String url = String.format(app.buildPortalUrl(R.string.api_meeting_extendtime), meetingId, minutes, token);

		AppUtils.prepareRequest();
		Log.d("apiExtendConfTime", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, (JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy( 30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiExtendConfTime");
	}

	/**
	 * 切换会议锁定状态
	 * @param LockRes
	 * @param meetingId
	 * @param callback
	 */
	public static void switchLock(final int LockRes, final String meetingId, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token =  app.getUserInfo().getMobile();

		// LockRes picks the endpoint resource, which must take meetingId then token.
		String url = String.format(app.buildPortalUrl(LockRes), meetingId, token);

		AppUtils.prepareRequest();
		Log.d("apiSwitchLock", url);

		final JsonObjectRequest jsonRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.POST,
				url,
				(JSONObject) null,
				createSuccessListener(callback),
				createErrorListener(callback)){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 *1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiSwitchLock");
	}

	/**
	 * 根据会议id查询会议状态
	 * @param meetingId
	 * @param callback
	 */
	public static void queryMeetStatusById(String meetingId, final ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token =  app.getUserInfo().getMobile();
		String url = String.format(app.buildPortalUrl(R.string.api_queryMeetStatusById),meetingId,token);

		AppUtils.prepareRequest();
		Log.d("apiQueryMeetStatusById",url );

		// A POST with no body; the meeting id and token are given in the URL, and the token also
		// as a header.
		final JsonObjectRequest jsonRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.POST,
				url,
				(JSONObject) null,
				createSuccessListener(callback), createErrorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("token", token);

				return mapHeader;
			}
		};

		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,0,1f));
		app.getRequestQueue().add(jsonRequest).setTag("apiQueryMeetStatusById");
	}
}
