/*
 * Receives WeChat's callback intent, lets the SDK parse it and dispatch it to onReq or onResp,
 * then finishes at once. Only a ShowMessageFromWX request does anything: it opens
 * MeetingLoginActivity with the request's messageExt. Responses are ignored.
 */
package com.hospital.webrtcclient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's entry into the app: the mini program's "open the app" arrives as a ShowMessageFromWX
 * request whose message carries the join parameters ("conference=…&pin=…&name=…") in its
 * messageExt; the join screen gets them as its MINIPROGRAM extra.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        // Finishing in onCreate leaves no screen of its own behind; the join screen started from
        // onReq is what the user sees.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req) {
            Intent intent = new Intent(this, MeetingLoginActivity.class);
            // messageExt is passed on as it arrives, with no parsing here.
            intent.putExtra("MINIPROGRAM", ((ShowMessageFromWX.Req) req).message.messageExt);
            startActivity(intent);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
