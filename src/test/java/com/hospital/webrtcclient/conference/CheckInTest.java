package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.conference.MeetingScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.checkin.CheckInApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MeetingCheckInActivity;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Check-in: participants check in, the host sees them on the meeting's check-in page and exports the form. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {


    /** The portal's reply to a call, as its callback gets it. */
    static Object[] reply() {
        return new Object[1];
    }

    static ApiClient.ApiCallback into(final Object[] box) {
        return new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                box[0] = result;
            }

            @Override
            public void onFailure(String message) {
                box[0] = message;
            }
        };
    }

    /** The file provider keeps the roots of the first test that used it, whose storage folder is gone: drops them. */
    static void freshFileRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The signed-in participant checks in to meeting 900 the way the meeting screen does. */
    static JSONObject checkIn(String user) throws Exception {
        HomeTestSupport.signIn(user);
        ContactEditForm me = MyApplication.getInstance().getUserInfo();
        Object[] box = reply();
        CheckInApi.checkIn("900", me.getEmail(), me.getOfficePhone(), me.getBirthday(), into(box));
        await(() -> box[0] != null);
        return (JSONObject) box[0];
    }

    /** The host's check-in page of meeting 900, opened with the meeting as the detail passes it. */
    static Activity checkInPage() throws Exception {
        HomeTestSupport.signIn("1002");
        Object[] box = reply();
        ConferenceApi2.queryMeetById("900", into(box));
        await(() -> box[0] != null);
        Conference meeting = ConferenceParser2.parseConference(new JSONObject(box[0].toString()).getJSONObject("data"));
        return Robolectric.buildActivity(MeetingCheckInActivity.class, new Intent()
                .putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting)).setup().get();
    }

    @Test
    public void shareCheckIn() throws Exception {
        Activity page = checkInPage();
        String url = String.format(MyApplication.getInstance().buildH5Url(R.string.h5_check_in), "900");
        page.findViewById(R.id.invite_link_img).performClick();
        assertEquals(url, ((android.content.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        page.findViewById(R.id.invite_msg_img).performClick();
        String sms = shadowOf(page).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms, sms.endsWith(url));
    }

    @Test
    public void checkIn() throws Exception {
        assertTrue(checkIn("1001").getBoolean("success"));
        assertTrue(checkIn("1003").getBoolean("success"));
        JSONObject again = checkIn("1001");
        assertEquals(false, again.getBoolean("success"));
        assertEquals("您已签到，请勿重复签到", again.getString("msg"));

        Activity page = checkInPage();
        await(() -> ((ListView) page.findViewById(R.id.check_in_listview)).getCount() == 2);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        freshFileRoots();
        page.findViewById(R.id.form_text).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(page));
        HomeTestSupport.startNext(page);
        File form = new File(Environment.getExternalStorageDirectory(), "cci/签到结果.xls");
        await(() -> form.length() > 0);
        String text = new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("张明") && text.contains("王芳"));
    }
}
