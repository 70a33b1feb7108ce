package com.luck.picture.lib;

/**
 * Stand-in for the resource class of PictureSelector 2 (not served): the resources of the picture
 * library that the app names, merged into the app's own as a library's are.
 */
public final class R {
    public static final class color {
        public static final int white = com.hospital.webrtcclient.R.color.white;
    }
}
