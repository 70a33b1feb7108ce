package com.juphoon.cloud;

/**
 * Stand-in for the JC SDK's call callback (com.juphoon.cloud, not served): a call item was
 * added (placed or ringing in), changed state, or ended with a JCCall reason.
 */
public interface JCCallCallback {
    void onCallItemAdd(JCCallItem item);

    void onCallItemRemove(JCCallItem item, int reason);

    void onCallItemUpdate(JCCallItem item);
}
