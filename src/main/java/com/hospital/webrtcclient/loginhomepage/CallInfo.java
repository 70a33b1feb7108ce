/*
 * Holds the fields of one call record; the constructor starts every string field as "", callType
 * at 0, pageNumber at 1 and extras as an empty JSONArray, so no field starts out null. Setters
 * exist for the display name, call type, address, duration, remarks and status only.
 */
package com.hospital.webrtcclient.loginhomepage;

import org.json.JSONArray;

public class CallInfo {
    private String displayName;
    private String createTime;
    private int callType;
    private String address;
    private String callDuration;
    private String remarks;
    private String status;
    private int pageNumber;
    private String sortOrder;
    private String token;
    private String account;
    private String password;
    private JSONArray extras;

    /**
     * pageNumber starts at 1, not 0, so the first page is numbered 1.
     */
    public CallInfo() {
        this.displayName = "";
        this.createTime = "";
        this.callType = 0;
        this.address = "";
        this.callDuration = "";
        this.remarks = "";
        this.status = "";
        this.pageNumber = 1;
        this.sortOrder = "";
        this.token = "";
        this.account = "";
        this.password = "";
        this.extras = new JSONArray();
    }

    public void setCallType(int type) {
        this.callType = type;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public void setRemarks(String remark) {
        this.remarks = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
