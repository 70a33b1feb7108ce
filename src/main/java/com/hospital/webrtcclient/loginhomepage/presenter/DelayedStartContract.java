/*
 * Contract for scheduling a delayed start step, or cancelling it.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

public interface DelayedStartContract {
    void startAfterDelay();
    void cancel();
}
