/*
 * Holds a group's name, member count and id as given to the constructor; nothing changes them
 * later, and count has no getter.
 */
package com.hospital.webrtcclient.contact.model;

/**
 * 联系人-群组: a group's name, its member count and its id.
 */
public class ContactGroup {
    private String name;
    private int count;
    private String id;

    public ContactGroup(String name, int count, String id) {
        this.name = name;
        this.count = count;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
