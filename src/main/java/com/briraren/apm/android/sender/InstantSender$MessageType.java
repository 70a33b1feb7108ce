package com.briraren.apm.android.sender;

/**
 * packageName is the key group for the SharedPrefsUtil cache, and address is the path appended to
 * the server URL.
 */
public enum InstantSender$MessageType {
    DURATION("BrirarenDuration", "/appcollector/android_app_use_duration"),
    CRASH("BrirarenCrash", "/appcollector/android_crash"),
    ANR("BrirarenAnr", "/appcollector/android_anr");

    String packageName;
    private String address;
    /**
     * Never set in the constructor, so getType() returns 0 for every constant.
     */
    private int type;

    InstantSender$MessageType(String packageName, String address) {
        this.packageName = packageName;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }
}
