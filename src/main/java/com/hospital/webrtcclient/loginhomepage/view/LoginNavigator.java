/*
 * Contract for reloading a page, opening a URL, showing a tip or going back.
 */
package com.hospital.webrtcclient.loginhomepage.view;

public interface LoginNavigator {
    void refreshPage();
    void navigateTo(String url);
    void showTip(String message);
    void goBack();
}
