/*
 * Abstracts reading the stored login flag and the app's version name.
 */
package com.hospital.webrtcclient.loginhomepage.service;

public interface LoginStatus {
    public boolean isLoggedIn();
    String getVersionName();
}
