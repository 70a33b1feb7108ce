/*
 * Screen describing the pay options for a live session. It sets its title; its clickable group
 * opens the paid-live guide in WebBrowserActivity, and the back button finishes it. Clicks go
 * through the single onClick method, which the binding wires to both ids.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

public class LivePayTypeActivity extends CCIBaseActivity {
    @BindView(R.id.title_text)
    public TextView title_text;
    @BindView(R.id.live_pay_viewgroup)
    public ViewGroup live_pay_viewgroup;
    private Unbinder unbinder;


    private void setupTitle() {
        title_text.setText(getString(R.string.str_pay_type));
    }

    /**
     * The title argument is sent as EXTRA_CONTENT, while EXTRA_TITLE always gets the help-support
     * string, so callers cannot change the browser heading through this method.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        intent.putExtra(WebBrowserActivity.EXTRA_TITLE, getResources().getString(R.string.str_help_support));
        intent.putExtra(WebBrowserActivity.EXTRA_CONTENT, title);
        startActivity(intent);

    }

    private void closeActivity(){
     finish();
    }

    @OnClick({R.id.live_pay_viewgroup,R.id.back_button})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.live_pay_viewgroup:
                // The application instance builds the URL from the api_paid_live string resource.
                String url = MyApplication.getInstance().buildQuickGuideUrl(R.string.api_paid_live);
                openWebPage(url, "");

                break;
            case R.id.back_button:
                closeActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_pay_type);
        unbinder = ButterKnife.bind(this);

        setupTitle();
    }

    @Override
    protected void onDestroy() {
        // Clears the bound fields and removes both click listeners before the activity is
        // destroyed.
        unbinder.unbind();


        super.onDestroy();
    }

}
