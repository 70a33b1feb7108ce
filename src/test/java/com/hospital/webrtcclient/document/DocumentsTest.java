/*
 * Drives the documents screens end to end under Robolectric against the local portal server and
 * its shared JSON data. Each test signs a user in, opens the documents screen from the phone home
 * and waits for list adapters to reach an expected row count. It then clicks rows, tabs and
 * buttons and checks the screens started next. The portal data is shared across tests, so tests
 * that mark a share read or add shares put the data back before they end. Opening a file needs the
 * storage permission granted and its request screen passed to grant before the next screen
 * appears.
 */
package com.hospital.webrtcclient.document;

import static com.hospital.webrtcclient.HomeTestSupport.pullUp;
import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.DownLoadActivity;
import com.hospital.webrtcclient.conference.RecordVideoPlayActivity;
import com.hospital.webrtcclient.conference.view.InMeeting;
import com.hospital.webrtcclient.contact.ContactScreens;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.CompanyContactFragment;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.hospital.webrtcclient.document.view.DocHasDeleteActivity;
import com.hospital.webrtcclient.document.view.DocumentSelectedDetailActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PortalServer;

/** The documents tab from the home: my documents, recordings, files shared with me, search and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /** Signs the user in and opens the documents from the home's documents entry. */
    private static Activity openDocuments(String userId) throws Exception {
        // The home is built only after signIn so it starts with the signed-in user; clicking
        // doc_btn starts the documents screen, which startNext returns.
        signIn(userId);
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        home.findViewById(R.id.doc_btn).performClick();
        return startNext(home);
    }

    /**
     * Hands await the condition that an adapter is set and holds exactly rows items, so callers
     * use it both to fetch a list and to wait for a filter, page or search reply to change the
     * count.
     */
    private static ListView list(Activity screen, int id, int rows) throws Exception {
        ListView list = (ListView) screen.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Casts the adapter item to DocumentItem, so it suits only lists whose adapters hold
     * DocumentItem rows, as the document, shared and search result lists here do.
     */
    private static String name(ListView list, int position) {
        return ((DocumentItem) list.getAdapter().getItem(position)).getFileName();
    }

    @Test
    public void myDocumentsWithTheWordFilter() throws Exception {
        Activity documents = openDocuments("1001");
        ListView list = list(documents, R.id.document_list, 10);
        // The first page holds 10 rows; row 0 is the file the download tests open and the share
        // test sends.
        assertEquals("病房巡视要点.pptx", name(list, 0));

        // The file type filter opens in a popup window; its Word entry is clicked in the latest
        // popup's content view, then the list is awaited until it shrinks to 3 rows.
        documents.findViewById(R.id.filetype_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.file_type_word_text).performClick();
        list(documents, R.id.document_list, 3);
        for (int i = 0; i < 3; i++) {
            // Accepts both .doc and .docx, since the pattern makes the trailing x optional.
            assertTrue(name(list, i).matches(".*\\.docx?"));
        }
    }

    @Test
    public void openADocumentDownloadsItFirst() throws Exception {
        Activity documents = openDocuments("1001");
        ListView list = list(documents, R.id.document_list, 10);
        // Clicking row 0 first asks for the storage permission; granting it in the shadow
        // application and passing the request screen to grant lets the documents screen start the
        // download screen.
        list.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(startNext(documents));
        Activity download = startNext(documents);
        assertEquals(DownLoadActivity.class, download.getClass());
        // The download screen starts a VIEW intent once the file is saved; action() turns the null
        // seen before anything has started into a null action instead of an exception.
        await(() -> Intent.ACTION_VIEW.equals(action(shadowOf(download).getNextStartedActivity())));
        // The saved name is 112 put before the listed file name under cci in external storage, and
        // its bytes must decode to the text the portal served for it.
        File file = new File(Environment.getExternalStorageDirectory(), "cci/112病房巡视要点.pptx");
        assertEquals("document 112", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelledDownloadOpensNothing() throws Exception {
        Activity documents = openDocuments("1001");
        list(documents, R.id.document_list, 10).performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(startNext(documents));
        Activity download;
        synchronized (PortalServer.get()) { // the file's reply waits until the user has cancelled
            // The screen is only created, not fully set up, and cancel is clicked while the lock
            // still holds back the file's reply.
            download = Robolectric.buildActivity(DownLoadActivity.class, shadowOf(documents).getNextStartedActivity()).create().get();
            download.findViewById(R.id.cancle_text).performClick();
        }
        // Once the lock is released the reply can arrive; the sleep gives the download time and
        // idling the main looper runs what it posted, so a late open would show up below.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(download.isFinishing());
        // Drains every started intent: none may be a VIEW, so no file was opened after the cancel.
        for (Intent next; (next = shadowOf(download).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
    }

    /**
     * Null-safe action lookup for the await above, which polls before any screen has started.
     */
    private static String action(Intent intent) {
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void aDeletedFileOpensTheDeletedNotice() throws Exception {
        Activity documents = openDocuments("1001");
        // Child 1 of the outer tab strip is the shared-with-me tab; its list holds 3 files and the
        // third leads to the deleted notice.
        tabs(documents, R.id.doc_tablayout).getChildAt(1).performClick();
        list(documents, R.id.share_file_list, 3).performItemClick(null, 2, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(startNext(documents));
        // The deleted notice starts after the permission step in place of the download screen.
        assertEquals(DocHasDeleteActivity.class.getName(), nextScreen(documents));
    }

    @Test
    public void loadMoreStopsAtTheLastPage() throws Exception {
        Activity documents = openDocuments("1001");
        ListView list = list(documents, R.id.document_list, 10);
        // pullUp asks for the next page; 2 more rows arrive, making 12, and the last row is
        // checked by name.
        pullUp(list);
        list(documents, R.id.document_list, 12);
        assertEquals("病房交班记录.docx", name(list, 11));
        // A second pull past the last page must add nothing; the sleep and idle give any reply
        // time to land before the count is checked against 12.
        pullUp(list);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void openingASharedFileMarksItRead() throws Exception {
        Activity documents = openDocuments("1001");
        ViewGroup tabs = tabs(documents, R.id.doc_tablayout);
        // Inside tab 1, child 1 is the badge text view, expected to show 1 unread share.
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
        await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        tabs.getChildAt(1).performClick();
        ListView shared = list(documents, R.id.share_file_list, 3);
        // getView builds a fresh row view, so the unread dot of row 0 reflects the adapter's
        // current data.
        assertEquals(View.VISIBLE, shared.getAdapter().getView(0, null, shared).findViewById(R.id.dot_view).getVisibility());

        // Opening the shared file marks it read: the badge hides and the row's dot goes with it.
        shared.performItemClick(null, 0, 0);
        await(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, shared.getAdapter().getView(0, null, shared).findViewById(R.id.dot_view).getVisibility());
        // Share 201 is the one opened here; setting read back to false restores the data other
        // tests expect, such as the badge of 1.
        PortalServer.start().find("documentShares", "docId", 201).put("read", false);
    }

    @Test
    public void recordedVideoOpensThePlayer() throws Exception {
        Activity documents = openDocuments("1001");
        // On the inner tablayout, child 1 switches from documents to recordings, whose list holds
        // 2 videos.
        tabs(documents, R.id.tablayout).getChildAt(1).performClick();
        ListView videos = list(documents, R.id.video_list, 2);
        videos.performItemClick(null, 0, 0);
        await(() -> RecordVideoPlayActivity.class.getName().equals(nextScreen(documents)));
    }

    /**
     * Returns child 0 of the given layout, the strip holding the tab views, so getChildAt(n) on
     * the result picks tab n.
     */
    private static ViewGroup tabs(Activity screen, int id) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
    }

    /**
     * Selecting goes through each row's choose image in a view built by the adapter, not through
     * an item click, which opens the file instead.
     */
    private static void choose(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.doc_choose_img).performClick();
    }

    @Test
    public void reviewTheSelectedDocumentsAndShareThem() throws Exception {
        Activity documents = openDocuments("1001");
        ListView list = list(documents, R.id.document_list, 10);
        choose(list, 0);
        choose(list, 1);
        TextView count = (TextView) documents.findViewById(R.id.selected_num_text);
        // Two chosen rows fill the count string with 2, and the selection title bar appears.
        assertEquals(documents.getString(R.string.str_selected_num, "2"), count.getText().toString());
        assertEquals(View.VISIBLE, documents.findViewById(R.id.new_title_relative).getVisibility());

        // The review screen is built from the started intent; unchoosing row 0 there and pressing
        // back hands its result to the documents screen through receiveResult, leaving 1 chosen.
        documents.findViewById(R.id.selected_num_relative).performClick();
        Intent review = shadowOf(documents).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(DocumentSelectedDetailActivity.class, review).setup().get();
        choose(list(detail, R.id.selected_doc_lv, 2), 0);
        detail.findViewById(R.id.back_button).performClick();
        shadowOf(documents).receiveResult(review, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(documents.getString(R.string.str_selected_num, "1"), count.getText().toString());

        // Sharing starts the contact chooser with the chosen documents as a serializable list
        // extra, here of size 1.
        documents.findViewById(R.id.share_text).performClick();
        Intent share = shadowOf(documents).getNextStartedActivity();
        assertEquals(NewChooseContactActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, ((ArrayList<?>) share.getSerializableExtra(BroadcastConstants.EXTRA_SELECTED_DOCS)).size());
    }

    @Test
    public void aSharedFileChosenInTheSearchIsNotCountedAsMine() throws Exception {
        Activity documents = openDocuments("1001");
        // One own document is chosen before searching; the count read below is the documents
        // screen's count view, which the search's picks update.
        choose(list(documents, R.id.document_list, 10), 0);
        documents.findViewById(R.id.search_relative).performClick();
        Activity search = startNext(documents);
        ((ClearEditText) search.findViewById(R.id.search_edit)).setText("病房");
        TextView count = (TextView) documents.findViewById(R.id.selected_num_text);
        // Clicking row 1 of the search's document results changes the count; the text after it is
        // kept to check that picking the shared result adds nothing.
        list(search, R.id.document_list, 3).performItemClick(null, 1, 1);
        String mine = count.getText().toString();
        list(search, R.id.share_list, 1).performItemClick(null, 0, 0);
        assertEquals(mine, count.getText().toString());
        // opening it in the search marked it read
        JSONObject share = PortalServer.start().find("documentShares", "docId", 201);
        await(() -> share.optBoolean("read"));
        // Resets the share to unread for the tests that check its badge.
        share.put("read", false);
    }

    @Test
    public void shareTwoDocumentsToAContact() throws Exception {
        Activity documents = openDocuments("1001");
        ListView list = list(documents, R.id.document_list, 10);
        choose(list, 0);
        choose(list, 1);
        documents.findViewById(R.id.share_text).performClick();
        Activity chooser = startNext(documents);
        // the share picker shows the company page only
        ListView company = ContactScreens.list(chooser, CompanyContactFragment.class, R.id.company_contact_list);
        await(() -> company.getAdapter().getCount() > 0);
        for (int i = 0; i < company.getAdapter().getCount(); i++) {
            if ("1003".equals(((ContactDetail) company.getAdapter().getItem(i)).getLocation())) {
                company.performItemClick(null, i, 0);
            }
        }
        // The share count before confirming marks where the new shares start; the finally block
        // removes every entry from that index on, so later tests see the original shares.
        JSONArray shares = PortalServer.start().data.getJSONArray("documentShares");
        int before = shares.length();
        try {
            chooser.findViewById(R.id.ok_text).performClick();
            await(chooser::isFinishing);
            // After sharing, the selection title bar is hidden, so the selection was cleared.
            assertEquals(View.GONE, documents.findViewById(R.id.new_title_relative).getVisibility());

            // Signing in as 1003 shows the two sent files on their shared tab, in the order
            // checked below.
            Activity theirs = openDocuments("1003");
            tabs(theirs, R.id.doc_tablayout).getChildAt(1).performClick();
            ListView shared = list(theirs, R.id.share_file_list, 2);
            assertEquals("病房出院小结.txt", name(shared, 0));
            assertEquals("病房巡视要点.pptx", name(shared, 1));
            await(InMeeting::noRequestInFlight); // their own documents' reply, else it lands in the next test
        } finally {
            while (shares.length() > before) {
                shares.remove(before);
            }
        }
    }

    @Test
    public void searchFindsEachSectionAndMorePagesIt() throws Exception {
        Activity documents = openDocuments("1001");
        documents.findViewById(R.id.search_relative).performClick();
        Activity search = startNext(documents);
        ((ClearEditText) search.findViewById(R.id.search_edit)).setText("病房");
        // The word finds 3 documents, 1 video and 1 shared file; only the document section shows
        // its more link.
        list(search, R.id.document_list, 3);
        list(search, R.id.video_list, 1);
        list(search, R.id.share_list, 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.document_more_relative).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.video_more_relative).getVisibility());

        search.findViewById(R.id.document_more_relative).performClick();
        // The more screen pages the document results: 10 on its first page, 11 after one pull.
        Activity more = startNext(search);
        ListView all = list(more, R.id.result_lv, 10);
        pullUp(all);
        list(more, R.id.result_lv, 11);
        // another word starts again from its first page
        ((ClearEditText) more.findViewById(R.id.search_edit)).setText("病房交班");
        // The narrower word finds a single document, checked by name, so the earlier 11 rows were
        // dropped.
        assertEquals("病房交班记录.docx", name(list(more, R.id.result_lv, 1), 0));
    }
}
