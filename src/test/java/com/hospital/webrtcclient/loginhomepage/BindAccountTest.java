/*
 * Drives the account-binding screens reached from MyPage for user 1002, and checks the result both
 * in the portal's user record and in local broadcasts. Each test opens the page and registers a
 * receiver for the my-info change action. It then walks one binding path: an e-mail with a
 * verification code, or WeChat through a QR ticket decoded from the screen and scanned via
 * LoginCalls. The record from PortalServer.find is fetched before the flow and read after it, so
 * the tests rely on find returning the object that the server updates.
 */
package com.hospital.webrtcclient.loginhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.myhomepage.MyPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LoginCalls;
import standin.PortalServer;

/** Binding an e-mail address (or phone) and WeChat to the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
    /**
     * Every ACTION_MYINFO_CHANGE broadcast received since listen was called; each test expects
     * exactly one after a successful bind.
     */
    private final List<Intent> changes = new ArrayList<>();

    /**
     * The receiver is registered on the local broadcast manager, so only broadcasts sent through
     * it are collected. It must be registered before the bind screen acts, or the change would be
     * missed.
     */
    private void listen() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter(BroadcastConstants.ACTION_MYINFO_CHANGE));
    }

    /**
     * Clicks, then runs everything queued on the main looper, so work posted by the click has run
     * before the next step.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindPhoneOrEmail() throws Exception {
        Activity page = MyPage.open("1002");
        listen();
        JSONObject user = PortalServer.get().find("users", "id", "1002");
        String email = user.getString("email");
        // The original e-mail is put back in finally, so the changed address does not carry into
        // other tests that read this user.
        try {
            Activity bind = MyPage.entry(page, R.id.bind_email_text);
            ((TextView) bind.findViewById(R.id.emailOrPhone_edit)).setText("hua.li@hospital.test");
            click(bind.findViewById(R.id.get_validate_btn));
            // Waits until LoginCalls holds a code for the typed address, which shows that the send
            // request has gone through.
            await(() -> LoginCalls.code("hua.li@hospital.test") != null);
            TextView code = bind.findViewById(R.id.validate_edit);
            // A code of x cannot match the one sent, so the first confirm must end in the error
            // toast awaited below.
            code.setText("x");
            click(bind.findViewById(R.id.ok_btn));
            await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

            // With the real code the bind completes: the screen finishes, the record holds the
            // typed address, and exactly one change broadcast has gone out.
            code.setText(LoginCalls.code("hua.li@hospital.test"));
            click(bind.findViewById(R.id.ok_btn));
            await(bind::isFinishing);
            assertEquals("hua.li@hospital.test", user.getString("email"));
            assertEquals(1, changes.size());
        } finally {
            user.put("email", email);
        }
    }

    @Test
    public void bindWechat() throws Exception {
        Activity page = MyPage.open("1002");
        listen();
        Activity bind = MyPage.entry(page, R.id.bind_wechat_text);
        ImageView qr = bind.findViewById(R.id.qrcode_image);
        // The QR image arrives later; waiting for a BitmapDrawable ensures there are pixels to
        // read.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the whole bitmap, row by row with stride w, into one ARGB int array, which is the
        // form RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the screen shows the code alone: read as such, every ticket decodes
        String ticket = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();

        // Acts as the WeChat side scanning the ticket under a nickname; the bind screen must then
        // finish on its own.
        LoginCalls.scanWechat(ticket, "李护士");
        await(bind::isFinishing);
        JSONObject user = PortalServer.get().find("users", "id", "1002");
        // Only checks that some open id was stored, not which one.
        assertTrue(user.getString("wxOpenId").length() > 0);
        assertEquals(1, changes.size());
    }
}
