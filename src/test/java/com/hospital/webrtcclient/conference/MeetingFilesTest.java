package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.conference.MeetingsTest.await;
import static com.hospital.webrtcclient.conference.MeetingsTest.list;
import static com.hospital.webrtcclient.conference.MeetingsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.view.MeetingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A meeting's files: the detail's attachments row lists them, a tap downloads one. */
@RunWith(RobolectricTestRunner.class)
public class MeetingFilesTest {

    @Test
    public void meetingFiles() throws Exception {
        HomeTestSupport.signIn("1002");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        ((ViewPager) meetings.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> titles(list(meetings, 1)).contains("科室晨会"));
        MeetingsTest.tap(list(meetings, 1), "科室晨会");
        Activity detail = HomeTestSupport.startNext(meetings);
        detail.findViewById(R.id.accessory_relative).performClick();
        Activity files = HomeTestSupport.startNext(detail);
        ListView rows = (ListView) files.findViewById(R.id.file_listview);
        await(() -> rows.getCount() == 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        CheckInTest.freshFileRoots();
        rows.performItemClick(null, 0, 0);
        HomeTestSupport.grant(HomeTestSupport.startNext(files));
        HomeTestSupport.startNext(files);
        File saved = new File(Environment.getExternalStorageDirectory(), "cci/901晨会纪要.txt");
        await(() -> saved.length() > 0);
        assertEquals("Morning meeting notes, ward 3", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
