/*
 * Contract for stepping forward or back through a multi-step flow, or ending it.
 */
package com.hospital.webrtcclient.loginhomepage.view;

public interface FlowNavigator {
    void showNextStep();
    void showPreviousStep();
    void finishFlow();
}
