/*
 * Shows agenda text passed in the launching intent in a scrollable text view, with a back text and
 * a back image that both close the screen. onCreate sets the layout before loadContent and
 * bindViews, because bindViews looks up views in that layout and writes content into them.
 */
package com.hospital.webrtcclient.conference;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

/**
 * @description: 议程详情
 */
public class AgendaDetailActivity extends CCIBaseActivity implements View.OnClickListener {
    /**
     * Extra key the caller must use to pass the agenda text.
     */
    public static String CONTENT_EXTRA = "AGENDACONTENT";
    private String content = "";

    private void loadContent() {
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // A missing key yields "", and an intent with no extras leaves content as "", so the
            // text view shows empty rather than failing.
            content = bundle.getString(CONTENT_EXTRA, "");
        }
    }

    private void bindViews() {
        // 绑定数据
        TextView cancelText = (TextView) findViewById(R.id.back_text);
        cancelText.setOnClickListener(this);
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.agenda_detail_text);
        // Lets long agenda text scroll inside the TextView itself.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
            case R.id.back_image:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示状态栏
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda_detail);
        // content must be loaded before bindViews copies it into the text view.
        loadContent();
        bindViews();
    }
}
