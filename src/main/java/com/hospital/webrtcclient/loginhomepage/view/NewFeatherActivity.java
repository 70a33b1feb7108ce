/*
 * Shows a list of feature notes for one app version, with a back button and a title that carries
 * the version label. onCreate builds a FeatherListProvider, copies its items into the local list,
 * then finds the views and attaches a FeatherAdapter over that list. The title's version text
 * comes from the provider's getType code, so the provider must exist before initViews runs.
 * Tapping either the back image or the back text finishes the activity.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.adapter.FeatherAdapter;
import com.hospital.webrtcclient.loginhomepage.model.FeatherInfo;
import com.hospital.webrtcclient.loginhomepage.presenter.FeatherListProvider;
import com.hospital.webrtcclient.loginhomepage.presenter.FeatherProvider;

import java.util.ArrayList;

public class NewFeatherActivity extends CCIBaseActivity implements View.OnClickListener, IntentProvider {

    private ListView versionList;
    private FeatherAdapter adapter;
    /**
     * Owned by the activity and shared with the adapter; it is filled once in onCreate, before the
     * adapter is created.
     */
    private ArrayList<FeatherInfo> items = new ArrayList<FeatherInfo>();

    private FeatherProvider presenter;

    private void initViews() {
        //返回按钮
        ImageView backBtn = (ImageView) findViewById(R.id.back_image);
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.nav_back));
        backBtn.setOnClickListener(this);
        //返回按钮
        TextView backText = (TextView) findViewById(R.id.back_text);
        // The back text is emptied but keeps its click listener, so tapping its area still closes
        // the page.
        backText.setText("");
        backText.setOnClickListener(this);
        //新功能介绍
        TextView titleText = (TextView) findViewById(R.id.title_text);
        String ver = getVersionName();
        // The version label fills the format slot of str_new_feather_introduction; an unmatched
        // type gives an empty label.
        titleText.setText(String.format(getResources().getString(R.string.str_new_feather_introduction), ver));

        versionList = (ListView) findViewById(R.id.version_list);
    }

    private String getVersionName() {
        String version =  "";
        // Maps the provider's numeric type to a label case by case, e.g. 253 gives "V2.5.3"; any
        // other value leaves the label empty.
        int v = presenter.getType();
        switch (v) {
            case 252: // 2.5.2
                version = "V2.5.2";
                break;
            case 253: // 2.5.3
                version = "V2.5.3";
                break;
            case 250: // 2.5.0
                version = "V2.5.0";
                break;
            case 240:  // 2.4.0
                version = "V2.4.0";
                break;
            case 256 : // 2.5.6
                version = "V2.5.6";
                break;
        }
        return version;
    }

    /**
     * Must run after initViews has found versionList, otherwise setAdapter is called on null.
     */
    public void setupAdapter () {
        adapter = new FeatherAdapter(this, items);
        versionList.setAdapter(adapter);
    }

    @Override
    public Intent createIntent() {
        // Returns the intent that started this activity rather than building a new one.
        return getIntent();
    }

    public void closePage() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                closePage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonUtils.setupActivity runs before super.onCreate, ahead of any view creation.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feather);

        presenter = new FeatherListProvider(this);
        // Items are loaded before initViews and setupAdapter, so the adapter is built over an
        // already filled list.
        items.addAll(presenter.getItems(this));
        initViews();
        setupAdapter();
    }
}
