/*
 * Receives Xiaomi push callbacks. Each message callback records the message's topic, or its alias
 * when the topic is empty, and logs the content. A notification click stores the content as the
 * pending conference id and opens UserLoginActivity in a new task. A successful register result
 * registers the Xiaomi reg id, with the call and text push templates, with the Juphoon push
 * service. onCommandResult copies the arguments of successful commands into the receiver's fields.
 */
package com.hospital.webrtcclient.p2pcall.juphone.Push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.juphoon.cloud.JCPushTemplate;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米通知栏消息接收广播
 */

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * These fields hold the most recent values reported by the callbacks below.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Topic takes precedence: the alias is recorded only when the topic is empty, and neither
        // field changes when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Log.d("MiPushMessageReceiver", "through:" + message.getContent());
        Logger.t("MiPushMessageReceiver").d("goToUserLoginActivity");

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Log.d("MiPushMessageReceiver", "arrived:" + message.getContent());

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Log.d("MiPushMessageReceiver", "clicked:" + message.getContent());
        // The application context has no activity task, so the intent below adds
        // FLAG_ACTIVITY_NEW_TASK.
        Context context1 = MyApplication.getInstance();
        // The pushed meeting id opens that meeting once the home is shown after login.
        MyApplication.getInstance().setPushConferenceId(message.getContent());
        Logger.t("MiPushMessageReceiver").d("goToUserLoginActivity22");
        // A click opens the login screen rather than the home screen, and the stored conference id
        // waits there.
        Intent intent = new Intent(context1.getApplicationContext(), UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context1.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First command argument, or null when the list is null or empty; for a register command
        // with arguments [regId], cmdArg1 is that regId.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 is treated as success. Any other code only logs, and the Juphoon
            // service is not registered.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.d("MiPushMessageReceiver", "reg1 success " + mRegId);
                Log.d("MiPushMessageReceiver", "reg1 success client.getUserId()  " + JuphoneManager.getInstance().client.displayName);
                Log.d("MiPushMessageReceiver", "reg1 success client.getUserId()  " + JuphoneManager.getInstance().client.getUserId());
                JCPushTemplate pushInfo = new JCPushTemplate();
                // The Xiaomi registration is keyed by this app's package name and the reg id just
                // received.
                pushInfo.initWithMiPush(context.getPackageName(), mRegId);
                // One JCPushTemplate object is reinitialised and added three times: device
                // registration first, then the call template, then the text template, each using
                // the client's current user id and the value 0.
                JuphoneManager.getInstance().push.addPushInfo(pushInfo);
                // 添加通话推送模板
                pushInfo.initWithCall(0, JuphoneManager.getInstance().client.getUserId(), "呼叫", "0");
                // 上传通话推送模板
                JuphoneManager.getInstance().push.addPushInfo(pushInfo);
                pushInfo.initWithText(0, JuphoneManager.getInstance().client.getUserId(), "Text", "消息", "0");
                JuphoneManager.getInstance().push.addPushInfo(pushInfo);
            } else {
                Log.d("MiPushMessageReceiver", "reg1 fail");
            }
        } else {
            // For commands other than register the reason is read and discarded.
            message.getReason();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Second argument, or null when there are fewer than two; only accept-time uses it, as the
        // end of the window.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        // A register result here updates only mRegId and logs. Registration with the Juphoon push
        // service happens in onReceiveRegisterResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "reg success";
            } else {
                log = "reg fail";
            }
            Log.d("MiPushMessageReceiver", log);
        } else if ("set-alias".equals(command)) {
            // For every command, a non-zero result code leaves the fields unchanged.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;

            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;

            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;

            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;

            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;

            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time takes its start from the first argument and its end from the second;
                // if the second is missing, mEndTime becomes null.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;

            }
        } else {
            log = message.getReason();

        }
    }
}
