/*
 * Callbacks a conference list screen exposes to its presenter: add, remove and update of single
 * conferences, and whole-list replacement. It also covers empty, refresh and progress states,
 * opening a summary's detail, and error display.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;

import java.util.ArrayList;

public interface ConferenceListView {
    void addConference(Conference conf);

    void removeConference(Conference conf);

    void updateConference(Conference conf);

    void showNoData();

    void hideNoData();

    void showConferences(ArrayList<Conference> conferences);

    void setRefreshing(boolean needRefresh);

    void showProgress();

    void hideProgress();

    void showConferenceDetail(ConferenceSummary conference);

    void showError(String error);

}
