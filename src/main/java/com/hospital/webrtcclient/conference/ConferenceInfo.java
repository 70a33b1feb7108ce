/*
 * Serializable pair of a room name and account; both start as empty strings, so the getters return
 * non-null values until a setter stores null.
 */
package com.hospital.webrtcclient.conference;

import java.io.Serializable;

/**
 * A meeting room of the point-to-point room call: its name and its terminal account, as
 * api_p2p_terminal_list lists them.
 */
public class ConferenceInfo implements Serializable {
    private String name = "";
    private String account = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
