/*
 * Holds the string keys and integer codes that screens and components share: broadcast Intent
 * action names, Intent extra keys, request and result codes for startActivityForResult, a storage
 * folder name and a keyboard threshold. A sender and a receiver only meet when both use the same
 * field, because an IntentFilter matches an action by exact string and getXxxExtra finds a value
 * by exact key. The fields are static but not final, so they are not compile-time constants and
 * cannot serve as case labels in a switch; comparisons against them need if chains.
 */
package com.hospital.webrtcclient.common.util;

public class BroadcastConstants {
    /**
     * The action strings do not all share one prefix, so a receiver must register each full value
     * as written rather than build it from a common prefix.
     */
    public static String ACTION_NETWORK_DISCONNECT = "com.cci.webrtcclient.network.disconnect";

    public static String ACTION_LANGUAGE_CHANGE = "com.cci.webrtcclient.language.change";

    /**
     * One IntentFilter can list several of these actions; onReceive then tells them apart through
     * Intent.getAction().
     */
    public static String ACTION_INCOMING_CANCELED ="com.cci.webrtcclient.incoming.canceled";
    public static String ACTION_P2P_CONNECTED = "com.cci.webrtcclient.p2p.connected";
    public static String ACTION_P2P_PARTICIPANTS ="com.cci.webrtcclient.p2p.participants";
    public static String ACTION_HISTORYLOG_CHANGED = "com.cci.webrtcclient.historylog.changed";

    /**
     * Related actions such as these three need separate filter entries, since registering one
     * never delivers another.
     */
    public static String ACTION_INCOMING_CALL = "com.cci.webrtcclient.incoming.call";
    public static String ACTION_INCALLING = "com.cci.webrtcclient.incalling";
    public static String ACTION_UNCALLING = "com.cci.webrtcclient.uncalling";

    public static String ACTION_REJECT_CALL = "com.hospital.webrtcclient.RejectCall"; //拒绝所有来电
    public static String ACTION_RELOGIN_FINISH ="com.hospital.webrtcclient.Relogin_finish";//断网重连登录成功

    /**
     * ACTION_HAS_UPDATE and ACTION_NO_UPDATE form a pair; a screen waiting for either outcome has
     * to register both so that whichever is sent reaches it.
     */
    public static String ACTION_HAS_UPDATE = "com.cci.webrtcclient.hasupdate";
    public static String ACTION_NO_UPDATE = "com.cci.webrtcclient.noupdate";

    public static String ACTION_SELFVIEW_CLICKED = "com.cci.webrtcclient.selfview.clicked";

    /**
     * Request and result codes; they only need to be unique where one handler compares them,
     * such as the request or result codes of one screen. A CODE_ name is just its own value.
     */
    public static int CODE_10 = 10;
    /**
     * Each REQUEST_ value is passed to startActivityForResult and returns in onActivityResult as
     * requestCode, while RESULT_ values are passed to setResult and return as resultCode, so a
     * request and a result code are never compared with each other.
     */
    public static int CODE_100 =100;
    /**
     * Every result value here is positive, so none collides with Activity.RESULT_OK (-1) or
     * RESULT_CANCELED (0); a handler that gets 105 knows the other screen finished through
     * setResult rather than being cancelled.
     */
    public static int RESULT_GROUP_MEMBERS_CONFIRMED =105;
    public static int RESULT_CONTACTS_CONFIRMED = 103;
    public static int RESULT_CONTACTS_RETURNED = 104;
    public static int RESULT_PERSONAL_CONTACT_ADDED =37;
    public static int CODE_56 =56;
    public static int RESULT_CONTACT_PICKED = 57;
    public static int CODE_55 = 55;
    public static int REQUEST_PICK_ONE_CONTACT = 58;
    /**
     * Every request value in this class is at most 999, well inside the 16-bit range (0 to 65535)
     * that FragmentActivity accepts for requestCode.
     */
    public static int REQUEST_PICK_PARTICIPANTS = 125;
    public static int REQUEST_PICK_CONTACTS = 70;

    /**
     * ACTION_LOGIN_SUCCESS pairs with ACTION_LOGIN_FAILURE further down; a listener for the login
     * outcome needs both in its filter.
     */
    public static String ACTION_LOGIN_SUCCESS = "com.cci.webrtcclient.login_success";

    /**
     * Extra keys start here; each names one slot in an Intent's extras Bundle, and putting the
     * same key twice keeps only the last value.
     */
    public static String EXTRA_USERINFO_DISPLAYNAME = "USERINFO_DISPLAYNAME";
    public static String EXTRA_USERINFO_CHANGE = "USERINFO_CHANGE";

    /**
     * A key string is not always the field name without EXTRA_, so code should always go through
     * the field and never retype the literal.
     */
    public static String EXTRA_IS_MEETING = "ISMEEITNG";
    public static String EXTRA_IS_MINUS = "ISMINUS";
    public static String EXTRA_HEAD_PATH ="HEADPATH";
    public static String EXTRA_IS_MYSELF ="ISMYSELF";

    public static String EXTRA_CHOOSED_CONFERENCE_ROOM = "CHOOSED_CONFERENCE_ROOM";
    /**
     * Holds the same string as EXTRA_CHOOSED_CONFERENCE_ROOM, so both names address one slot and a
     * value put under one is found under the other.
     */
    public static String EXTRA_CHOOSED_CONFERENCE_ROOM_KEY = "CHOOSED_CONFERENCE_ROOM";
    public static String EXTRA_NEW_CONFERENCE_ROOM_NAME = "NEW_CONFERENCE_ROOM_NAME";
    public static String EXTRA_CHOOSED_CONFERENCE_ROOM_BACK = "CHOOSED_CONFERENCE_ROOM_BACK";
    public static String EXTRA_MEETING_INFO = "MEETINGINFO";
    public static String EXTRA_COMPANY_CONTACT="COMPANYCONTACT";

    /**
     * PATH_CCI is FOLDER_CCI with a leading slash, ready to append to a directory path string,
     * while FOLDER_CCI suits APIs that take a bare child name.
     */
    public static String PATH_CCI = "/cci";
    public static String FOLDER_CCI = "cci";
    public static String EXTRA_CONFERENCE_ALIAS ="CONFERENCE_ALIAS";
    public static String EXTRA_CALL_LOG ="CALL_LOG";
    public static String EXTRA_TOKEN = "TOKEN";
    public static String EXTRA_CALL_TYPE = "CALL_TYPE";
    public static String EXTRA_CONTACT_COMPANY = "CONTACT_COMPANY";
    public static String EXTRA_CONTACT_PHONE = "CONTACT_PHONE";
    public static String EXTRA_IS_CONTACT_PERSONAL_ACTIVITY = "IS_CONTACT_PERSONAL_ACTIVITY";

    /**
     * The PIN type, host PIN and guest PIN have separate keys, so all three can travel together in
     * one Intent.
     */
    public static String EXTRA_CONFERENCE_BEAN = "CONFERENCEBEAN";
    public static String EXTRA_PIN_TYPE = "PINTYPE";
    public static String EXTRA_HOST_PIN = "HOSTPIN";
    public static String EXTRA_GUEST_PIN = "GUESTPIN";

    public static String EXTRA_PERSONAL_CHANGE_TYPE = "PERSONAL_CHANGE_TYPE";
    /**
     * REQUEST_ADD_PERSONAL_CONTACT is a request code and the next two are result codes; they reach
     * onActivityResult in different parameters, so their values only need to differ within their
     * own kind.
     */
    public static int REQUEST_ADD_PERSONAL_CONTACT = 23;
    public static int RESULT_NICKNAME_CHANGED = 77;
    public static int RESULT_USER_INFO_CHANGED = 78;
    public static int CODE_75 = 75;
    public static int CODE_333 = 333;
    /**
     * The values 60 to 64 are all distinct, so a handler can tell each of these outcomes apart by
     * the code alone.
     */
    public static int REQUEST_PICK_ROOMS = 62;
    public static int RESULT_ROOMS_PICKED = 60;
    public static int RESULT_ROOM_ADDED = 61;
    public static int RESULT_MEETING_ROOMS = 64;

    public static int CODE_50 = 50;
    public static int CODE_150 = 150;

    /**
     * The chosen and single-chosen flags use separate keys, so a single-choice flag never
     * overwrites the general chosen flag in the same Intent.
     */
    public static String EXTRA_MEMBER_CHOOSED = "MEMBER_CHOOSED";
    public static String EXTRA_NEW_CONTACT = "NEW_CONTACT";
    public static String EXTRA_IS_CHOOSED ="ISCHOOSED";
    public static String EXTRA_IS_SINGLE_CHOOSED = "ISSINGLECHOOSED";
    public static String EXTRA_IS_NEW_GROUP ="ISNEWGROUP";
    public static String EXTRA_MEETING_ROOM ="MEETING_ROOM";
    public static String EXTRA_ADDMEMBER_CONTACT = "ADDMEMBER_CONTACT";
    public static String EXTRA_EXISTED_CONTACT = "EXISTED_CONTACT";
    public static String EXTRA_SINGLE_CHOOSE_FORM_CONTACT ="SINGLECHOOSEFORMCONTACT";
    public static String EXTRA_GROUP_ID = "GROUP_ID";
    public static String EXTRA_IS_CONTACT_COMPANY ="ISCONTACTCOMPANY";
    public static String EXTRA_IS_CONTACT_PERSONAL = "ISCONTACTPERSONAL";
    public static String EXTRA_IS_GROUP ="ISGROUP";
    public static String EXTRA_IS_HAVE_DEFAULT_HOST="ISHAVEDEFAULTHOST";
    public static String EXTRA_KEY_CONTACT = "KEY_CONTACT";

    public static String ACTION_LOGIN_FAILURE = "com.cci.webrtcclient.login_failure";
    public static String EXTRA_DOC_RECORD_SHARE = "DOC_RECORD_SHARE"; //会中共享文档和录制文件
    public static String EXTRA_IS_FILE = "IS_FILE";
    public static String EXTRA_IS_RECORD = "IS_RECORD";
    /**
     * Request 999 and result 998 are adjacent but are matched against different onActivityResult
     * parameters, so they never shadow each other.
     */
    public static int REQUEST_SELECTED_DOCUMENTS = 999;
    public static int RESULT_SELECTED_DOCUMENTS = 998;
    public static String EXTRA_MORE_FILE_TYPE = "MORE_FILE_TYPE";
    public static String EXTRA_MORE_FILE_KEY = "MORE_FILE_KEY";
    public static String EXTRA_FILE_EDIT = "FILE_EDIT";
    /**
     * CODE_997 sits next to 998 and 999, which is harmless only as long as it is compared within
     * its own kind of code.
     */
    public static int CODE_997 = 997;
    public static String EXTRA_CONFERENCE_ID = "CONFERENCE_ID";
    public static String EXTRA_FROM_SETTINGS = "FROMSETTINGS";
    public static String EXTRA_VERSION_NUM = "VERSION_NUM";
    public static String EXTRA_IS_URL = "IS_URL";
    public static String EXTRA_URL = "URL";
    public static String EXTRA_PRESENTATION_LIST = "PRESENTATION_LIST";
    public static String EXTRA_IS_PRESENTATION = "IS_PRESENTATION";
    public static String EXTRA_PRESENTATION = "PRESENTATION";
    public static String EXTRA_IS_WHITEBOARD = "IS_WHITEBOARD";

    public static String EXTRA_TERMINAL_ADDRESS = "TERMINAL_ADRESS";

    /**
     * Three parallel keys for personal-info edits; a sender may put any mix of them, and
     * getStringExtra returns null for each one that was not put.
     */
    public static String EXTRA_PERSONAL_CHANGE_PHONE = "PERSONAL_CHANGE_PHONE";
    public static String EXTRA_PERSONAL_CHANGE_NICKNAME = "PERSONAL_CHANGE_NICKNAME";
    public static String EXTRA_PERSONAL_CHANGE_EMAIL = "PERSONAL_CHANGE_EMAIL";

    public static String EXTRA_NEW_MEETING_ADD = "NEWMEETINGADD";

    public static String EXTRA_SAMPLE_RECORD = "SAMPLERECORD";
    public static String EXTRA_IS_CONFERENCE = "ISCONFERENCE";
    public static String EXTRA_SELECTED_PERSONS = "SELECTEDPERSONS";
    public static String EXTRA_PIN_IS_CORRECT = "PINISCORRECT";
    public static String EXTRA_BIND_PHONE = "BINDPHONE";
    public static String EXTRA_BIND_EMAIL = "BINDEMAIL";
    public static String EXTRA_BIND_TYPE = "BINDTYPE";
    public static String EXTRA_VIDEO_TOKEN = "VIDEOTOKEN";
    public static String EXTRA_VIDEO_CONFERENCE_ID = "VIDEOCONFERENCEID";
    public static String EXTRA_IS_VIDEO = "ISVIDEO";
    public static String EXTRA_P2P_CALL_BEAN = "P2PCALLBEAN";
    public static String EXTRA_LIVE_BEAN = "LIVEBEAN";
    public static String EXTRA_LOCAL_MEDIA_LIST = "LOCALMEDIA_LIST";
    public static String EXTRA_IMG_PID_LIST = "IMGPID_LIST";
    public static String EXTRA_DELETE_PID_LIST = "DELETEPID_LIST";
    public static String EXTRA_IMG_PATH = "IMG_PATH";
    public static String EXTRA_TAG_HEAD = "TAG_HEAD";
    public static String EXTRA_SELECTED_DOCS = "SELECTED_DOCS";
    public static String EXTRA_IS_SHARE_DOC = "IS_SHARE_DOC";
    public static String EXTRA_MY_DOCUMENT = "MY_DOCUMENT";
    public static String EXTRA_IS_DOCUMENT = "IS_DOCUMENT";
    public static String EXTRA_IS_DOC_RECORD = "IS_DOC_RECORD";

    public static String ACTION_REFRESH_TOKEN_FAILURE = "com.hospital.webrtcclient.Refreshtoken_failure"; //token 过期

    /**
     * Conference, video and network disconnects arrive under three different actions, so a screen
     * must register each one it has to react to.
     */
    public static String ACTION_CONFERENCE_DISCONNECT = "com.cci.webrtcclient.conference_disconnect";

    public static String ACTION_VIDEO_DISCONNECT ="com.cci.webrtcclient.video_disconnect";

    public static String ACTION_PARTICIPANTS_CHANGE = "com.cci.webrtcclient.participants_change";  //进入新成员 或者 退出成员
    public static String ACTION_PARTICIPANT_CHANGE ="com.cci.webrtcclient.participant_change";//成员发生变化
    /**
     * A third participant action beside the two commented above; the plural and singular strings
     * differ by one letter, so only the fields should be used.
     */
    public static String ACTION_PARTICIPANTS_SYNC = "com.cci.webrtcclient.participants_sync";

    public static String ACTION_LOGIN_ADDNUMBER ="com.cci.webrtcclient.login_addnumber";
    public static String ACTION_MSG_RECEIVED = "com.cci.webrtcclient.msg_received";

    /**
     * Begin/end and success/failure pairs follow; a receiver that keeps state between the two
     * events needs both actions in its filter.
     */
    public static String ACTION_DATAVIDEO_BEGIN ="com.cci.webrtcclient.datavideo_begin";
    public static String ACTION_DATAVIDEO_END = "com.cci.webrtcclient.datavideo_end";

    public static String ACTION_POSTDATAVIDEO_SUCCESS ="com.cci.webrtcclient.postdatavideo_success";
    public static String ACTION_POSTDATAVIDEO_FAILURE = "com.cci.webrtcclient.postdatavideo_failure";


    public static String ACTION_CONTACT_TITLE_LAYOUT = "com.cci.webrtcclient.conference.contact_title_layout";

    public static String ACTION_CONTACT_CHANGE ="com.cci.webrtcclient.contact.change";
    public static String ACTION_GROUP_CHANGE ="com.cci.webrtcclient.group.change";
    public static String ACTION_WIDGET_CALL ="com.cci.webrtcclient.widget.call";
    public static String ACTION_WIDGET_TEST ="com.cci.webrtcclient.widget.test";

    public static String ACTION_MYINFO_CHANGE = "com.cci.webrtcclient.myinfo.change";

    /**
     * Success and failure of the same change come as two actions rather than one action with a
     * result extra, so a receiver learns the outcome from getAction() alone.
     */
    public static String ACTION_AUDIOONLY_CHANGED_SUCCESS ="com.cci.webrtcclient.audioonly.changed.success";
    public static String ACTION_AUDIOONLY_CHANGED_FAILURE = "com.cci.webrtcclient.audioonly.changed.failure";
    public static String ACTION_CONFERENCE_UPDATE = "com.cci.webrtcclient.conference.update";

    public static String ACTION_FAVORITE_CHANGE = "com.cci.webrtcclient.favorite.change";
    public static String ACTION_CONFERENCE_SHOWPOPUPWINDOW = "com.cci.webrtcclient.conference_showpopupwindow";  //显示会议会中菜单
    public static String ACTION_CONFERENCE_ANGLENUMBER ="com.cci.webrtcclient.conference_anglenumber";

    /**
     * REQUEST_CODE_MEETING_ROOM (170) and RESULT_CODE_MEETING_ROOM (171) differ by one but are
     * matched against different onActivityResult parameters.
     */
    public static int REQUEST_CODE_HEAD_IMAGE = 160;
    public static int REQUEST_CODE_MEETING_ROOM = 170;
    public static int RESULT_CODE_MEETING_ROOM = 171;
    /** Pixels of the window hidden below the visible frame above which the soft keyboard counts as shown. */
    public static int KEYBOARD_HEIGHT_THRESHOLD = 150;
}
