/*
 * Builds and enqueues Volley requests against the portal for whiteboard work: converting a
 * conference file, listing a conference's documents, fetching a resource, uploading a picture as
 * multipart form data, and posting a drawing command. Each method fills a portal URL template with
 * its ID and the value of getUserInfo().getMobile() as the token. All methods except
 * getWhiteBoardResources also send that token as a header. Results reach the caller's ApiCallback
 * through ApiClient's listeners, and the tag names the request in the shared queue, where Volley
 * can cancel it by tag.
 */
package com.hospital.whiteboard.api;

import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.myhomepage.UploadImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that build the whiteboard portal requests; each one reads the user token, logs
 * the URL, calls AppUtils.prepareRequest, and enqueues a request tagged with the method's own name.
 */
public class WhiteboardApi {
	/**
	 * Multipart separator used by uploadTransferPic in its content type, its header and its body;
	 * all three must carry the same value, or the server cannot split the parts.
	 */
	private static String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * The URL template takes the file ID and then the token, and the same ID is repeated in the
	 * JSON body.
	 */
	public static void convertDocToPresentation(int conferenceFileId,
			ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token = app.getUserInfo().getMobile();
		// The argument order must match the placeholders in the string resource, because
		// String.format fills them by position.
		String url = String.format(app
				.buildPortalUrl(R.string.api_get_presentation_convert),
				conferenceFileId, token);

		Logger.t("apiConvertDocToPresentation").d(url);
		AppUtils.prepareRequest();

		JSONObject postJson = new JSONObject();
		try {
			postJson.put("conferenceFileId", conferenceFileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Method 0 is Volley's GET.
		JsonObjectRequest request = new JsonObjectRequest(
				0, url, postJson,
				ApiClient.jsonListener(callback),
				ApiClient.errorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() {
				// The token is captured from the enclosing method, and this map replaces Volley's
				// default empty header map.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				return params;
			}
		};
		// Caching is off so every call reaches the server; the retry policy allows 30000 ms, one
		// retry and a multiplier of 1.0, so a silent server takes about 60 s before errorListener
		// fires.
		request.setShouldCache(false);
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				30000, 1, 1.0f));
		// RequestQueue.add returns the request it was given, which lets setTag be chained here.
		app.getRequestQueue().add(request)
				.setTag((Object) "apiConvertDocToPresentation");
	}

	/**
	 * The caller passes the string resource ID of the URL template, which must take the resource
	 * path and then the token; the raw response text goes to stringListener, and no token header
	 * is sent.
	 */
	public static void getWhiteBoardResources(int URLRsId, String resourcePath,
			ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token = app.getUserInfo().getMobile();
		String url = String.format(app.buildPortalUrl(URLRsId), resourcePath,
				token);
		Logger.t("getWhiteBoardResources").d(url);
		AppUtils.prepareRequest();

		// This constructor, with no method argument, defaults to GET.
		StringRequest request = new StringRequest(
				url, ApiClient.stringListener(callback),
				ApiClient.errorListener(callback));
		request.setShouldCache(false);
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				30000, 1,
				1.0f));
		app.getRequestQueue().add(request)
				.setTag((Object) "getWhiteBoardResources");
	}

	public static void getTransferDoc(String conferenceId,
			ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token = app.getUserInfo().getMobile();
		String url = String.format(
				app.buildPortalUrl(R.string.api_get_presentation_doc),
				conferenceId, token);
		Logger.t("apiGetTransferDoc").d(url);
		AppUtils.prepareRequest();

		JSONObject postJson = new JSONObject();
		try {
			postJson.put("conferenceId", conferenceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(
				0, url, postJson,
				ApiClient.jsonListener(callback),
				ApiClient.errorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				30000, 1, 1.0f));
		app.getRequestQueue().add(request)
				.setTag((Object) "apiGetTransferDoc");
	}

	/**
	 * Method 1 is POST; the body is built by hand with a single file part named by
	 * image.getFieldName().
	 */
	public static void uploadTransferPic(String conferenceId,
			final UploadImage image, ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token = app.getUserInfo().getMobile();
		String url = String.format(
				app.buildPortalUrl(R.string.api_upload_pic), conferenceId,
				token);
		Logger.t("apiUploadTransferPic").d(url);
		AppUtils.prepareRequest();

		StringRequest request = new StringRequest(
				1, url,
				ApiClient.stringListener(callback),
				ApiClient.errorListener(callback)) {

			@Override
			public String getBodyContentType() {
				// Must carry the same BOUNDARY that getBody() writes into the body, or the parts cannot
				// be split.
				return "multipart/form-data;charset=UTF-8;boundary="
						+ BOUNDARY;
			}

			@Override
			public byte[] getBody() throws com.android.volley.AuthFailureError {
				// With no image, Volley's default body, built from getParams(), is used instead.
				if (image == null) {
					return super.getBody();
				} else {
					ByteArrayOutputStream sbs = new ByteArrayOutputStream();

					StringBuffer sb = new StringBuffer();
					// A part opens with "--" plus the boundary and a CRLF, and its headers end
					// with an empty line, CRLF CRLF, before the data.
					String BOUNDARY2 = "--" + BOUNDARY;
					sb.append(BOUNDARY2).append("\r\n");
					sb.append("Content-Disposition: form-data;")
							.append(" name=\"").append(image.getFieldName()).append("\"")
							.append("; filename=\"")
							.append(image.getFileName())
							.append("\"").append("\r\n");
					sb.append("Content-Type:" + image.getType()).append("\r\n")
							.append("\r\n");

					try {
						sbs.write(sb.toString().getBytes("utf-8"));
						// The JPEG bytes are written raw after the header text, and the following
						// CRLF ends the part.
						sbs.write(image.toJpegBytes());
						String endStr = "\r\n";
						sbs.write(endStr.getBytes("utf-8"));
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A trailing "--" after the boundary marks the end of the whole multipart
					// body.
					String endBstr = "--" + BOUNDARY + "--\r\n";
					try {
						sbs.write(endBstr.toString().getBytes("utf-8"));
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.v("zsj", "=====formImage====\n" + sbs.toString());

					return sbs.toByteArray();
				}
			}

			@Override
			public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// The header sets the boundary without the charset that getBodyContentType() adds.
				params.put("content-type", "multipart/form-data; boundary="
						+ BOUNDARY);
				params.put("cache-control", "no-cache");
				// The session value is read from the app at header time, not from the captured
				// token, and it comes from the same getMobile() call.
				String sessionId = MyApplication.getInstance().getUserInfo()
						.getMobile();
				params.put("JSESSIONID", sessionId);
				params.put("token", token);

				return params;
			}
		};

		request.setShouldCache(false);
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				30000, 1, 1.0f));
		app.getRequestQueue().add(request)
				.setTag((Object) "apiUploadTransferPic");
	}

	/**
	 * Method 1 is POST, and the response is parsed as JSON.
	 */
	public static void commandWhiteboard(String conferenceId, JSONObject json,
			ApiClient.ApiCallback callback) {
		MyApplication app = MyApplication.getInstance();
		String token = app.getUserInfo().getMobile();
		String url = String.format(app
				.buildPortalUrl(R.string.api_whiteboard_command), conferenceId,
				token);

		Logger.t("apiCommandWhiteboard").d(url);
		AppUtils.prepareRequest();

		// The caller's JSON object is posted unchanged.
		JsonObjectRequest request = new JsonObjectRequest(
				1, url, json, ApiClient.jsonListener(callback),
				ApiClient.errorListener(callback)) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				return params;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				30000, 1, 1.0f));
		app.getRequestQueue().add(request)
				.setTag((Object) "apiCommandWhiteboard");
	}
}
