/*
 * Returns a span-coloured copy of a text that marks every case-insensitive match of a keyword,
 * leaving the text itself unchanged.
 */
package com.hospital.webrtcclient.document.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours each occurrence of the search keyword in a text, ignoring case.
 */
public class HighlightUtils {

    public static CharSequence highlight(int color, String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        // An empty keyword is returned unmarked; indexOf finds "" at every index and end would
        // never advance, so the loop could not end.
        if (keyword == null || keyword.isEmpty()) {
            return spannable;
        }
        // Searching lowercased copies finds matches in any case: keyword "Doc" in "my doc.pdf"
        // colours indices 3 to 6.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = start + lowerKeyword.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from end keeps matches from overlapping: "aa" in "aaa" colours only 0
            // to 2.
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return spannable;
    }
}
