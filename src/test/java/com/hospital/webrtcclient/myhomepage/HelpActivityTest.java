/*
 * Walks from the my page into HelpActivity, opens each of its three help rows in
 * WebBrowserActivity and checks the URL that its WebView last loaded. It then installs a WeChat
 * package carrying the signature the Tencent SDK compares against, shares the page and rebuilds
 * the started intent into a SendMessageToWX.Req to check its link, title and scene. A pause and
 * resume of the browser stands for leaving to WeChat and coming back, and the page must still be
 * loaded.
 */
package com.hospital.webrtcclient.myhomepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hospital.webrtcclient.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help → its three pages, each loaded from the web-page base in the in-app browser; a page shared to WeChat, and still shown on the return. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static HelpActivity help() throws Exception {
        return (HelpActivity) MyPage.entry(MyPage.open("1001"), R.id.help_support_relative);
    }

    @Test
    public void helpPagesOpenInTheBrowser() throws Exception {
        HelpActivity help = help();
        // Parallel arrays: the row at index i must open the page path at the same index.
        int[] rows = {R.id.help_quick_attend_relative, R.id.help_create_meeting_relative, R.id.help_meeting_control_relative};
        String[] pages = {"/help/quick_attend", "/help/create_meeting", "/help/meeting_control"};
        for (int i = 0; i < rows.length; i++) {
            // entry clears the started-activity queue before each tap, so each browser comes from
            // its own row.
            WebBrowserActivity browser = (WebBrowserActivity) MyPage.entry(help, rows[i]);
            WebView web = browser.findViewById(R.id.webkit);
            assertEquals("http://127.0.0.1:8180/h5" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void shareAPageToWeChat() throws Exception {
        // WeChat is installed on this device, signed as the served SDK checks it
        Application app = RuntimeEnvironment.getApplication();
        // Reads the SDK's private signature constant by reflection, so the installed package
        // carries exactly the signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        WebBrowserActivity browser = (WebBrowserActivity) MyPage.entry(help(), R.id.help_quick_attend_relative);
        browser.findViewById(R.id.share_text).performClick();
        // The share menu is the application's latest popup window, and its WeChat entry sends the
        // request intent.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.invite_weichar_text).performClick();
        Intent sent = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras, so the assertions check exactly what
        // would reach WeChat.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals("http://127.0.0.1:8180/h5/help/quick_attend", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The share title is expected to be the app's own label, read from the package manager.
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), req.message.title);
        // WXSceneSession means the page is sent to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        // back from WeChat, the page is still there
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(browser);
        // No new load is expected here, so the last loaded URL must still be the help page.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(browser);
        WebView web = browser.findViewById(R.id.webkit);
        assertEquals("http://127.0.0.1:8180/h5/help/quick_attend", shadowOf(web).getLastLoadedUrl());
    }
}
