/*
 * Holds one contact's name, avatar, phone, email, company, department, job title and remark as
 * plain strings that all start empty. Unlike most classes in this package it does not implement
 * Serializable. Writing an instance with Java serialization therefore fails with
 * NotSerializableException.
 */
package com.hospital.webrtcclient.conference.model;

public class ContactInfo {
    private String name = "";
    private String avatar = "";
    private String phone = "";
    private String email = "";
    private String company = "";
    private String department = "";
    private String title = "";
    private String remark = "";

    public String getAvatar() {
        return avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
