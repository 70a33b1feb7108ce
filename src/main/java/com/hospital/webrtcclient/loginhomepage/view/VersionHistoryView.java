/*
 * Contract for a version list screen: it can close, open one version's details, or open the
 * remaining versions.
 */
package com.hospital.webrtcclient.loginhomepage.view;

public interface VersionHistoryView {
    void closePage();
    void openVersionDetail(String versionNumber);
    void openOtherVersions();
}
