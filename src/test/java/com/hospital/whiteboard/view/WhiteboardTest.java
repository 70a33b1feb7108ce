/*
 * Runs the meeting whiteboard under Robolectric. Each test joins a meeting from the in-meeting
 * screen, taps the whiteboard button to start DrawActivity, and waits until PortalServer's data
 * holds a board for meeting 901. Tests draw by sending touch events to the PaintView and work the
 * toolbars and popups by clicking views found by content description. They then check the app's
 * draw history, the board on the server, started intents, toasts and saved files. After every
 * action the main looper is idled so that posted work runs before the asserts, and await also
 * moves the clock on so that delayed work fires.
 */
package com.hospital.whiteboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.view.InMeeting;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.whiteboard.drawview.views.PaintView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.PortalServer;

/** The whiteboard of a meeting, from the in-meeting screen: a blank board, drawing on it, its sync and the way back. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    /**
     * Key of this meeting's board in the server's "boards" object, and the id in the get_resource
     * path.
     */
    private static final String MEETING = "901";
    /**
     * Kept so that leave can pause, stop and destroy the in-meeting activity after each test.
     */
    private ActivityController<VideoNewActivity> video;
    private DrawActivity activity;
    private PaintView paintView;

    @Before
    public void openBlankWhiteboard() throws Exception {
        video = joinTheMeeting();
        activity = (DrawActivity) tap(video.get(), R.id.whiteboard_port_image);
        paintView = activity.getPaintView();
        // The touch and sync tests need the board to exist, so setup blocks until the server has
        // recorded it; await fails the setup if it never appears.
        await(() -> board() != null);
    }

    @After
    public void leaveTheMeeting() throws Exception {
        leave(video);
    }

    /** Sign in → the meeting list → the running meeting's "attend" → its join → the in-meeting screen. */
    static ActivityController<VideoNewActivity> joinTheMeeting() throws Exception {
        InMeeting.start();
        View row = InMeeting.listRow("1001");
        MyApplication.getInstance().setRefreshResult(true); // signed in, as the sign-in marks it (HomeTestSupport.signIn does not)
        row.findViewById(R.id.attend_meeting_btn).performClick();
        // The attend click queues the join screen, which next creates from the row's own activity;
        // the join screen's login button then starts the screen handed to grant.
        Activity join = InMeeting.next((Activity) row.getContext());
        join.findViewById(R.id.login_button).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(join));
        ActivityController<VideoNewActivity> video = InMeeting.video(join);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the meeting's media begins
        return video;
    }

    /** Taps the in-meeting screen's button and starts the screen that it opens. */
    static Activity tap(Activity screen, int button) throws Exception {
        // Clearing first means the await below sees only the activity that this click starts, not
        // one queued earlier.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(button).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The caller casts the result, as setup does to DrawActivity.
        return HomeTestSupport.startNext(screen);
    }

    static void leave(ActivityController<VideoNewActivity> video) throws Exception {
        // Teardown runs only while getInstance reports a running instance; the SDK disconnect and
        // InMeeting.stop run either way.
        if (VideoNewActivity.getInstance() != null) {
            video.pause().stop().destroy();
        }
        MyApplication.getInstance().getWebRtcSdk().disconnect();
        InMeeting.stop();
        PortalServer.get().data.getJSONObject("boards").remove(MEETING); // a shown board keeps the meeting's board taken
    }

    @Test
    public void blankWhiteboard() throws Exception {
        assertEquals("whiteBoard", board().getString("operationType"));
        // Read over real HTTP from the local server through get, not from PortalServer's data.
        assertEquals(false, get("/api/get_resource/" + MEETING + "/t").get("data"));
        // beat must grow after five seconds of app clock, so the test fails if the open board
        // stops updating it.
        long beat = board().getLong("beat");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> board().getLong("beat") > beat);
    }

    @Test
    public void drawAPenStroke() throws Exception {
        stroke();
        // One down, move, up gesture makes exactly one history entry, and a pen stroke records
        // DrawingTool 2.
        assertEquals(1, history().length());
        assertEquals(2, history().getJSONObject(0).getInt("DrawingTool"));
        // Undo empties the history, and redo brings the same pen entry back.
        click(activity, "undo");
        assertEquals(0, history().length());
        click(activity, "redo");
        assertEquals(2, history().getJSONObject(0).getInt("DrawingTool"));
    }

    @Test
    public void chooseColourAndWidth() throws Exception {
        // Each choice is found by its inner view's id, and the click goes to that view's parent.
        click(activity, "style");
        ((View) popup().getContentView().findViewById(R.id.red_view).getParent()).performClick();
        // The menu is opened again so that popup() returns a window that shows the size choices.
        click(activity, "style");
        ((View) popup().getContentView()
                .findViewById(R.id.size_12_view).getParent()).performClick();
        stroke();
        JSONObject shape = history().getJSONObject(0);
        assertEquals("#FF4824", shape.getString("penColor"));
        // The width is stored in pixels, the chosen size times the density: at density 1.0, size
        // 12 gives 12.0.
        assertEquals(12 * activity.getResources().getDisplayMetrics().density, shape.getDouble("penWidth"), 0.01);
    }

    @Test
    public void addText() throws Exception {
        click(activity, "tools");
        click(popup().getContentView(), "text");
        // With the text tool chosen, a down and an up at one point open the input dialog that
        // ShadowDialog.getLatestDialog returns.
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        touch(MotionEvent.ACTION_UP, 50, 60);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_req_text)).setText("ward 3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so that the positive button's work reaches the history before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject text = history().getJSONObject(0);
        // A text item records DrawingTool 8.
        assertEquals(8, text.getInt("DrawingTool"));
        assertEquals("ward 3", text.getString("text"));
    }

    @Test
    public void clear() throws Exception {
        stroke();
        stroke();
        click(activity, "more");
        click(popup().getContentView(), "clear");
        assertEquals(0, history().length());
        // canUndo being false shows that the view's own undo stack was reset too, not only the
        // shared history.
        assertFalse(paintView.canUndo());
    }

    @Test
    public void screenshotToAFile() throws Exception {
        stroke();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, "more");
        click(popup().getContentView(), "screenshot");
        // The screenshot click starts another activity, which is started and passed to grant
        // before the file is looked for.
        HomeTestSupport.grant(HomeTestSupport.startNext(activity));
        // Only .png files directly under the app's external files dir count: exactly one, and not
        // empty.
        File[] shots = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertEquals(activity.getString(R.string.str_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideNotes() throws Exception {
        stroke();
        click(activity, "more");
        click(popup().getContentView(), "hide notes");
        // Hiding the notes disables the PaintView, so the next stroke is dropped and the history
        // stays at one.
        assertFalse(paintView.isEnabled());
        stroke(); // no drawing while the notes are hidden
        assertEquals(1, history().length());
        click(activity, "more");
        TextView note = (TextView) popup().getContentView().findViewById(R.id.hide_text);
        assertEquals(activity.getString(R.string.str_show_note), note.getText().toString());
        click(activity, "more"); // opened again, "show note" brings them back
        assertTrue(((View) popup().getContentView().findViewById(R.id.hide_text).getParent()).isEnabled());
        // The item still matches the "hide notes" description while its text reads "show note", so
        // the same click turns drawing back on.
        click(popup().getContentView(), "hide notes");
        assertTrue(paintView.isEnabled());
    }

    @Test
    public void strokeIsSentToTheMeeting() throws Exception {
        stroke();
        // Sync runs apart from the touch handling, so the test waits for the server's drawing
        // array to hold the one shape.
        await(() -> board().getJSONArray("drawing").length() == 1);
        JSONObject shape = board().getJSONArray("drawing").getJSONObject(0);
        assertEquals(2, shape.getInt("DrawingTool"));
        JSONArray path = shape.getJSONArray("path");
        // The path runs from the down point (10,20) to the up point (70,90), so its first x is 10
        // and its last y is 90, with no scaling.
        assertEquals(10, path.getJSONObject(0).getDouble("x"), 0.01);
        assertEquals(90, path.getJSONObject(path.length() - 1).getDouble("y"), 0.01);
    }

    @Test
    public void backToTheVideo() {
        click(activity, "back");
        // Only the intent that back queued is checked; nothing shows whether the whiteboard
        // finished.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoNewActivity.class.getName(), next.getComponent().getClassName());
    }

    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 40, 50);
        touch(MotionEvent.ACTION_UP, 70, 90);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0; idling after each event lets
        // the view's posted work run before the next one.
        paintView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Object root, String description) {
        // root is a View, such as a popup's content, or else must be the DrawActivity, whose decor
        // view is searched; any other object fails the cast.
        View view = root instanceof View ? (View) root : ((DrawActivity) root).getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // findViewsWithText matches contained text without regard to case, so the first match is
        // clicked; when nothing matches, get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // This is the latest popup in the whole application, so callers open the menu just before
        // calling it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static JSONArray history() {
        return MyApplication.getInstance().getDrawHistory();
    }

    static JSONObject board() throws Exception {
        // optJSONObject gives null until the board for MEETING exists, which is the condition
        // setup waits on.
        return PortalServer.get().data.getJSONObject("boards").optJSONObject(MEETING);
    }

    private static JSONObject get(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8180" + path).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // makes next throw NoSuchElementException.
            return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        // the app's clock runs on by 100 ms a turn, so that its delayed work (reloads, polls) runs
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met on the last turn passes and one never met fails
        // the test.
        assertTrue(done.call());
    }
}
