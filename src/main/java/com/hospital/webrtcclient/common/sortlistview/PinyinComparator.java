/*
 * Sorts contacts for the indexed list by the letter stored in remark, and pushes "#" and blank
 * letters to the end.
 */
package com.hospital.webrtcclient.common.sortlistview;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.Comparator;

/**
 * Orders contacts by their index letter (kept in remark): A to Z, then "#" for everything else.
 */
public class PinyinComparator implements Comparator<ContactDetail> {

    @Override
    public int compare(ContactDetail a, ContactDetail b) {
        return key(a).compareTo(key(b));
    }

    /** "#" and a missing letter sort after "Z". */
    private static String key(ContactDetail contact) {
        String letter = contact.getRemark();
        // "~" (0x7E) compares above "Z" (0x5A), so these contacts sort after every letter.
        return letter == null || letter.isEmpty() || "#".equals(letter) ? "~" : letter;
    }
}
