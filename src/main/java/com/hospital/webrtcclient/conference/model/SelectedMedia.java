/*
 * Extends the picture library's LocalMedia with a selected flag that starts false.
 */
package com.hospital.webrtcclient.conference.model;

import com.luck.picture.lib.entity.LocalMedia;

public class SelectedMedia extends LocalMedia {
    private boolean selected = false;

    public SelectedMedia() {

    }

    public SelectedMedia(String path) {

    }
}
