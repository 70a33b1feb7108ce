/*
 * Declares one asynchronous call that saves two boolean settings and answers through a callback.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.hospital.webrtcclient.common.network.ApiClient;

public interface AttributeApi {
    void saveAttribute(boolean autoCall , boolean needAuto ,  ApiClient.ApiCallback apiCallback);
}
