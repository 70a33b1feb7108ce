/*
 * Base event type shared by all shown events. Each shown subclass passes one fixed EventType to
 * the super constructor and adds its own public result fields. Plain Event instances are built
 * with the no-arg or type constructor and carry a contact, document or call item through setters.
 * Since setType is public, the type can be changed after construction, and which getters return
 * non-null depends on how the event was built.
 */
package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCCallItem;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.document.model.DocumentItem;

public class Event {
    private EventType type;
    /**
     * Optional payloads for plain events; each one stays null until its setter is called, and no
     * subclass constructor fills them.
     */
    private ContactDetail contact;
    private DocumentItem document;
    private JCCallItem callItem;

    /**
     * Leaves type null, so callers using this constructor must call setType before anything reads
     * getType.
     */
    public Event(){

    }

    public Event(EventType type) {
        this.type = type;
    }

    public DocumentItem getDocument(){
        return document;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setContact(ContactDetail contact) {
        this.contact = contact;
    }

    public void setDocument(DocumentItem document) {
        this.document = document;
    }

    public void setCallItem(JCCallItem callItem) {
        this.callItem = callItem;
    }

    public ContactDetail getContact() {
        return contact;
    }

    public EventType getType() {
        return type;
    }

    public JCCallItem getCallItem() {
        return callItem;
    }

    /**
     * Every event kind, both those fixed by the subclasses (LOGIN, MESSAGE, STORAGE, CONFERENCE_*,
     * and so on) and those used with plain Event instances.
     */
    public enum EventType {
        CREATE_CONTACTPERSON,
        MODIFY_CONTACTPERSON,
        DELETE_CONTACTPERSON,
        ADD_SELECT_CONTACT,
        REMOVE_SELECT_CONTACT,
        ADD_FAVORITE_CONTACT,
        REMOVE_FAVORITE_CONTACT,
        CREATE_GROUP,
        DELETE_GROUP,
        UPDATE_GROUP,
        SHOW_CONTACTTTILE,
        HIDE_CONTACTTTILE,
        PERMISSION_CALENDER_NOTICE,
        PERMISSION_CAMERA_AUDIO_NOTICE_P2P,
        PERMISSION_CAMERA_AUDIO_NOTICE_CONTACT,
        PERMISSION_CONTACT,
        START_CONFERENCE_TIMER,
        STOP_CONFERENCE_TIMER,
        RELOGIN,
        RELOGIN_FINISH,
        Exit,
        LOGIN,
        LOGOUT,
        LOGINSUCCESS,
        LOGINFAIL,
        CLIENT_STATE_CHANGE,
        CALL_ADD,
        CALL_UPDATE,
        CALL_REMOVE,
        CALL_MESSAGE_RECEIVED,
        CALL_UI,
        CONFERENCE_JOIN,
        CONFERENCE_LEAVE,
        CONFERENCE_STOP,
        CONFERENCE_QUERY,
        CONFERENCE_PARTP_JOIN,
        CONFERENCE_PARTP_LEAVE,
        CONFERENCE_PARTP_UPDATE,
        CONFERENCE_PROP_CHANGE,
        CONFERENCE_MESSAGE_RECEIVED,
        MESSAGE,
        STORAGE,
        GROUP_LIST,
        GROUP_INFO,
        NOT_FUND,
        CALL_DECLINE,
        CALL_NOTLOGIN,
        CALL_FUNCTION_ERROR,
        TIMEOUT,
        NETWORK,
        OVER_LIMIT,
        ANSWER_FAIL,
        BUSY,
        USER_OFFLINE,
        OTHER,
        NONE,
        ACCOUNT_QUERY_USER_STATUS,
        CANCEL_DOC_SELECTED,
        MODIFY_DOC_SELECTED,
        MODIFY_DOC_SELECTED_RESOLUTION,
        MODIFY_DOC_SELECTED_RECORD,
        CANCEL_FILE_SELECTED,
        CANCEL_RECORD_SELECTED,
        REMOVE_DOC_SELECTED,
        P2PHISTORYLOG_CHANGED,
        DOC_UNREAD_CHANGED,
        USER_INFO_CHANGE,
        START_SHARE,
        START_WHITEBOARD
    }
}
