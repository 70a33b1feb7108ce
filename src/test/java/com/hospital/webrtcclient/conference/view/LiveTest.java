/*
 * These tests drive meeting 910's live features from the home's meeting list and check what the
 * portal's record of that meeting holds afterwards. setUp fetches that record from PortalServer,
 * and tearDown removes the live fields the tests write, so each test starts from a meeting without
 * a live. liveEntry locates 910's row in a given live state, scrolling it into view when needed;
 * the popup it opens offers the built-in or third-party live. picture and pick make image files
 * and hand them back as the gallery's result.
 */
package com.hospital.webrtcclient.conference.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.MeetingScreens;
import com.hospital.webrtcclient.conference.model.Conference;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Live streaming from the rows of the home's meeting list: the settings with their pictures, the success card, the live's state changes. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * This is the portal's record for meeting 910, changed by the app's calls and read by the
     * assertions.
     */
    private JSONObject meeting;
    /**
     * It is opened on first use by liveEntry and then reused. JUnit builds a fresh instance per
     * test, so each test opens its own.
     */
    private Activity meetings;

    @Before
    public void setUp() throws Exception {
        meeting = PortalServer.start().find("meetings", "id", "910");
    }

    @After
    public void tearDown() throws Exception {
        // This undoes what tests wrote or set up on the record, so the next test finds no live on
        // 910.
        meeting.remove("liveInfo");
        meeting.remove("thirdLive");
        meeting.put("live", false).put("liveStatus", 0);
    }

    /** The "live" entry of meeting 910's row in the home's meeting list, once the row shows the live state. */
    private View liveEntry(Conference.LiveStatus state) throws Exception {
        if (meetings == null) {
            meetings = HomeTestSupport.openMeetings("1003");
        }
        ListView rows = MeetingScreens.list(meetings, 0);
        // A one-element array lets the polling lambda hand the row's child index back.
        int[] at = {-1};
        await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Conference row = (Conference) rows.getAdapter().getItem(i);
                if ("910".equals(row.getSubject()) && row.getLiveStatus() == state) {
                    // This is the child index among the visible rows. With item 12 and first
                    // visible position 3 the child is 9; if the list holds only 6 children, the
                    // row is scrolled to and the poll repeats.
                    at[0] = i - rows.getFirstVisiblePosition();
                    if (at[0] < 0 || at[0] >= rows.getChildCount()) {
                        // This poll returns false, and a later one reads the row once it is laid
                        // out.
                        rows.setSelection(i);
                        return false;
                    }
                    return true;
                }
            }
            return false;
        });
        // This is only reached after await succeeded, so at[0] is a valid child index.
        return rows.getChildAt(at[0]).findViewById(R.id.live_linear);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The row's live entry, built-in live: the settings screen. */
    private LiveActivity openLiveSettings() throws Exception {
        // The row must be in Live_UnStart before its live entry is opened.
        liveEntry(Conference.LiveStatus.Live_UnStart).performClick();
        popup().findViewById(R.id.cci_live_text).performClick();
        return (LiveActivity) HomeTestSupport.startNext(meetings);
    }

    private static JSONObject images() {
        JSONObject images = PortalServer.get().data.optJSONObject("images");
        // This is empty until the first upload, so length() gives 0 instead of failing.
        return images == null ? new JSONObject() : images;
    }

    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 320 by 240 PNG is written to the cache directory, rewritten on each call with the
            // same name.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Hands the pictures to the gallery that the activity opened last, as the device's picker does. */
    private static void pick(Activity activity, Uri... pictures) {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The first picture travels as the data and heads the clip, so at least one picture must
        // be passed.
        Intent result = new Intent().setData(pictures[0]);
        ClipData clip = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        result.setClipData(clip);
        // It is delivered as a RESULT_OK result of that very request, so the activity sees the
        // intent it started.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void liveSetupSavesAndShowsSuccessCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveActivity live = openLiveSettings();
        live.live_title_text1.setText("护理病例直播（公开）");
        live.live_password.setText("2468");

        // This is counted before the cover is chosen, so the wait below sees its one upload.
        int uploaded = images().length();
        // two intro pictures from the gallery
        live.findViewById(R.id.add_img).performClick();
        pick(live, picture("a.png"), picture("b.png"));
        // The grid has one cell beyond the pictures, hence the minus one.
        assertEquals(2, live.gridview.getAdapter().getCount() - 1);

        // the cover: change it, grant storage, pick, crop
        live.findViewById(R.id.warm_up_img).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.change_img_relative).performClick();
        // The storage grant must be in place before the permission screen, built from the
        // requested intent, reports it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent ask = shadowOf(app).getNextStartedActivity();
        grant(Robolectric.buildActivity(com.hospital.webrtcclient.PermissionActivity.class, ask).setup().get());
        pick(live, picture("cover.png"));
        ShadowActivity.IntentForResult cropping = shadowOf(live).getNextStartedActivityForResult();
        // The crop screen is built from the intent the settings screen requested, and its result
        // is fed back the same way.
        Activity crop = Robolectric.buildActivity(CorpImgActivity.class, cropping.intent).setup().get();
        crop.findViewById(R.id.ok_text).performClick();
        shadowOf(live).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // the cropped cover is uploaded at once
        await(() -> images().length() == uploaded + 1);

        live.findViewById(R.id.ok_text).performClick();
        await(live::isFinishing);
        JSONObject saved = meeting.getJSONObject("liveInfo");
        assertEquals("护理病例直播（公开）", saved.getString("title"));
        assertEquals("2468", saved.getString("password"));
        // The intro pictures are saved as one text joined by semicolons, here with two entries.
        assertEquals(2, saved.getString("introduceImgs").split(";").length);
        assertTrue(saved.getString("imgUrl").startsWith("img"));

        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveSuccessActivity.class.getName(), next.getComponent().getClassName());
        LiveSuccessActivity success = Robolectric.buildActivity(LiveSuccessActivity.class, next).setup().get();
        // The success card must have rendered a QR code image.
        assertNotNull(((ImageView) success.findViewById(R.id.qr_code_img)).getDrawable());
    }

    @Test
    public void passwordOfWrongLengthIsRefused() throws Exception {
        LiveActivity live = openLiveSettings();
        ((EditText) live.findViewById(R.id.live_password)).setText("123");
        // Three digits are refused, while the four-digit 2468 in the save test is accepted.
        live.findViewById(R.id.ok_text).performClick();
        assertEquals(live.getString(R.string.str_live_pin_error), ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        // Nothing reached the portal, so no liveInfo was written.
        assertFalse(meeting.has("liveInfo"));
    }

    @Test
    public void pauseResumeAndEndTheLiveFromItsRow() throws Exception {
        // a live that the portal runs (it starts with its meeting)
        meeting.put("live", true).put("liveStatus", 1)
                .put("liveInfo", new JSONObject().put("id", "live910").put("title", "护理病例直播").put("liveStatus", 1));
        // Status 1 shows as Living. The operate button pauses it to 2 and then resumes it to 1,
        // and finishing sets 3, shown as Live_End.
        liveEntry(Conference.LiveStatus.Living).performClick();
        popup().findViewById(R.id.live_operate_btn).performClick();
        await(() -> meeting.optInt("liveStatus") == 2);
        liveEntry(Conference.LiveStatus.Live_Pause).performClick();
        popup().findViewById(R.id.live_operate_btn).performClick();
        await(() -> meeting.optInt("liveStatus") == 1);
        liveEntry(Conference.LiveStatus.Living).performClick();
        popup().findViewById(R.id.live_finish_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The finish was confirmed with the dialog's negative button just above.
        await(() -> meeting.optInt("liveStatus") == 3);
        // an ended live offers only its settings again
        liveEntry(Conference.LiveStatus.Live_End).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.live_operate_btn).getVisibility());
        // the live calls' replies are in, which else reach the next test's start
        await(InMeeting::noRequestInFlight);
    }

    @Test
    public void pauseTheLiveFromTheMeetingSearch() throws Exception {
        meeting.put("live", true).put("liveStatus", 1)
                .put("liveInfo", new JSONObject().put("id", "live910").put("title", "护理病例直播").put("liveStatus", 1));
        meetings = HomeTestSupport.openMeetings("1003");
        meetings.findViewById(R.id.search_button).performClick();
        Activity search = HomeTestSupport.startNext(meetings);
        ListView rows = search.findViewById(R.id.result_lv);
        ((EditText) search.findViewById(R.id.search_edit)).setText("护理病例");
        // The title contains the typed search text, so the first result row is this meeting.
        await(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.live_linear).performClick();
        popup().findViewById(R.id.live_operate_btn).performClick();
        await(() -> meeting.optInt("liveStatus") == 2);
        await(InMeeting::noRequestInFlight);
    }

    @Test
    public void thirdPartyStreamingIsSaved() throws Exception {
        liveEntry(Conference.LiveStatus.Live_UnStart).performClick();
        popup().findViewById(R.id.other_live_text).performClick();
        Activity streaming = HomeTestSupport.startNext(meetings);
        ((EditText) streaming.findViewById(R.id.other_live_url_edit)).setText("rtmp://live.example.org/app");
        ((EditText) streaming.findViewById(R.id.other_live_code_edit)).setText("key-910");
        // The save asks for confirmation, which is given with the positive button.
        streaming.findViewById(R.id.ok_text).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(streaming::isFinishing);
        // The URL and stream key land in the record's thirdLive object.
        assertEquals("rtmp://live.example.org/app", meeting.getJSONObject("thirdLive").getString("rtmpUrl"));
        assertEquals("key-910", meeting.getJSONObject("thirdLive").getString("rtmpCode"));
    }
}
