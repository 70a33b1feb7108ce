package com.iflytek.aiui;

/** Stand-in for the iFlytek AIUI SDK's event listener (a device voice service; see AIUIAgent). */
public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
