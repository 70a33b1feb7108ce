/*
 * Declares what a presentation selection presenter offers: access to the conference, reading the
 * intent, starting and stopping polling, loading the document list, uploading a picture, loading
 * resources for a chosen BoardInfo, and three navigation actions.
 */
package com.hospital.whiteboard.presenter;

import android.content.Intent;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.myhomepage.UploadImage;
import com.hospital.whiteboard.model.BoardInfo;

public interface PresentationPresenter {

	Conference getConference();

	void readIntent(Intent intent);

	void startPolling();

	void stopPolling();

	void loadPresentations();

	void uploadPicture(UploadImage uploadImage);

	void loadResources(BoardInfo boardInfo);

	void openPresentation();

	void openDrawing();

	void showEmptyState();
}
