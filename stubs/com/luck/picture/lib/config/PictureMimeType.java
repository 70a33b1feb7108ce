package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2's media types (the library is not served): the ones the app names. */
public final class PictureMimeType {
    public static final String PNG = ".png";

    public static int ofImage() {
        return 1;
    }
}
