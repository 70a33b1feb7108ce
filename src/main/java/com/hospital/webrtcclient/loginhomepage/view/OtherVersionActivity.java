/*
 * Shows a list of version entries. onCreate asks a VersionLoader for the entries, copies them into
 * versions, finds the views, and then attaches a VersionAdapter built over that same list.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.adapter.VersionAdapter;
import com.hospital.webrtcclient.loginhomepage.model.VersionInfo;
import com.hospital.webrtcclient.loginhomepage.presenter.VersionLoader;
import com.hospital.webrtcclient.loginhomepage.presenter.VersionProvider;

import java.util.ArrayList;

public class OtherVersionActivity extends CCIBaseActivity implements LoginMarker {

  private ListView versionList;

  private VersionAdapter versionAdapter;

  /**
   * The same list object goes to the adapter, so it is filled before setupAdapter creates the
   * adapter.
   */
  private ArrayList<VersionInfo> versions = new ArrayList<>();

  private VersionProvider presenter;

  private void initViews() {
    versionList = (ListView) findViewById(R.id.version_list);
    ImageView back_image = (ImageView) findViewById(R.id.back_image);
    back_image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
  }

  public void setupAdapter() {
    versionAdapter = new VersionAdapter(this, versions);
    versionList.setAdapter(versionAdapter);
  }

  public void goBack() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CommonUtils.setupActivity(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_other_version);
    presenter = new VersionLoader(this);
    // The loadVersions call is made directly in onCreate on the UI thread, before the list is
    // shown.
    versions.addAll(presenter.loadVersions(this));
    // initViews must run before setupAdapter, because it assigns versionList.
    initViews();
    setupAdapter();
  }
}
