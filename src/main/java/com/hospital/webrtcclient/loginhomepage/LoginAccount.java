/*
 * Serializable value holder for a login account: an account string, a token, an integer status and
 * a Region, with plain getters and setters and no validation.
 */
package com.hospital.webrtcclient.loginhomepage;

import java.io.Serializable;

/**
 * 登录号码
 */
public class LoginAccount implements Serializable{

    public enum Region {
        cci,
        zju
    }

    /**
     * Account and token start as empty strings rather than null, and region defaults to cci.
     * Status keeps the int default of 0 until setStatus runs.
     */
    private String account = "";
    private String token = "";
    private int status;
    private Region region = Region.cci;
    public LoginAccount() {

    }

    public LoginAccount(String account) {
        this.account = account;
    }

    public LoginAccount(String account, String token) {
        this.account = account;
        this.token   = token;
    }

    public Region getRegion() {
        return region;
    }
    public void setAccount(String account) {
        this.account = account;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }


}
