package com.hospital.webrtcclient.conference.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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

/** Live streaming: the settings screen with its pictures, the success card, the live's state changes. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private JSONObject meeting;

    @Before
    public void setUp() throws Exception {
        // the host installs no library providers: Picasso's gets its context here
        Robolectric.setupContentProvider(PicassoProvider.class);
        signIn("1003");
        meeting = PortalServer.start().find("meetings", "id", "901");
    }

    @After
    public void tearDown() throws Exception {
        meeting.remove("liveInfo");
        meeting.remove("thirdLive");
        meeting.put("live", false).put("liveStatus", 0);
    }

    private LiveActivity openLiveSettings() {
        Conference conference = ConferenceParser2.parseConference(meeting);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference).putExtra("type", 0);
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    private static JSONObject images() {
        JSONObject images = PortalServer.get().data.optJSONObject("images");
        return images == null ? new JSONObject() : images;
    }

    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Hands the pictures to the gallery that the activity opened last, as the device's picker does. */
    private static void pick(Activity activity, Uri... pictures) {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Intent result = new Intent().setData(pictures[0]);
        ClipData clip = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(pictures[i]));
        }
        result.setClipData(clip);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void liveSetupSavesAndShowsSuccessCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveActivity live = openLiveSettings();
        live.live_title_text1.setText("护理病例直播（公开）");
        live.live_password.setText("2468");

        int uploaded = images().length();
        // two intro pictures from the gallery
        live.findViewById(R.id.add_img).performClick();
        pick(live, picture("a.png"), picture("b.png"));
        assertEquals(2, live.gridview.getAdapter().getCount() - 1);

        // the cover: change it, grant storage, pick, crop
        live.findViewById(R.id.warm_up_img).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.change_img_relative).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent ask = shadowOf(app).getNextStartedActivity();
        grant(Robolectric.buildActivity(com.hospital.webrtcclient.PermissionActivity.class, ask).setup().get());
        pick(live, picture("cover.png"));
        ShadowActivity.IntentForResult cropping = shadowOf(live).getNextStartedActivityForResult();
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
        assertEquals(2, saved.getString("introduceImgs").split(";").length);
        assertTrue(saved.getString("imgUrl").startsWith("img"));

        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveSuccessActivity.class.getName(), next.getComponent().getClassName());
        LiveSuccessActivity success = Robolectric.buildActivity(LiveSuccessActivity.class, next).setup().get();
        assertNotNull(((ImageView) success.findViewById(R.id.qr_code_img)).getDrawable());
    }

    @Test
    public void passwordOfWrongLengthIsRefused() {
        LiveActivity live = openLiveSettings();
        ((EditText) live.findViewById(R.id.live_password)).setText("123");
        live.findViewById(R.id.ok_text).performClick();
        assertEquals(live.getString(R.string.str_live_pin_error), ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        assertFalse(meeting.has("liveInfo"));
    }

    private static List<String> change(int api) throws Exception {
        List<String> replies = new ArrayList<>();
        LiveApi.changeLiveStatus(api, "901", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                replies.add(object.toString());
            }

            @Override
            public void onFailure(String object) {
                replies.add(object);
            }
        });
        await(() -> !replies.isEmpty());
        return replies;
    }

    @Test
    public void pauseAndEndChangeTheLiveState() throws Exception {
        LiveActivity live = openLiveSettings();
        live.live_title_text1.setText("护理病例直播");
        live.findViewById(R.id.ok_text).performClick();
        await(live::isFinishing);
        change(R.string.api_live_start);
        assertEquals(1, meeting.getInt("liveStatus"));
        change(R.string.api_live_suspend);
        assertEquals(2, meeting.getInt("liveStatus"));
        change(R.string.api_live_end);
        assertEquals(3, meeting.getInt("liveStatus"));
        // an ended live can't be paused again
        assertTrue(change(R.string.api_live_suspend).get(0).contains("\"success\":false"));
        assertEquals(3, meeting.getInt("liveStatus"));
    }

    @Test
    public void thirdPartyStreamingIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherStreamingLiveActivity.class)
                .putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, ConferenceParser2.parseConference(meeting));
        OtherStreamingLiveActivity streaming = Robolectric.buildActivity(OtherStreamingLiveActivity.class, intent).setup().get();
        ((EditText) streaming.findViewById(R.id.other_live_url_edit)).setText("rtmp://live.example.org/app");
        ((EditText) streaming.findViewById(R.id.other_live_code_edit)).setText("key-901");
        streaming.findViewById(R.id.ok_text).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(streaming::isFinishing);
        assertEquals("rtmp://live.example.org/app", meeting.getJSONObject("thirdLive").getString("rtmpUrl"));
        assertEquals("key-901", meeting.getJSONObject("thirdLive").getString("rtmpCode"));
    }
}
