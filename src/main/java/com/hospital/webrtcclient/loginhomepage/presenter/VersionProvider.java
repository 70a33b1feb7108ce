/*
 * Supplies version entries, using the given Context to read their text from resources.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;

import com.hospital.webrtcclient.loginhomepage.model.VersionInfo;

import java.util.ArrayList;

public interface VersionProvider {
    ArrayList<VersionInfo> loadVersions(Context context);
}
