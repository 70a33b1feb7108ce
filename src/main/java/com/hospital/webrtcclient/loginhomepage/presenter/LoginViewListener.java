/*
 * Callbacks a login page view implements, covering layout and view setup, clicks, item clicks, and
 * the resume, pause and destroy states.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Callbacks of a login page view.
 */
public interface LoginViewListener {

    void onResumeState();

    void onClick2(View v);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void onPauseState();

    void onDestroyState();

    int getLayoutId();

    void initViews();

    void initData();
}
