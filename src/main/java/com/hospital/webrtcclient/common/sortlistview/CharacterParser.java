/*
 * Builds the key one character at a time: toPinyin passes each char through initialOf, which
 * encodes CJK characters as GB2312 and finds the code's range in STARTS.
 */
package com.hospital.webrtcclient.common.sortlistview;

import java.nio.charset.Charset;

/**
 * Turns names into a pinyin key for sorting and searching: each common Chinese character becomes
 * the initial of its pinyin (张三 gives "zs"), other characters stay as they are. The initial
 * comes from the character's GB2312 code: the 3,755 level-1 characters are ordered by pinyin, so
 * each initial covers one range of codes.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** The first level-1 code of each initial, as (row * 100 + column); the last entry ends "z". */
    private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 23 initials against 24 starts, so STARTS[i + 1] in the loop stays in range.
     */
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

    public static CharacterParser getInstance() {
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            pinyin.append(initialOf(c));
        }
        return pinyin.toString();
    }

    private char initialOf(char c) {
        // Anything outside the basic CJK block U+4E00 to U+9FA5, letters and digits included, is
        // returned unchanged.
        if (c < 0x4E00 || c > 0x9FA5) {
            return c;
        }
        byte[] gb = String.valueOf(c).getBytes(GB2312);
        // A character GB2312 cannot encode comes out as a single replacement byte, so it is
        // returned unchanged.
        if (gb.length != 2) {
            return c;
        }
        // Row and column are each byte minus 160. For example, bytes 0xB0 0xA1 give (176 - 160) *
        // 100 + (161 - 160) = 1601, the first start, so the initial is "a".
        int code = ((gb[0] & 0xff) - 160) * 100 + (gb[1] & 0xff) - 160;
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= STARTS[i] && code < STARTS[i + 1]) {
                return INITIALS.charAt(i);
            }
        }
        // Codes from 5590 up, where the level-2 characters lie, match no range.
        return c;
    }
}
