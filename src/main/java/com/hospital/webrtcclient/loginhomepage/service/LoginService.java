/*
 * Declares the login screen's two network calls, each reporting its result through an
 * ApiClient.ApiCallback.
 */
package com.hospital.webrtcclient.loginhomepage.service;

import com.hospital.webrtcclient.common.network.ApiClient;

public interface LoginService {
    public void requestPhoneCode(String phone, ApiClient.ApiCallback apiCallback);

    public void login(final int loginType, final String name, final String password,
                      ApiClient.ApiCallback apiCallback);
}
