/*
 * Methods a login screen calls on its listener: step and reset actions, clicks, list selection,
 * credential and remember-me changes, message display by resource id, and reading a field's value.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;
import android.widget.AdapterView;

public interface LoginViewListener2 {
    void onNextStep();

    void onViewClick(View view);

    void onReset();

    void onItemSelected(AdapterView<?> adapterView, View view, int i, long l);

    void onCredentialsChanged(String publicPath, String privatePath);

    void onRememberChanged(boolean activeAccount);

    void showMessageRes(int resId);

    String readField(String privatePath);
}
