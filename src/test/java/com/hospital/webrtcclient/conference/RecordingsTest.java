package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.ksyun.media.player.KSYTextureView;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PortalServer;

/** A meeting's recordings: playing one to its end, its transcript exported, speech to text. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private Conference meeting;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        signIn("1001");
        // the meeting with its recordings, as the record list fetches it before opening one
        Object[] reply = new Object[1];
        ConferenceApi2.queryMeetById("900", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String message) {
                reply[0] = message;
            }
        });
        await(() -> reply[0] != null);
        meeting = ConferenceParser2.parseConference(((JSONObject) reply[0]).getJSONObject("data"));
    }

    private TransferTask recording(String id) {
        for (TransferTask task : meeting.getTransferTasks()) {
            if (task.getFileType().equals(id)) {
                return task;
            }
        }
        throw new AssertionError("no recording " + id);
    }

    private RecordVideoPlayActivity play(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordVideoPlayActivity.class)
                .putExtra("RECORDVIDEOBEAN", recording(id)).putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
        return Robolectric.buildActivity(RecordVideoPlayActivity.class, intent).setup().get();
    }

    @Test
    public void recordingPlaysToItsEnd() throws Exception {
        assertEquals(2, meeting.getTransferTasks().size());
        RecordVideoPlayActivity player = play("152");
        assertEquals(View.VISIBLE, player.findViewById(R.id.playlist_relative).getVisibility());
        // on mobile data the size prompt comes first, with the file's size (kB); a tap plays
        assertEquals("30M", ((TextView) player.findViewById(R.id.video_size_text)).getText().toString());
        assertEquals("00:20:00", ((TextView) player.findViewById(R.id.vod_display_total_time)).getText().toString());
        player.findViewById(R.id.video_size_group).performClick();
        KSYTextureView video = PlayerHolder.getInstance().getPlayer();
        await(video::isPlaying);
        assertEquals(1200000, video.getDuration());
        // the transcript of this recording is shown beside it
        await(() -> ((ListView) player.findViewById(R.id.video_file_listview)).getAdapter().getCount() == 3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(video.isPlaying());
        // the controller follows the position once a second
        assertTrue(((SeekBar) player.findViewById(R.id.vod_display_seekbar)).getProgress() >= 599000);
        assertEquals("00:20:00", ((TextView) player.findViewById(R.id.vod_display_total_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertEquals(video.getDuration(), video.getCurrentPosition());
        assertEquals(View.VISIBLE, player.findViewById(R.id.replay_group).getVisibility());
    }

    @Test
    public void transcriptIsExportedToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MeetingVideoFileActivity.class)
                .putExtra(MeetingVideoFileActivity.recordVideoKey, recording("152"))
                .putExtra(MeetingVideoFileActivity.queryTypeKey, "whole");
        Activity transcript = Robolectric.buildActivity(MeetingVideoFileActivity.class, intent).setup().get();
        ListView lines = transcript.findViewById(R.id.video_file_listview);
        await(() -> lines.getAdapter().getCount() == 3);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's folder, which its downloads make (the export makes only its last level)
        new File(android.os.Environment.getExternalStorageDirectory(), "cci").mkdirs();
        // the file provider keeps the roots of the first test that used it, whose storage folder is gone
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        transcript.findViewById(R.id.more_image).performClick();
        grant(Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        Intent share = shadowOf(transcript).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), "cci/transfer").listFiles();
        String text = new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("科室晨会") && text.contains("讨论12床病例。") && text.contains("明天复查心电图。"));
    }

    @Test
    public void recordingIsTransferredToText() throws Exception {
        JSONObject record = PortalServer.get().find("meetings", "id", "900").getJSONArray("recordFiles").getJSONObject(0);
        try {
            RecordVideoPlayActivity player = play("151");
            View transfer = player.findViewById(R.id.transfer_viewgroup);
            assertEquals(View.VISIBLE, transfer.getVisibility());
            transfer.performClick();
            await(() -> "transfered".equals(record.optString("transferStatus")));
            assertEquals(2, record.getJSONArray("conferenceTextList").length());

            // the transcript sample opens in its own player
            player.findViewById(R.id.sample_button).performClick();
            await(() -> shadowOf(player).peekNextStartedActivity() != null);
            Intent sample = shadowOf(player).getNextStartedActivity();
            assertEquals(SampleActivity.class.getName(), sample.getComponent().getClassName());
            Activity samplePlayer = Robolectric.buildActivity(SampleActivity.class, sample).setup().get();
            samplePlayer.findViewById(R.id.video_size_group).performClick();
            await(PlayerHolder.getInstance().getPlayer()::isPlaying);
            assertEquals(60000, PlayerHolder.getInstance().getPlayer().getDuration());
        } finally {
            record.put("transferStatus", "untransfer").put("transfer", true).remove("conferenceTextList");
        }
    }
}
