/*
 * Contract for paging a document list, cancelling its requests and querying an item's conference.
 */
package com.hospital.webrtcclient.document.presenter;

import com.hospital.webrtcclient.document.model.DocumentItem;

public interface DocumentListHandler {
    void cancelRequest();
    void loadPage(int pageIndex);
    void queryConference(DocumentItem item);
}
