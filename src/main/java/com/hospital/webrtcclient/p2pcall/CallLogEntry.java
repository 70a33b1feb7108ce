/*
 * A Serializable record of one call. It is used for database rows, adapter rows and the
 * CallActivity intent extra. Its defaults are Missed, outgoing, time 0 (filled in by the DAO on
 * write) and id 0 until the entry is loaded from the table. The opened and remark fields are never
 * written to the database.
 */
package com.hospital.webrtcclient.p2pcall;

import java.io.Serializable;

public class CallLogEntry implements Serializable{
	private CallStatus status = CallStatus.Missed;
	private CallDirection direction = CallDirection.outgoing;
	private long time = 0;
	private int duration=0;
    private String jcid="";
	private String displayName="";
    private int id=0;
	private String remark="";
	private boolean opened=false;
	public void setId(int id) {
		this.id = id;
	}

	public void setDirection(CallDirection direction) {
		this.direction = direction;
	}

	public void setStatus(CallStatus status) {
		this.status = status;
	}

	/**
	 * The parameter is a boxed Long, so passing null throws NullPointerException on unboxing.
	 */
	public void setTime(Long time) {
		this.time = time;
	}

	public void setJcid(String jcid) {
		this.jcid = jcid;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}

	public int getId() {
		return id;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getJcid() {
		return jcid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public CallStatus getStatus() {
		return status;
	}

	public CallDirection getDirection() {
		return direction;
	}

	public long getTime() {
		return time;
	}

	public int getDuration() {
		return duration;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getRemark() {
		return remark;
	}


}
