/*
 * Answers login checks through the application singleton's context. It reports whether the login
 * flag is set in the app's private shared preferences, and reads the installed version name from
 * the package manager.
 */
package com.hospital.webrtcclient.loginhomepage.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;

public class AppLoginStatus implements LoginStatus{
    private MyApplication application = MyApplication.getInstance();

    @Override
    public boolean isLoggedIn(){
        // The preference file name comes from a string resource, and the file is opened in private
        // mode.
        SharedPreferences projectPermission = application.getApplicationContext()
                .getSharedPreferences(application.getApplicationContext().getString(R.string.PREF_NAME), Context.MODE_PRIVATE);

        return this.isLoggedIn(projectPermission);
    }

    private boolean isLoggedIn(SharedPreferences projectPermission){
        // A missing key reads as false, so a fresh install counts as logged out.
        return projectPermission
                .getBoolean(application.getApplicationContext().getString(R.string.PREF_WEBRTC_LOGIN), false);
    }

    @Override
    public String getVersionName(){
        try {
            PackageInfo packageInfo = application.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(application.getApplicationContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
