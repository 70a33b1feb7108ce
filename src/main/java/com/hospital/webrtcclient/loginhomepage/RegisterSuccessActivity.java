/*
 * Confirmation screen after registration that shows the personal room number and PIN from the user
 * profile. It also shows a trial period running from today to 30 days later. Each of its three
 * click paths starts NewIndexActivity with isAutoLogin false and finishes this screen. The
 * change-password path sets isGoToCloudRoom true, and the usage path also opens a web page on top.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

/**
 * 注册成功窗口
 */

public class RegisterSuccessActivity extends CCIBaseActivity implements View.OnClickListener {


    private MyApplication app;
    private TextView experienceTimeText;
    private TextView personalRoomText;
    private TextView personalRoomPasswordText;

    private void initViews()
    {
        experienceTimeText = (TextView)findViewById(R.id.experience_time_text);
        personalRoomText = (TextView)findViewById(R.id.personal_room_text);
        personalRoomPasswordText = (TextView) findViewById(R.id.personal_room_password_text);


        findViewById(R.id.experience_btn).setOnClickListener(this);
        ((ImageView)findViewById(R.id.close_img)).setOnClickListener(this);
        ((TextView)findViewById(R.id.change_pwd_text)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.use_grasp_relative)).setOnClickListener(this);

    }

    /**
     * isAutoLogin is always false here. isGoToCloudRoom is true only when called from the
     * change-password text.
     */
    private void openNewIndex(boolean isGoToCloudRoom)
    {
        Intent intent = new Intent(this, NewIndexActivity.class);
        intent.putExtra("isAutoLogin",false);
        intent.putExtra("isGoToCloudRoom",isGoToCloudRoom);
        startActivity(intent);
    }

    private void showRoomInfo()
    {
        PersonalVmrInfo roomInfo =  app.getUserInfo().getUserProfile();
        personalRoomText.setText(roomInfo.getNumber());
        personalRoomPasswordText.setText(roomInfo.getPin());
        // 30L forces long arithmetic. 30*24*60*60*1000 is 2 592 000 000 ms, above the int maximum
        // of 2 147 483 647, so an int product would overflow.
        String timeText = String.format(getString(R.string.str_experience_time),
                DateTimeUtils.formatDate(System.currentTimeMillis()),
                DateTimeUtils.formatDate(System.currentTimeMillis()+ 30L*24*60*60*1000));
        SpannableString styledText = new SpannableString(timeText);
        // Colors index 5 through 37 of the formatted text #151515. The formatted string must be at
        // least 38 characters long, or setSpan throws.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#151515")),  5, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        experienceTimeText.setText(styledText);
    }

    private void openUseGrasp()
    {
        Intent intent = new Intent(this,WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL,getResources().getString(R.string.url_use_grasp));
        startActivity(intent);
    }

    private void closePage()
    {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.experience_btn:
            case R.id.close_img:  //关闭页面
            {
                // The index is started before finish so that it takes this screen's place.
                openNewIndex(false);
                closePage();
                break;
            }
            case R.id.change_pwd_text: //修改密码
                openNewIndex(true);
                closePage();
                break;
            case R.id.use_grasp_relative: //如何使用
            {
                // The index is started first and the browser second, so the browser shows on top
                // and going back from it lands on the index.
                openNewIndex(false);
                openUseGrasp();
                closePage();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        app= MyApplication.getInstance();

        initViews();

        showRoomInfo();
    }
}
