/*
 * Picks an avatar background by hashing the key into a fixed list, so a key always maps to the
 * same drawable.
 */
package com.hospital.webrtcclient.common.util;

import com.hospital.webrtcclient.R;

/**
 * The round background behind a text avatar: the same key always gets the same colour.
 */
public class AvatarColors {
    private static final int[] BACKGROUNDS = {
            R.drawable.avatar_bg_blue, R.drawable.avatar_bg_green,
            R.drawable.avatar_bg_orange, R.drawable.avatar_bg_purple};

    /** An empty or null key gives the first colour. */
    public static int getBackgroundRes(String key) {
        if (key == null || key.isEmpty()) {
            return BACKGROUNDS[0];
        }
        // Masking the sign bit keeps the index non-negative: hash -5 becomes 2147483643, which
        // gives index 3, the purple background.
        return BACKGROUNDS[(key.hashCode() & 0x7fffffff) % BACKGROUNDS.length];
    }
}
