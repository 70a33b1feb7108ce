/*
 * Callbacks a paged document screen implements: last page number, item updates, toasts, refresh
 * and load-more switches, and per-item selection and refreshing state.
 */
package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public interface DocumentPageView {
    void setLastPage(int page);

    void updateItems(ArrayList<DocumentItem> items);

    void showToast(int resId);

    void setRefreshEnabled(boolean enabled);

    boolean isSelected(DocumentItem item);

    void setLoadMoreEnabled(boolean enabled);

    void updateLoadState();

    boolean isRefreshing();
}
