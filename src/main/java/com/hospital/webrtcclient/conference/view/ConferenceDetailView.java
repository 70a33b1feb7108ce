/*
 * Callbacks the presenter invokes to move the meeting tab between screens, popups and tabs.
 */
package com.hospital.webrtcclient.conference.view;

/**
 * The meeting tab's view: what MeetingHomePresenterImpl asks of ConferenceDetailFragment.
 */
public interface ConferenceDetailView {
    void resetToFirstTab();

    void showMorePopup();

    /**
     * index picks the tab and number sets its badge count.
     */
    void setTabBadge(int index, int number);

    void refreshTabTitles();

    void exitActivity();

    void openUserInfo();

    void startNewMeeting(int model);

    void dismissMorePopup();

    void openMeetingLogin();

    void openUseGrasp();

    void openSearch();

    void openMeetingRoom();

    void openTerminalCall();
}
