/*
 * Serializable bean for one call report, with all strings empty and callTime 0 by default.
 * P2pCallApi.saveRecord sends only callType, callTime, callResult, telphone and name. deptName,
 * doctorName and note have setters but no getters, while orgId, patientId and hospitalCode have
 * both.
 */
package com.hospital.webrtcclient.p2pcall;

import java.io.Serializable;

public class P2pCallRecord implements Serializable {

	private String callType ="";
	private long callTime =0;
	private String callResult ="";
	private String telphone ="";
	private String name ="";
	private String deptName ="";
	private String doctorName ="";
	private String patientId ="";
	private String hospitalCode ="";
	private String orgId ="";
	private String note ="";


	public String getOrgId() {
		return orgId;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getCallType() {
		return callType;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getCallResult() {
		return callResult;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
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
