/*
 * Chat screen for a conference. It lists messages kept in the application-wide chat list, sends
 * typed text through the WebRTC SDK, and reacts to two local broadcasts. onCreate sets the layout,
 * takes the SDK, records a static instance, reads the conference extra, binds views, attaches the
 * message adapter and registers the receiver; onDestroy reverses the instance and receiver steps.
 * A message-received broadcast only refreshes the list. A disconnect broadcast disconnects the SDK
 * and closes the screen. A sent message is first appended to the shared list as a ConferenceMember
 * and then passed to the SDK.
 */
package com.hospital.webrtcclient.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.ChatAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;

import java.util.ArrayList;

public class ChatroomActivity extends CCIBaseActivity implements View.OnClickListener {
    private CCIWebRTCSdk sdk = null;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no chat
     * screen is alive.
     */
    private static ChatroomActivity instance;
    private LocalBroadcastManager broadcastManager = null;
    private BroadcastReceiver receiver = null;
    private ChatAdapter adapter;
    private ImageView returnImg;
    private Button sendBtn;
    private ClearEditText sendEd;
    private ListView chatLs;

    /**
     * Default conference, replaced in readExtras when the intent has extras, then handed on to the
     * video screen.
     */
    private Conference conferenceParams = new Conference();

    public static ChatroomActivity getInstance() {
        return instance;
    }

    private void readExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.conferenceParams = (Conference) bundle.get(VideoNewActivity.conferenceBeanKey);
        }
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only disconnect and message-received actions reach handleIntent.
        filter.addAction(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT);
        filter.addAction(BroadcastConstants.ACTION_MSG_RECEIVED);
        broadcastManager.registerReceiver(receiver, filter);
    }

    private void closeActivity() {
        // 关闭当前页面
        this.finish();
    }

    private void disconnectSdk() {
        sdk.disconnect();
    }

    private void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }

    private void loadMessages() {
        ArrayList<ConferenceMember> list = MyApplication.getInstance().getChatMessages();
        // The adapter is built over the application's chat message list; refreshMessages then
        // scrolls to its end.
        adapter = new ChatAdapter(this, list);
        chatLs.setAdapter(adapter);
        refreshMessages();
    }

    private void bindViews() {
        returnImg = (ImageView) findViewById(R.id.return_image);
        returnImg.setOnClickListener(this);

        chatLs = (ListView) findViewById(R.id.chat_list);
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        sendEd = (ClearEditText) findViewById(R.id.send_edit);

        TextView tv = (TextView) findViewById(R.id.videoattend_text);
        tv.setOnClickListener(this);
    }

    private void refreshMessages() {
        adapter.notifyDataSetChanged();
        // Jumps to the last row so the newest message is visible.
        chatLs.setSelection(chatLs.getCount() - 1);
    }

    private void openVideoActivity() {
        Intent intent = new Intent(this, VideoNewActivity.class);
        intent.putExtra(VideoNewActivity.conferenceBeanKey, conferenceParams);
        startActivity(intent);
    }

    private void sendMessage() {
        String msg = sendEd.getText().toString();
        // Empty input sends nothing; any non-empty text, including spaces only, is sent.
        if (msg.length() > 0) {
            ConferenceMember member = new ConferenceMember();
            // The outgoing message is stored with status 1 and its text in the display-name field.
            // It is added to the shared list before the SDK send.
            member.setStatus(1);
            member.setDisplayName(msg);
            MyApplication.getInstance().getChatMessages().add(member);
            sdk.sendMessage(msg);
        }
    }

    private void clearInput() {
        sendEd.setText("");
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Actions are compared case-insensitively against the two registered constants.
        if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_MSG_RECEIVED)) {
            //收到消息
            refreshMessages();
        } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT)) {
            //关闭连接，返回到首页
            disconnectSdk();
            // The SDK is disconnected before the screen finishes.
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_image: // 返回
                closeActivity();
                break;
            case R.id.videoattend_text: // 视频参会
                openVideoActivity();
                break;
            // Send, then refresh so the new entry shows, then clear the input. The input is
            // cleared even when nothing was sent.
            case R.id.send_btn: // 发送
                sendMessage();
                refreshMessages();
                clearInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示状态栏
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chatroom);

        // The SDK is fetched before any click or broadcast can use it.
        this.sdk = MyApplication.getInstance().getWebRtcSdk();
        instance = this;
        readExtras();
        bindViews();
        // Must follow bindViews, since it sets the adapter on chatLs.
        loadMessages();
        // Registered last, after the adapter exists, because a received broadcast refreshes
        // through it.
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Clearing the instance and unregistering mirror the setup done in onCreate.
        instance = null;
        unregisterReceiver();
        super.onDestroy();
    }
}
