/*
 * Event tagged ACCOUNT_QUERY_USER_STATUS that carries an online flag and the list of account items
 * from a user status query.
 */
package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCAccountItem;

import java.util.List;

public class AccountStatusEvent extends Event {
    public boolean online;
    public List<JCAccountItem> accounts;

    public AccountStatusEvent(boolean _online, List<JCAccountItem> _accounts) {
        super(EventType.ACCOUNT_QUERY_USER_STATUS);
        online = _online;
        accounts = _accounts;
    }
}
