package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2's constants (the library is not served): the ones the app names. */
public final class PictureConfig {
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
}
