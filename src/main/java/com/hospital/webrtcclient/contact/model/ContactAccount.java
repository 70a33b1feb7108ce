/*
 * Serializable holder for an account's name, code and level. Strings default to "" and level to 0;
 * alias and description have no accessors here.
 */
package com.hospital.webrtcclient.contact.model;

import java.io.Serializable;

/**
 * 联系人-账号
 *
 */
public class ContactAccount implements Serializable{
    private String name = "";
    /** 联系人code */
    private String code = "";
    private String alias = "";
    private String description = null;
    private int level = 0;

    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getLevel() {
        return level;
    }
}
