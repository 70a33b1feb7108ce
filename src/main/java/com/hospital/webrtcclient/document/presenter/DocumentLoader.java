/*
 * Contract for loading a document screen's unread count and posting events.
 */
package com.hospital.webrtcclient.document.presenter;

import com.hospital.webrtcclient.common.event.Event;

public interface DocumentLoader {
    void loadUnreadCount();
    void postEvent(Event.EventType eventType);
}
