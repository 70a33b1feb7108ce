/*
 * Walks from a meeting's detail to its attachments list, waits for the two files the portal lists,
 * taps the first, and checks the saved bytes on external storage. MeetingScreens supplies the
 * navigation to the detail and the polling, and HomeTestSupport starts and answers the screens the
 * download opens.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.conference.MeetingScreens.await;
import static com.hospital.webrtcclient.conference.MeetingScreens.detail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A meeting's files: the detail's attachments row (home → meeting list → history row → detail) lists them, a tap downloads one. */
@RunWith(RobolectricTestRunner.class)
public class MeetingFilesTest {

    @Test
    public void meetingFiles() throws Exception {
        Activity detail = detail("1002", 1, "科室晨会");
        // The attachments row opens the file list as the detail's next started activity.
        detail.findViewById(R.id.accessory_relative).performClick();
        Activity files = HomeTestSupport.startNext(detail);
        ListView rows = (ListView) files.findViewById(R.id.file_listview);
        await(() -> rows.getCount() == 2);
        // Granted before the tap, since the file is saved to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // A null view and id 0 still reach the list's item listener for position 0.
        rows.performItemClick(null, 0, 0);
        // The tap starts one activity that grant answers and then another, after which the
        // download runs.
        HomeTestSupport.grant(HomeTestSupport.startNext(files));
        HomeTestSupport.startNext(files);
        // The file is expected under cci with exactly this name; await polls until it has content.
        File saved = new File(Environment.getExternalStorageDirectory(), "cci/901晨会纪要.txt");
        await(() -> saved.length() > 0);
        // The comparison is on UTF-8 text, so the saved bytes must equal the served content
        // exactly.
        assertEquals("Morning meeting notes, ward 3", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
