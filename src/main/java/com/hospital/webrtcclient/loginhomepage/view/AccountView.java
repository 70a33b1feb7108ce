/*
 * Contract for an account screen: it supplies phone number, company code and verify code, and
 * shows addresses, countdowns, loading, messages and form resets.
 */
package com.hospital.webrtcclient.loginhomepage.view;

public interface AccountView {
    String getPhoneNumber();

    String getCompanyCode();

    void showAddress(String address);

    void startCountdown();

    void stopCountdown();

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void requestFocus();

    String getVerifyCode();

    void showKeyboard();

    void resetForm();

    void onBackClicked();

    void dismissDialog();
}
