package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;

import com.hospital.webrtcclient.loginhomepage.model.FeatherInfo;

import java.util.ArrayList;

/**
 * Provides the pages that present new features.
 */
public interface FeatherProvider {

    /**
     * Returns the version number that selects which set of pages getItems builds.
     */
    int getType();

    /**
     * Returns the pages for the current type; the list may be empty.
     */
    ArrayList<FeatherInfo> getItems(Context context);
}
