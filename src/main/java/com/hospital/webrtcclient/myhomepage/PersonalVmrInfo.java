/*
 * Serializable holder for a personal meeting room: its ID, number, name, host PIN and guest PIN,
 * read and written through plain getters and setters. Every field starts as an empty string, so a
 * getter returns "" rather than null unless a setter has stored null.
 */
package com.hospital.webrtcclient.myhomepage;

import java.io.Serializable;

public class PersonalVmrInfo implements Serializable {
    String vmrId = ""; //会议室的ID
    String number = ""; //会议号码
    String pin = ""; //Pin码
    String name = ""; //会议室的名字
    String guestPin = ""; //来宾Pin码

    public String getGuestPin() {
        return guestPin;
    }

    public void setGuestPin(String guestPin) {
        this.guestPin = guestPin;
    }

    public String getVmrId() {
        return vmrId;
    }

    public void setVmrId(String vmrId) {
        this.vmrId = vmrId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
