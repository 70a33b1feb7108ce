/*
 * Maps taps on the version-history screen to view actions: back or a version's detail page.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.view.VersionHistoryView;

public class VersionClickListener implements ClickHandler{
    private VersionHistoryView view;

    public VersionClickListener(VersionHistoryView view){
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // Back image and back text both close the page. Each version row passes its fixed version
        // string to openVersionDetail; ids not listed do nothing.
        switch(view.getId()){
            case R.id.back_image:
            case R.id.back_text:
                this.view.closePage();
                break;
            case R.id.other_version_relative:
                this.view.openOtherVersions();
                break;
            case R.id.version_260_relative:
                this.view.openVersionDetail("2.6.0");
                break;
            case R.id.version_256_relative:
                this.view.openVersionDetail("2.5.6");
                break;
            case R.id.version_253_relative:
                this.view.openVersionDetail("2.5.3");
                break;
            case R.id.version_252_relative:
                this.view.openVersionDetail("2.5.2");
                break;
            case R.id.version_250_relative:
                this.view.openVersionDetail("2.5.0");
                break;
            case R.id.version_240_relative:
                this.view.openVersionDetail("2.4.0");
                break;
        }
    }

}
