package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCStorageItem;

/**
 * Type is always STORAGE; carries only the storage item.
 */
public class StorageEvent extends Event {
    public JCStorageItem storageItem;

    public StorageEvent(JCStorageItem _storageItem) {
        super(EventType.STORAGE);
        storageItem = _storageItem;
    }
}
