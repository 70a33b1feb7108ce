/*
 * Declares the no-argument commands the guide screen issues to its presenter; every result reaches
 * the screen through the presenter's own effects, never through return values.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

/**
 * What the guide screen asks of its presenter: the page polling, the login check, the
 * environment label and switch, and the version text.
 */
public interface GuideContract {
    void startPolling();

    void stopPolling();

    void onLoginCheck();

    void releaseMeetingService();

    void toggleEnvironment();

    void showDefaultGuide();

    void refreshEnvironmentLabel();
}
