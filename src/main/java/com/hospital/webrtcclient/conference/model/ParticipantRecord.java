/*
 * Records one attendee's stay as a serializable bean: name, phone, email, department, remark, seat
 * number, and join and leave times, each set separately. TransferTask keeps a list of these under
 * the name chunks.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class ParticipantRecord implements Serializable {
    private String name = "";
    private long joinTime = 0L;
    private int seatNo = 0;
    private String phone = "";
    private String email = "";
    private String department = "";
    private String remark = "";
    /**
     * leaveTime and joinTime default to 0L and are stored independently. A leaveTime of 0 means
     * none has been set, and no check keeps leaveTime at or after joinTime.
     */
    private long leaveTime = 0L;

    public long getLeaveTime() {
        return leaveTime;
    }
    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }
    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public long getJoinTime() {
        return joinTime;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public int getSeatNo() {
        return seatNo;
    }
    public void setDepartment(String department) {
        this.department = department;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
