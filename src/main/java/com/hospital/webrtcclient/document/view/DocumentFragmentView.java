/*
 * Callbacks a document fragment receives when an item's progress or name changes.
 */
package com.hospital.webrtcclient.document.view;

public interface DocumentFragmentView {
    void onProgressChanged(int position, int progress);

    void onNameChanged(String name);
}
