/*
 * Tests meeting notice replies across three users against one shared PortalServer. User 1001
 * creates a meeting with 1002 and 1003 invited. Each invitee then opens it from their own meeting
 * list and answers, and the host's reply overview is checked through its tab labels. A second test
 * sends a reminder from the unanswered tab and checks that the row switches to its countdown. The
 * wait conditions rely on toasts and on the digits inside the tab texts, because the replies reach
 * the server on other threads.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.HomeTestSupport.openMeetings;
import static com.hospital.webrtcclient.conference.MeetingScreens.await;
import static com.hospital.webrtcclient.conference.MeetingScreens.create;
import static com.hospital.webrtcclient.conference.MeetingScreens.detail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notice feedback: invitees reply from the meeting's detail (home → meeting list → row), the host sees the counts on the overview's tabs. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFeedbackTest {

    /**
     * Joins the overview's tab labels with a ';' after each, so a regular expression can check all
     * four counts at once.
     */
    static String tabs(Activity overview) {
        TabLayout tabs = (TabLayout) overview.findViewById(R.id.mytablayout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            text.append(tabs.getTabAt(i).getText()).append(';');
        }
        return text.toString();
    }

    @Test
    public void replyToNotice() throws Exception {
        create(openMeetings("1001"), R.id.common_meeting_relative, "反馈的会", true);
        Activity lihua = detail("1002", 0, "反馈的会");
        // This invitee accepts directly, and the reply shows up as the feedback toast.
        lihua.findViewById(R.id.attend_btn).performClick();
        String replied = RuntimeEnvironment.getApplication().getString(R.string.str_feedback_response);
        await(() -> replied.equals(ShadowToast.getTextOfLatestToast()));
        Activity wangfang = detail("1003", 0, "反馈的会");
        wangfang.findViewById(R.id.refuse_btn).performClick();
        // Refusing opens a popup of reasons, and the conflict reason sends the reply.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.conflict_text).performClick();
        // The earlier reply left the same toast text behind, so the toasts are reset first to make
        // the wait depend on this reply.
        ShadowToast.reset();
        await(() -> replied.equals(ShadowToast.getTextOfLatestToast()));
        Activity host = detail("1001", 0, "反馈的会");
        host.findViewById(R.id.reply_num_text).performClick();
        Activity overview = HomeTestSupport.startNext(host);
        // Each \D*n\D* part requires the label's only digits to be n. The labels must read 1, 1, 0
        // and 1: two replies spread over the first tabs, and the host alone still in the fourth.
        await(() -> tabs(overview).matches("\\D*1\\D*;\\D*1\\D*;\\D*0\\D*;\\D*1\\D*;"));
    }

    @Test
    public void remindAgain() throws Exception {
        Activity detail = create(openMeetings("1001"), R.id.common_meeting_relative, "再次提醒的会", true);
        await(() -> detail.findViewById(R.id.reply_num_text).isShown());
        detail.findViewById(R.id.reply_num_text).performClick();
        Activity overview = HomeTestSupport.startNext(detail);
        // Straight after creation nobody has answered, so the fourth tab lists all three
        // attendees, host included.
        await(() -> tabs(overview).matches("\\D*0\\D*;\\D*0\\D*;\\D*0\\D*;\\D*3\\D*;"));
        ((ViewPager) overview.findViewById(R.id.myviewpager)).setCurrentItem(3);
        // The page is taken as the pager's fourth child, which relies on the pager holding that
        // page's view at index 3.
        ListView unanswered = (ListView) ((ViewPager) overview.findViewById(R.id.myviewpager)).getChildAt(3).findViewById(R.id.mylistview);
        await(() -> unanswered.getChildCount() == 3);
        // Row 1 is the entry after the first, reminded individually.
        View row = unanswered.getChildAt(1);
        row.findViewById(R.id.notice_again_text).performClick();
        await(() -> overview.getString(R.string.str_notice_success).equals(ShadowToast.getTextOfLatestToast()));
        // for 60 s the row shows its countdown instead of the button
        View again = unanswered.getChildAt(1);
        assertEquals(View.GONE, again.findViewById(R.id.notice_again_text).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.count_down_text).getVisibility());
    }
}
