/*
 * Callbacks through which the presenter drives the home screen. All of them return void, so the
 * presenter never reads state back from the view. Data comes in only through updateConferenceList,
 * showConferenceDetail, openVideo and openMeeting, and finishRefresh reports whether a refresh
 * succeeded.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import com.hospital.webrtcclient.conference.model.Conference;

import java.util.ArrayList;

/**
 * The home screen as NewIndexPresenter drives it: navigation to the screens behind the entries,
 * the meeting list and the loading state.
 */
public interface HomeView {

    void openMeeting(int layoutType);

    void showConferenceDetail(Conference conf);

    void showToast(String msg);

    void updateConferenceList(ArrayList<Conference> confList);

    void finishRefresh(boolean success);

    void closePage();

    void showLoginError(int errorCode);

    void openVideo(Conference conf);

    void openContacts();

    void openDocuments();

    void openMeetingLogin();

    void openHomePage();

    void onPlaceholder();

    void updateConfCount();

    void openMeetingActivity();

    void openUserLogin();

    void openScanner();

    void showLoading();

    void hideLoading();
}
