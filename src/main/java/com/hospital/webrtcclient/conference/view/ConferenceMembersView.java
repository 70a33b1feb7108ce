/*
 * Member-list screen operations: show or hide the list and mute state, clear members or remove one
 * by index, and read the raw list.
 */
package com.hospital.webrtcclient.conference.view;

import java.util.ArrayList;

public interface ConferenceMembersView {

    void hideMemberList();

    void showMemberList();

    void hideMuteState();

    void showMuteState();

    void clearMembers();

    void removeMemberAt(int index);


    ArrayList getMembers();
}
