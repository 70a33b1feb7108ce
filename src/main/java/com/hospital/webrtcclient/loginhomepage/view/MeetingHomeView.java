/*
 * Pushes the home screen's state from the presenter to the view; none of the methods return data.
 * Each tab has a select…Tab method and a matching show…Fragment method, with resetTabColors beside
 * them, so a tab switch can be split into clearing, marking and showing. Record state arrives as a
 * string, and pushed messages arrive as raw JSON.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import org.json.JSONObject;

/**
 * The tabbed home (IndexActivity) as MeetingHomePresenter drives it: the six tabs, the record
 * button's state, the unread-document badge and the meeting's push messages.
 */
public interface MeetingHomeView {

    void closeActivity();

    void goToUserLogin();

    void showLoadingDialog();

    void hideLoadingDialog();

    void setRecordClickable(boolean clickable);

    void resetTabColors();

    void selectMeetingTab();

    void showMeetingFragment();

    void selectSetupTab();

    void showSettingFragment();

    void selectDirectoriesTab();

    void showContactFragment();

    void selectCallTab();

    void showP2pCallFragment();

    void selectSipCallTab();

    void showSipCallFragment();

    void selectDocumentTab();

    void showDocumentFragment();

    void onRecordStateChanged(String state);

    void showDocUnreadBadge();

    void hideDocUnreadBadge();

    void onJsonMessage(JSONObject json);
}
