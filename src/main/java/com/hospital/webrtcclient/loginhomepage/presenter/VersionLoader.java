/*
 * Builds the release-notes list for a version screen, pairing each version number with its
 * localized notes string, newest first. It implements VersionProvider and keeps the LoginMarker
 * passed to its constructor.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.model.VersionInfo;
import com.hospital.webrtcclient.loginhomepage.view.LoginMarker;

import java.util.ArrayList;

public class VersionLoader implements VersionProvider {
    /**
     * Never cleared, so each call to loadVersions appends again: a second call returns 34 entries
     * instead of 17.
     */
    private ArrayList<VersionInfo> versions = new ArrayList<>();
    private final LoginMarker versionView;

    public VersionLoader(LoginMarker marker) {
        this.versionView = marker;
    }

    public ArrayList<VersionInfo> loadVersions(Context context) {
        // Parallel to numbers by index, so a new version must be added to both arrays at the same
        // position.
        String[] versionDetails = {
                context.getResources().getString(R.string.version_200),
                context.getResources().getString(R.string.version_201),
                context.getResources().getString(R.string.version_211),
                context.getResources().getString(R.string.version_212),
                context.getResources().getString(R.string.version_213),
                context.getResources().getString(R.string.version_220),
                context.getResources().getString(R.string.version_221),
                context.getResources().getString(R.string.version_222),
                context.getResources().getString(R.string.version_223),
                context.getResources().getString(R.string.version_224),
                context.getResources().getString(R.string.version_225),
                context.getResources().getString(R.string.version_226),
                context.getResources().getString(R.string.version_227),
                context.getResources().getString(R.string.version_228),
                context.getResources().getString(R.string.version_229),
                context.getResources().getString(R.string.version_230),
                context.getResources().getString(R.string.version_231)
        };
        String[] numbers = {"2.0.0", "2.0.1", "2.1.1", "2.1.2", "2.1.3", "2.2.0", "2.2.1", "2.2.2", "2.2.3", "2.2.4", "2.2.5", "2.2.6", "2.2.7", "2.2.8", "2.2.9", "2.3.0", "2.3.1"};
        VersionInfo version = null;

        // Walking from the last index puts "2.3.1" first and "2.0.0" last.
        for (int i = numbers.length - 1; i >= 0; i--) {
            version = new VersionInfo();
            version.setTitle(numbers[i]);
            version.setContent(versionDetails[i]);
            versions.add(version);
        }
        // Returns the field itself, so the caller holds the same list that later calls append to.
        return versions;
    }
}
