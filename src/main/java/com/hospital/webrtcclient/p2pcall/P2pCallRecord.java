package com.hospital.webrtcclient.p2pcall;

import java.io.Serializable;

/**
 * Payload for P2pCallApi.saveRecord; every field defaults to empty or zero, never null.
 */
public class P2pCallRecord implements Serializable {

	private String callType ="";
	private long callTime =0;
	private String callResult ="";
	private String telphone ="";
	private String name ="";


	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public String getCallType() {
		return callType;
	}

	public long getCallTime() {
		return callTime;
	}

	public String getCallResult() {
		return callResult;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getName() {
		return name;
	}

	public void setCallResult(String callResult) {
		this.callResult = callResult;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setName(String name) {
		this.name = name;
	}
}
