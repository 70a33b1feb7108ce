/*
 * Walks the array once in order and returns a new list in the same order, so an empty array gives
 * an empty list.
 */
package com.hospital.webrtcclient.conference.parser;

import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.ContactInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people checked in to a meeting ({name, phone, createDatetime} each), as CheckInAdapter
 * shows them: the name under department, the check-in time under avatar, the phone under title.
 */
public class CheckInParser {

    public static ArrayList<ContactInfo> parseCheckIns(JSONArray jsonArray) {
        ArrayList<ContactInfo> checkIns = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            // Entries that are null or not objects are skipped, so the result can be shorter than
            // the input.
            if (jsonObject == null) {
                continue;
            }
            ContactInfo contact = new ContactInfo();
            // A missing name or phone becomes an empty string.
            contact.setDepartment(jsonObject.optString("name"));
            contact.setTitle(jsonObject.optString("phone"));
            // createDatetime is read as a long, 0 when absent or not numeric, and that value is
            // passed to the formatter as it is.
            contact.setAvatar(DateTimeUtils.formatDateTime(jsonObject.optLong("createDatetime")));
            checkIns.add(contact);
        }
        return checkIns;
    }
}
