/*
 * Handles HMS push callbacks for the call client. When a token arrives through the three-argument
 * onToken, it registers the device and the call and text push templates with the Juphoon push
 * service. The two-argument onToken only passes the token to HuaweiPushManager. When a message
 * arrives with a token, its payload is stored as the pending conference id and NewIndexActivity is
 * started in a new task. The remaining callbacks only defer to PushReceiver.
 */
package com.hospital.webrtcclient.p2pcall.juphone.Push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.huawei.hms.support.api.push.PushReceiver;
import com.juphoon.cloud.JCPushTemplate;

/**
 * Relays HMS push callbacks to the base receiver. Only the token callbacks and the
 * two-argument-plus-token message path add behaviour of their own.
 */
public class HMSPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String s) {
        super.onToken(context, s);
        // Keeps the token in HuaweiPushManager so that a later release can delete it from HMS.
        HuaweiPushManager.setToken(s);
    }

    @Override
    public void onPushState(Context context, boolean b) {
        super.onPushState(context, b);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.i("onPushMsg", "         收到push   ");
        // Works from the application instance rather than the receiver's context, so the launch
        // below needs FLAG_ACTIVITY_NEW_TASK; Android requires that flag when an activity is
        // started from a non-Activity context.
        Context context1 = MyApplication.getInstance();
        // The pushed meeting id opens that meeting once the home is shown.
        MyApplication.getInstance().setPushConferenceId(new String(msg));
        // new String(msg) decodes the payload with the platform default charset before it is
        // stored as the conference id.
        Intent intent = new Intent(context1.getApplicationContext(), NewIndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context1.getApplicationContext().startActivity(intent);

        // The base handler runs only after the activity has been launched.
        super.onPushMsg(context, msg, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.i("onPushMsg", "         收到push222   ");
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Log.i("HuaweiConnection", " onToken  ");
        // 上报 PushInfo 到 Server
        JCPushTemplate PushInfo = new JCPushTemplate();
        // 使用 HMS push
       //初始化 Push Info,AppKey为华为平台获取的应用ID
        PushInfo.initWithHmsPush("YOUR_HMS_APP_ID", token); //此处AppKey为华为平台申请的应用ID
        Log.i("HMSPush", " Token    " + token);
        // This first add registers the HMS token with the push service; the call and text
        // templates are added afterwards.
        JuphoneManager.getInstance().push.addPushInfo(PushInfo);
        // 添加通话推送模板
        PushInfo.initWithCall(1, JuphoneManager.getInstance().client.getUserId(), "呼叫", "1");
        // 上传通话推送模板
        JuphoneManager.getInstance().push.addPushInfo(PushInfo);
        // One JCPushTemplate object is reinitialised and added three times, in this order: HMS
        // token, call template, text template. Each template uses the client's user id as read at
        // this moment and the value 1, where the Xiaomi receiver uses 0.
        PushInfo.initWithText(1, JuphoneManager.getInstance().client.getUserId(), "Text", "消息", "1");
        JuphoneManager.getInstance().push.addPushInfo(PushInfo);
    }
}
