/*
 * Tests the presentation picker of a joined meeting. openPresentations joins through
 * WhiteboardTest, gives meeting 901's documents new ids, copies the first seeded presentation into
 * meeting 901, opens PresentationSelectActivity from the share button and waits for its list to
 * fill. The tests open a presentation's pages in DrawActivity, turn a meeting document into a
 * presentation, and upload a gallery picture. The Gallery provider and the stream suppliers act as
 * the media store for the upload. leaveTheMeeting removes the presentations added past the seeded
 * count, then leaves the meeting.
 */
package com.hospital.whiteboard.view;

import static com.hospital.whiteboard.view.WhiteboardTest.await;
import static com.hospital.whiteboard.view.WhiteboardTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.view.MeetingFileListActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.whiteboard.model.BoardInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import standin.PortalServer;

/** A meeting's presentations, from the in-meeting screen's share: choosing one, its pages, a document or a picture that becomes one. */
@RunWith(RobolectricTestRunner.class)
public class PresentationTest {
    private ActivityController<VideoNewActivity> video;
    private PresentationSelectActivity select;
    private ListView list;
    /**
     * Number of presentations in the data before openPresentations added one; leaveTheMeeting
     * trims the array back to this count.
     */
    private int seeded;

    @Before
    public void openPresentations() throws Exception {
        video = WhiteboardTest.joinTheMeeting();
        JSONObject meeting = PortalServer.get().find("meetings", "id", "901");
        JSONArray documents = meeting.getJSONArray("confFiles"); // ids of their own, not those of the seed's meeting
        for (int i = 0; i < documents.length(); i++) {
            // Each id is offset by 9000, so an id of 3 becomes 9003.
            documents.getJSONObject(i).put("id", 9000 + documents.getJSONObject(i).getInt("id"));
        }
        JSONArray presentations = PortalServer.get().data.getJSONArray("presentations");
        seeded = presentations.length();
        // The copy made through toString is a separate object, so changing its id and conferenceId
        // leaves the seeded entry as it was.
        presentations.put(new JSONObject(presentations.getJSONObject(0).toString()).put("id", "7901").put("conferenceId", "901"));
        select = (PresentationSelectActivity) WhiteboardTest.tap(video.get(), R.id.sharepic_port_image);
        // The list is found by walking the view tree, so no view id is needed for it.
        list = findList(select.getWindow().getDecorView());
        // The list fills asynchronously after the screen opens.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @After
    public void leaveTheMeeting() throws Exception {
        JSONArray presentations = PortalServer.get().data.getJSONArray("presentations");
        while (presentations.length() > seeded) {
            // Removing from the end leaves the seeded entries in their places.
            presentations.remove(presentations.length() - 1);
        }
        WhiteboardTest.leave(video);
    }

    @Test
    public void pagesOfAPresentation() throws Exception {
        // Clicking the row built from the adapter must start DrawActivity with the BoardInfo
        // extra.
        list.getAdapter().getView(0, null, list).performClick();
        // peek leaves the intent in the queue so the next line can read it.
        await(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent open = shadowOf(select).peekNextStartedActivity();
        assertEquals("病例讨论.pptx", ((BoardInfo) open.getSerializableExtra(BroadcastConstants.EXTRA_PRESENTATION)).getTitle());
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, open).setup().get();
        // The page buttons are found by content description; on the first page there is no
        // previous button.
        assertTrue(!shown(draw, "previous page") && shown(draw, "next page"));
        click(draw, "next page");
        click(draw, "next page");
        // Two next taps bring the app-wide page to 3, the last page, where next is hidden.
        assertEquals(3, MyApplication.getInstance().getWhiteboardPage());
        assertTrue(shown(draw, "previous page") && !shown(draw, "next page"));
        click(draw, "previous page");
        assertEquals(2, MyApplication.getInstance().getWhiteboardPage());
        assertTrue(shown(draw, "previous page") && shown(draw, "next page"));
    }

    @Test
    public void meetingDocumentBecomesAPresentation() throws Exception {
        // The count before the conversion is also the index where the new presentation is
        // expected.
        int before = list.getAdapter().getCount();
        click(select.getWindow().getDecorView(), "meeting documents");
        MeetingFileListActivity files = (MeetingFileListActivity) HomeTestSupport.startNext(select);
        ListView documents = (ListView) files.findViewById(R.id.file_listview);
        // The file list must load two documents.
        await(() -> documents.getAdapter().getCount() == 2);
        // Position 1 selects the second document, which share then converts.
        documents.performItemClick(null, 1, 1);
        files.findViewById(R.id.share_text).performClick();
        // Sharing closes the file list at once.
        assertTrue(files.isFinishing());
        await(() -> list.getAdapter().getCount() == before + 1);
        BoardInfo converted = (BoardInfo) list.getAdapter().getItem(before);
        assertEquals("病例汇总.txt", converted.getTitle());
        list.getAdapter().getView(before, null, list).performClick();
        await(() -> shadowOf(select).peekNextStartedActivity() != null);
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        assertTrue(!shown(draw, "previous page") && !shown(draw, "next page")); // its one page
        // The board record in the portal is awaited until it names the converted file.
        await(() -> WhiteboardTest.board() != null && "病例汇总.txt".equals(WhiteboardTest.board().optString("fileName")));
    }

    @Test
    public void pictureUploadAppearsInTheList() throws Exception {
        int before = list.getAdapter().getCount();
        // The picture is written first, because query returns its path and reads of PICKED open
        // it.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ward.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering Gallery under the media authority sends the app's media queries and inserts
        // to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File stored = new File(Gallery.picture.getParentFile(), "stored.jpg");
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Reads of PICKED return the picture; reads and writes of STORED go to stored.jpg, where
        // the app's copy ends up.
        media.registerInputStreamSupplier(Gallery.PICKED, () -> open(Gallery.picture));
        media.registerInputStreamSupplier(Gallery.STORED, () -> open(stored));
        media.registerOutputStreamSupplier(Gallery.STORED, () -> {
            try {
                return new FileOutputStream(stored);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(select.getWindow().getDecorView(), "album");
        // The album button starts the permission screen; its result is given as granted, after
        // which the pick intent is started.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        permission.onRequestPermissionsResult(64, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The pick was started for a result, so it is taken from the for-result queue.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning PICKED as the result data makes the app read that picture.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Gallery.PICKED));
        await(() -> list.getAdapter().getCount() == before + 1);
        BoardInfo uploaded = (BoardInfo) list.getAdapter().getItem(before);
        // The uploaded title must start with Image- and end with .jpeg, and the picture must give
        // exactly one page.
        assertTrue(uploaded.getTitle(), uploaded.getTitle().matches("Image-.*\\.jpeg"));
        assertEquals(1, uploaded.getPages().size());
    }

    /**
     * Wraps the checked exception so the stream suppliers' lambdas can call this.
     */
    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * True when any view in the draw window has the given content description.
     */
    private static boolean shown(DrawActivity draw, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        draw.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !found.isEmpty();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's media store: the gallery's picture, and the copy the app stores. */
    public static class Gallery extends ContentProvider {
        /**
         * PICKED is the URI the pick result names; STORED is the URI that insert always returns.
         */
        static final Uri PICKED = Uri.parse("content://media/external/images/media/5");
        static final Uri STORED = Uri.parse("content://media/external/images/media/9");
        /**
         * Set by the test before the provider is used; query fails while it is null.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row whose DATA column holds the picture's path, whatever URI or
            // projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert reports STORED, so the app writes its copy there.
            return STORED;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // update always reports one row changed.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete always reports that nothing was removed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as a JPEG image.
            return "image/jpeg";
        }
    }
}
