/*
 * Turns server JSON replies about meeting users into MeetingProfile objects and display strings.
 * parseUserList and parseUser check the success flag, then pass each user object to
 * fillUserFields, which copies the known keys into the profile. getStatusText later reads the
 * attendance reply back out of that same profile. On failure these methods show the server's msg
 * as a toast or only print the error, and still return what they built, so callers get empty,
 * partly filled or null results rather than an exception.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.MeetingProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceJsonParser {

    /**
     * Picks a status line from the avatar field, which fillUserFields fills from the detail key.
     * For other and offline it uses the signature, filled from the note key, as the reason. An
     * unknown value gives an empty string, and a null avatar makes the String switch throw
     * NullPointerException.
     */
    public static String getStatusText(Context context, MeetingProfile p) {
        String avatar = p.getAvatar();
        String attend = "";
        switch (avatar) {
            case "tentative":
                attend = context.getString(R.string.str_provisional);
                break;
            case "conflict":
                attend = context.getString(R.string.str_conflict2);
                break;
            case "leave":
                attend = context.getString(R.string.str_leave);
                break;
            case "nonVideo":
                attend = context.getString(R.string.str_join);
                break;
            case "other":
                attend = "原因：" + p.getSignature();
                break;
            case "offline":
                attend = String.format(context.getResources().getString(R.string.str_reply_offline2), p.getSignature());
                break;
            case "online":
                attend = context.getString(R.string.str_attend_online);
        }
        return attend;
    }

    /**
     * Returns one profile for each entry of data.rows. When success is false, the server's msg is
     * shown as a toast and the list is empty. A JSONException stops the loop and returns the
     * profiles built up to that point.
     */
    public static ArrayList<MeetingProfile> parseUserList(JSONObject jObj) {
        MyApplication myApp = MyApplication.getInstance();
        ArrayList<MeetingProfile> profiles = new ArrayList<>();
        try {
            MeetingProfile profile;
            boolean hasPoint = jObj.getBoolean("success");
            if (hasPoint) {
                JSONObject dataObj = jObj.getJSONObject("data");
                JSONArray uList = dataObj.getJSONArray("rows");
                for (int k = 0; k < uList.length(); k++) {
                    profile = new MeetingProfile();
                    JSONObject jp = (JSONObject) uList.get(k);
                    fillUserFields(jp, profile);
                    profiles.add(profile);
                }
            } else {
                CommonUtils.showToast(myApp.getApplicationContext(), jObj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profiles;
    }

    /**
     * Each key is copied only when hasKey says so, so absent keys leave the profile's earlier
     * value. JSON keys map to unrelated setter names, and readers must use that same mapping.
     */
    public static void fillUserFields(JSONObject data, MeetingProfile profile) {
        try {
            if (CommonUtils.hasKey(data, "id"))
                profile.setCode(data.getString("id"));
            if (CommonUtils.hasKey(data, "createDatetime")) {
                String createDate = data.getString("createDatetime");
                // Keeps everything after the first hyphen, so a value shaped YYYY-MM-DD hh:mm
                // becomes MM-DD hh:mm. With no hyphen, indexOf gives -1 and the whole string is
                // kept.
                profile.setHospital(createDate.substring(createDate.indexOf("-") + 1, createDate.length()));
            }
            if (CommonUtils.hasKey(data, "modifyDatetime")) {
                String createDate = data.getString("modifyDatetime");
                // The year is dropped only when DateTimeUtils reports the same year; otherwise the
                // full timestamp is stored.
                if (DateTimeUtils.isSameYear(createDate)) {
                    profile.setDepartment(createDate.substring(createDate.indexOf("-") + 1, createDate.length()));
                } else
                    profile.setDepartment(createDate);
            }
            if (CommonUtils.hasKey(data, "conferenceId"))
                profile.setJobTitle(data.getString("conferenceId"));
            if (CommonUtils.hasKey(data, "userId"))
                profile.setName(data.getString("userId"));
            if (CommonUtils.hasKey(data, "conferenceUserId"))
                profile.setAlias(data.getString("conferenceUserId"));
            if (CommonUtils.hasKey(data, "headImageUrl")) {
                String url = data.getString("headImageUrl");
                // The stored value is a full URL made by placing headImageUrl into the head_url
                // template, not the raw key value.
                String realUrl = String.format(MyApplication.getInstance().buildH5Url(R.string.head_url), url);
                profile.setBirthday(realUrl);
            }
            if (CommonUtils.hasKey(data, "email"))
                profile.setNationality(data.getString("email"));
            if (CommonUtils.hasKey(data, "phone"))
                profile.setIdNumber(data.getString("phone"));
            if (CommonUtils.hasKey(data, "wechatId"))
                profile.setAddress(data.getString("wechatId"));
            if (CommonUtils.hasKey(data, "name"))
                profile.setGender(data.getString("name"));
            if (CommonUtils.hasKey(data, "status"))
                profile.setPhone(data.getString("status"));
            if (CommonUtils.hasKey(data, "detail"))
                profile.setAvatar(data.getString("detail"));
            if (CommonUtils.hasKey(data, "note"))
                profile.setSignature(data.getString("note"));
        } catch (JSONException e) {
            // A JSONException stops the copying, so fields set before it stay and later fields
            // keep their earlier values.
            e.printStackTrace();
        }
    }

    /**
     * Always returns a profile, which is blank when success is false, when data is empty or when
     * parsing fails. The msg toast appears only for a successful reply whose data is empty.
     */
    public static MeetingProfile parseUser(JSONObject jObj) {
        MyApplication myApp = MyApplication.getInstance();
        MeetingProfile profile = new MeetingProfile();
        try {
            boolean hasPoint = jObj.getBoolean("success");
            if (hasPoint) {
                if (!CommonUtils.isEmpty(jObj.get("data").toString())) {
                    JSONObject data = jObj.getJSONObject("data");
                    fillUserFields(data, profile);
                }else
                    CommonUtils.showToast(myApp.getApplicationContext(), jObj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Returns four display strings in this order: attending, not attending, tentative and no
     * feedback, each formatted with its count. If any of the four counts is missing or not an int,
     * the result is null.
     */
    public static String[] parseNoticeCounts(JSONObject jObj) {
        String[] notices = null;
        try {
            int tentative = jObj.getInt("tentative");
            int unattending = jObj.getInt("unattending");
            int attending = jObj.getInt("attending");
            int unfeedback = jObj.getInt("unfeedback");
            notices = new String[4];
            notices[0] = String.format(MyApplication.getInstance().getApplicationContext().getResources()
                    .getString(R.string.str_notice_join), ""+attending);
            notices[1] = String.format(MyApplication.getInstance().getApplicationContext().getResources()
                    .getString(R.string.str_notice_refuse), ""+unattending);
            notices[2] = String.format(MyApplication.getInstance().getApplicationContext().getResources()
                    .getString(R.string.str_notice_provisional), ""+tentative);
            notices[3] = String.format(MyApplication.getInstance().getApplicationContext().getResources()
                    .getString(R.string.str_notice_ignore), ""+unfeedback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notices;
    }
}
