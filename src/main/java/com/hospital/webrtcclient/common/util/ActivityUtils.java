/*
 * Each public method sends one fixed event id to the analytics agent through the application
 * context, so they can be called from anywhere without a Context. The ids are the names the counts
 * are grouped under, so changing a string starts a separate event.
 */
package com.hospital.webrtcclient.common.util;

import com.hospital.webrtcclient.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Usage counters sent to the analytics service, one event per counted action.
 */
public class ActivityUtils {

    private static void count(String eventId) {
        // Every call sends one event; nothing is batched or removed here.
        MobclickAgent.onEvent(MyApplication.getInstance(), eventId);
    }

    public static void recordJoinMeetingClick() {
        count("join_meeting");
    }

    public static void recordScheduleMeetingClick() {
        count("schedule_meeting");
    }

    public static void recordPortableMeetingClick() {
        count("portable_meeting");
    }

    public static void recordImmediateMeetingClick() {
        count("immediate_meeting");
    }

    public static void recordPhoneBookClick() {
        count("phone_book");
    }

    public static void recordDocumentsClick() {
        count("documents");
    }

    /**
     * Counts every call, whether the notice was switched on or off.
     */
    public static void onEmailNoticeToggled() {
        count("email_notice");
    }

    public static void onSmsNoticeToggled() {
        count("sms_notice");
    }

    public static void onWechatNoticeToggled() {
        count("wechat_notice");
    }

    public static void trackWeChatInvite() {
        count("invite_wechat");
    }

    public static void trackEmailInvite() {
        count("invite_email");
    }

    public static void trackSmsInvite() {
        count("invite_sms");
    }

    public static void trackLinkInvite() {
        count("invite_link");
    }

    public static void onAgendaFilled() {
        count("agenda_filled");
    }

    public static void onRecordingEnabled() {
        count("recording_enabled");
    }

    public static void onRecorderMissing() {
        count("recorder_missing");
    }

    /**
     * Only counts the event; it changes no notice itself.
     */
    public static void clearFileNotice() {
        count("file_notice");
    }

    /**
     * Only counts the event; it changes no notice itself.
     */
    public static void clearVideoNotice() {
        count("video_notice");
    }

    /**
     * Only counts the event; it changes no notice itself.
     */
    public static void clearControlNotice() {
        count("control_notice");
    }
}
