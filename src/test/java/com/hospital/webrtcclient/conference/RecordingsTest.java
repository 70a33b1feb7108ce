/*
 * Tests a history meeting's recordings under Robolectric. setUp opens user 1001's meeting list on
 * the history tab and finds the row for meeting 900, which the portal data gives two recordings,
 * 151 and 152. From there the tests share both recordings with a contact, play one to its end on
 * the shared player from PlayerHolder, and export the transcript as a file. Another test starts
 * speech-to-text for a recording. Tests that change portal data restore it in finally blocks.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.ContactScreens;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.CompanyContactFragment;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.ksyun.media.player.KSYTextureView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PortalServer;

/** A meeting's recordings from the home's meeting list: shared to contacts, played to its end, its transcript exported, speech to text. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private Activity meetings;
    private ListView history;
    /**
     * Adapter position of meeting 900 in the history list, set by setUp's wait.
     */
    private int row;

    /** The home's meeting list, its history tab, and the row of meeting 900 (two recordings). */
    @Before
    public void setUp() throws Exception {
        meetings = HomeTestSupport.openMeetings("1001");
        ((ViewPager) meetings.findViewById(R.id.viewpager)).setCurrentItem(1);
        history = MeetingScreens.list(meetings, 1);
        // The lambda assigns the field as a side effect. The wait ends once position reports a
        // real index, because -1 means the row is not loaded yet.
        await(() -> (row = position(history, "900")) >= 0);
    }

    /**
     * Compares each row's getSubject value with the given string and returns the first matching
     * position, or -1 when none matches, including for an empty list.
     */
    private static int position(ListView list, String meeting) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (meeting.equals(((Conference) list.getAdapter().getItem(i)).getSubject())) {
                return i;
            }
        }
        return -1;
    }

    /** The row's "recordings" entry: the meeting's recordings list. */
    private Activity openRecordings() throws Exception {
        // The row view is built by the adapter and its recordings entry is clicked directly, so
        // the row need not be on screen.
        history.getAdapter().getView(row, null, history).findViewById(R.id.video_tv).performClick();
        Activity records = HomeTestSupport.startNext(meetings);
        ListView list = records.findViewById(R.id.file_listview);
        // Meeting 900 has two recordings, and the list is ready only when both are loaded.
        await(() -> list.getAdapter().getCount() == 2);
        return records;
    }

    /** Taps the recording in the list; the player opens once the meeting is fetched. */
    private RecordVideoPlayActivity play(int id) throws Exception {
        Activity records = openRecordings();
        ListView list = records.findViewById(R.id.file_listview);
        // Both rows are scanned and the one whose id matches is clicked; the two ids differ, so
        // only one click happens.
        for (int i = 0; i < 2; i++) {
            if (((DocumentItem) list.getAdapter().getItem(i)).getId() == id) {
                list.performItemClick(null, i, i);
            }
        }
        // The player starts only after the meeting is fetched, so the wait lasts until an activity
        // has been started.
        await(() -> shadowOf(records).peekNextStartedActivity() != null);
        return (RecordVideoPlayActivity) HomeTestSupport.startNext(records);
    }

    @Test
    public void recordingsAreSharedToContacts() throws Exception {
        JSONArray shares = PortalServer.get().data.getJSONArray("documentShares");
        // The share count before the test marks where its entries begin and what the cleanup trims
        // back to.
        int before = shares.length();
        try {
            Activity records = openRecordings();
            ListView list = records.findViewById(R.id.file_listview);
            list.getAdapter().getView(0, null, list).findViewById(R.id.doc_choose_img).performClick();
            list.getAdapter().getView(1, null, list).findViewById(R.id.doc_choose_img).performClick();
            // Ticking both rows shows a selected count of two.
            assertEquals(records.getString(R.string.str_selected_num, "2"),
                    ((TextView) records.findViewById(R.id.selected_num_text)).getText().toString());
            records.findViewById(R.id.share_text).performClick();
            FragmentActivity chooser = (FragmentActivity) HomeTestSupport.startNext(records);
            ListView contacts = ContactScreens.list(chooser, CompanyContactFragment.class, R.id.company_contact_list);
            // A one-element array lets the wait's lambda record the contact's position.
            int[] lihua = {-1};
            await(() -> {
                for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                    if ("1002".equals(((ContactDetail) contacts.getAdapter().getItem(i)).getLocation())) {
                        lihua[0] = i;
                    }
                }
                return lihua[0] >= 0;
            });
            contacts.performItemClick(null, lihua[0], lihua[0]);
            chooser.findViewById(R.id.ok_text).performClick();
            await(chooser::isFinishing);
            assertEquals(before + 2, shares.length());
            // Checking the sum, 151 + 152, accepts the two shares in either order.
            assertEquals(151 + 152, shares.getJSONObject(before).getInt("docId") + shares.getJSONObject(before + 1).getInt("docId"));
            assertEquals("1002", shares.getJSONObject(before).getString("to"));
            // the list leaves its selection
            assertEquals(View.GONE, records.findViewById(R.id.selected_num_relative).getVisibility());
        } finally {
            // Removes only the entries this test appended, leaving the shares that were there
            // before.
            while (shares.length() > before) {
                shares.remove(before);
            }
        }
    }

    @Test
    public void recordingPlaysToItsEnd() throws Exception {
        RecordVideoPlayActivity player = play(152);
        assertEquals(View.VISIBLE, player.findViewById(R.id.playlist_relative).getVisibility());
        // on mobile data the size prompt comes first, with the file's size (kB); a tap plays
        assertEquals("30M", ((TextView) player.findViewById(R.id.video_size_text)).getText().toString());
        // 00:20:00 is the recording's length, known before playback starts.
        assertEquals("00:20:00", ((TextView) player.findViewById(R.id.vod_display_total_time)).getText().toString());
        player.findViewById(R.id.video_size_group).performClick();
        KSYTextureView video = PlayerHolder.getInstance().getPlayer();
        await(video::isPlaying);
        // The player's duration is 1200000 ms, the same twenty minutes as the label.
        assertEquals(1200000, video.getDuration());
        // the transcript of this recording is shown beside it
        await(() -> ((ListView) player.findViewById(R.id.video_file_listview)).getAdapter().getCount() == 3);

        // Advancing 600 s of looper time brings playback to the halfway point, and the video is
        // still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(video.isPlaying());
        // the controller follows the position once a second
        assertTrue(((SeekBar) player.findViewById(R.id.vod_display_seekbar)).getProgress() >= 599000);
        assertEquals("00:20:00", ((TextView) player.findViewById(R.id.vod_display_total_time)).getText().toString());
        // Another 601 s moves past the 1200 s end, so the position stops at the duration and the
        // replay controls appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertEquals(video.getDuration(), video.getCurrentPosition());
        assertEquals(View.VISIBLE, player.findViewById(R.id.replay_group).getVisibility());
    }

    @Test
    public void transcriptIsExportedToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clicking the history row itself opens the meeting's detail instead of the recordings
        // list.
        history.performItemClick(null, row, row);
        Activity detail = HomeTestSupport.startNext(meetings);
        detail.findViewById(R.id.conf_file_relative).performClick();
        Activity transcript = HomeTestSupport.startNext(detail);
        ListView lines = transcript.findViewById(R.id.video_file_listview);
        await(() -> lines.getAdapter().getCount() == 3);

        // Storage permission is granted for the app before the export asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's folder, which its downloads make (the export makes only its last level)
        new File(android.os.Environment.getExternalStorageDirectory(), "cci").mkdirs();
        transcript.findViewById(R.id.more_image).performClick();
        // The export asks for permission through PermissionActivity, started from the application.
        // That screen is built from the started intent and granted.
        grant(Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // After the permission is granted, the exported file is offered through a send intent.
        Intent share = shadowOf(transcript).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "cci/transfer").listFiles();
        // The export's newest file is read as UTF-8 text.
        String text = new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
        // The file must start with the meeting's title and contain both transcript lines.
        assertTrue(text, text.startsWith("科室晨会") && text.contains("讨论12床病例。") && text.contains("明天复查心电图。"));
    }

    @Test
    public void recordingIsTransferredToText() throws Exception {
        // The first recording's JSON object is held directly, so its transfer status can be
        // watched and restored afterward.
        JSONObject record = PortalServer.get().find("meetings", "id", "900").getJSONArray("recordFiles").getJSONObject(0);
        try {
            RecordVideoPlayActivity player = play(151);
            View transfer = player.findViewById(R.id.transfer_viewgroup);
            assertEquals(View.VISIBLE, transfer.getVisibility());
            transfer.performClick();
            // The transfer is done when the portal marks the record as transferred, and it leaves
            // two transcript lines.
            await(() -> "transfered".equals(record.optString("transferStatus")));
            assertEquals(2, record.getJSONArray("conferenceTextList").length());

            // the transcript sample opens in its own player
            player.findViewById(R.id.sample_button).performClick();
            await(() -> shadowOf(player).peekNextStartedActivity() != null);
            Activity samplePlayer = HomeTestSupport.startNext(player);
            // The sample button opens a SampleActivity, not another recording player.
            assertEquals(SampleActivity.class, samplePlayer.getClass());
            samplePlayer.findViewById(R.id.video_size_group).performClick();
            await(PlayerHolder.getInstance().getPlayer()::isPlaying);
            // The sample plays on the shared player, with a duration of 60000 ms.
            assertEquals(60000, PlayerHolder.getInstance().getPlayer().getDuration());
            // reopened, the player shows the transcript
            ListView lines = play(151).findViewById(R.id.video_file_listview);
            // Opening the recording again loads the two transcript lines beside the video.
            await(() -> lines.getAdapter().getCount() == 2);
        } finally {
            // Resets the record's transfer fields so later tests again find the recording
            // untransferred.
            record.put("transferStatus", "untransfer").put("transfer", true).put("content", "").remove("conferenceTextList");
        }
    }
}
