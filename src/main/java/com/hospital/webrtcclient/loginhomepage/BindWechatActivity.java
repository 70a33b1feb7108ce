/*
 * Binds a WeChat account by showing a QR code and polling until the server reports the link.
 * fetchWechatTicket asks the server for a ticket, and loadQrcode turns it into a bitmap. Once a
 * bitmap arrives, a Timer posts a message every 5 seconds whose handler calls checkWechatBound on
 * the handler's thread. When the user info carries a non-empty wxOpenId, the timer is cancelled,
 * ACTION_MYINFO_CHANGE is broadcast locally and the screen closes. Ticket or image failures swap
 * in an error layout whose tap fetches a new ticket, and a long press on the code offers to save
 * it to the gallery.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.myhomepage.UserApi;
import com.hospital.webrtcclient.wxapi.WxRequests;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微信
 *
 */
public class BindWechatActivity extends CCIBaseActivity implements
View.OnClickListener {

	/**
	 * Set by startPolling and cancelled on failure, on bind success and in onDestroy; a cancelled
	 * Timer cannot be rescheduled, so startPolling creates a new one each time.
	 */
	private Timer pollTimer = null;

	private ImageView qrcodeImage;
	private RelativeLayout qrcodeFailLayout;

	/**
	 * The Timer thread does not touch views and only sends what = 1 here; this Handler, created
	 * with the activity, runs checkWechatBound on the thread that constructed it.
	 */
	private Handler pollHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				checkWechatBound();
				break;
			}
		}
	};

	/**
	 * Holds only a bitmap saved through the dialog, so that onDestroy can recycle it.
	 */
	private Bitmap qrcodeBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wechat);
		initViews();
		fetchWechatTicket();
	}

	private void initViews() {

		qrcodeImage = (ImageView) this.findViewById(R.id.qrcode_image);
		qrcodeImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSaveDialog(qrcodeImage);
				return false;
			}
		});
		qrcodeFailLayout = (RelativeLayout) this
				.findViewById(R.id.qrcode_fail_relative);
		qrcodeFailLayout.setOnClickListener(this);
		ImageView backImage = (ImageView) this.findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
	}

	/**
	 * 获取微信二维码图片ticket
	 */
	private void fetchWechatTicket() {

		UserApi.getWechatQrCode(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object responseObject) {
				Logger.t("getWechatTicket").i(responseObject.toString());
				try {
					JSONObject responseJO = (JSONObject) responseObject;
					// A false flag shows the error layout; a JSONException is only printed and
					// leaves the screen unchanged.
					if (responseJO.getBoolean("success")) {
						JSONObject jsonObject = responseJO
								.getJSONObject("data");
						String ticket = jsonObject.getString("ticket");
						loadQrcode(ticket);
					} else {
						showQrcodeFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				Logger.t("getWechatTicket").i(message);
				showQrcodeFailed();
			}
		});
	}

	private void loadQrcode(String ticket) {
		WxRequests.requestQrCode(ticket, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object responseObject) {
				Bitmap bitmap = (Bitmap) responseObject;
				// Polling begins only with a real bitmap, yet the image view is made visible even
				// when the bitmap is null.
				if (bitmap != null) {
					qrcodeImage.setImageBitmap(bitmap);
					startPolling();
				}
				showQrcodeImage();
			}

			@Override
			public void onFailure(String message) {
				showQrcodeFailed();
			}
		});
	}

	/**
	 * 显示二维码获取出错的页面
	 */
	private void showQrcodeFailed() {
		if (qrcodeFailLayout != null) {
			qrcodeFailLayout.setVisibility(View.VISIBLE);
		}
		if (qrcodeImage != null) {
			qrcodeImage.setVisibility(View.GONE);
		}
		// Stops polling while the error layout is shown; tapping that layout runs the whole
		// ticket, image and polling chain again.
		if (pollTimer != null) {
			pollTimer.cancel();
		}
	}

	/**
	 * 显示二维码获取成功时的图片页面
	 */
	private void showQrcodeImage() {
		if (qrcodeFailLayout != null) {
			qrcodeFailLayout.setVisibility(View.GONE);
		}
		if (qrcodeImage != null) {
			qrcodeImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 检查微信用户是否已经完成绑定
	 */
	private void checkWechatBound() {
		UserApi.getCurrentUserInfo(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object responseObject) {
				Logger.t("apiGetCurrUserInfo").i(responseObject.toString());
				JSONObject responseJSONObject = (JSONObject) responseObject;
				try {
					// has() guards getString, which throws when the key is absent; an empty or
					// blank id counts as not yet bound, so polling continues.
					if (responseJSONObject.has("wxOpenId")) {
						if (!CommonUtils.isEmpty(responseJSONObject
								.getString("wxOpenId").trim())) {// 判断是否已经绑定上了
							if (pollTimer != null) {
								pollTimer.cancel();
							}
							sendBindSuccessBroadcast();
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				// Failures are only logged; the timer keeps firing and the next tick checks again.
				Logger.t("apiGetCurrUserInfo").i(message);
			}
		});

	}

	public void startPolling() {
		pollTimer = new Timer();
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				pollHandler.sendMessage(message);
			}
		}, 5000, 5000);
	}

	private void showSaveDialog(final ImageView imageView) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_save,
				(ViewGroup) findViewById(R.id.dialog));

		final TextView saveText = (TextView) layout
				.findViewById(R.id.save_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog dialog = builder.show();

		saveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bitmap is read from the image view at tap time and kept in qrcodeBitmap for
				// recycling in onDestroy.
				qrcodeBitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				CommonUtils.saveImageToGallery(BindWechatActivity.this, qrcodeBitmap, "");
				dialog.dismiss();
			}
		});
	}

	public void sendBindSuccessBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:// 返回上一页
			finish();
			break;
		case R.id.qrcode_fail_relative:
			fetchWechatTicket();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// 停止轮询绑定状态
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		// Recycling runs only when a bitmap was saved through the dialog; recycle frees its pixel
		// memory.
		if(qrcodeBitmap!= null && !qrcodeBitmap.isRecycled()){
			qrcodeBitmap.recycle();
			qrcodeBitmap = null;
		}
		super.onDestroy();
	}
}
