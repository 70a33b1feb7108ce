/*
 * Holds a meeting user's personal and workplace details, from name, alias and identity fields to
 * hospital, department, job title and contact data, plus an int level. Every string starts empty
 * and level starts at 0. Conference creates one at declaration, so it always has a full profile
 * object to read before any data arrives. Setters store values unchanged, with no format checks on
 * birthday, idNumber or phone.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class MeetingProfile implements Serializable {
    private String code = "";
    private String name = "";
    private String alias = "";
    private String gender = "";
    /**
     * birthday is a string, so whatever date format the caller supplies is kept as is. Sorting or
     * computing an age requires parsing it first.
     */
    private String birthday = "";
    private String nationality = "";
    private String idNumber = "";
    private String address = "";
    private String hospital = "";
    private String department = "";
    private String jobTitle = "";
    private String email = "";
    private String phone = "";
    private String avatar = "";
    private String signature = "";
    /**
     * level starts at 0, and setLevel stores any int with no range enforced, negative values
     * included.
     */
    private int level = 0;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
