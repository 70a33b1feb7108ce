/*
 * Drives the home screen's scan button from end to end. The click first goes through a permission
 * screen and then starts CaptureActivity for a result. That scanner is given a PNG QR code,
 * written to its cache directory and chosen through its picture button. The scanner's result
 * intent is passed back to the home, which must start HardwareTerminalInfoActivity carrying the
 * decoded terminal address. A second result holding a plain web link must start nothing. Native
 * graphics mode is needed because the code is encoded into a real bitmap and decoded from its
 * pixels.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.baozi.Zxing.CaptureActivity;
import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home's scan entry: the scanner reads a picture of a terminal's QR code (real pixels, so
 * native graphics; the portal is not needed here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewIndexScanTest {

    @Test
    public void scanTerminalCode() throws Exception {
        // Set before the home is built, because setupActivity runs the whole create-start-resume
        // sequence right away, so the home sees this user from its first frame.
        MyApplication.getInstance().getUserInfo().setMobile("s-1001");
        // Robolectric does not install content providers on its own, so Picasso's provider is set
        // up by hand and any image loading on the home finds its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewIndexActivity home = Robolectric.setupActivity(NewIndexActivity.class);
        // Drops whatever the home started during setup, so the next started activity read below is
        // the one the scan click caused.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.v_scan).performClick();
        // The click starts a permission screen first; startNext launches it and grant answers it,
        // and only after that does the home start the scanner for a result.
        grant(startNext(home));
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        // The intent is kept, because the scanner's answer must be delivered to the home under
        // this same request intent.
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner reads a picture of a terminal's QR code (its SIP address)
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The picture goes into the scanner's own cache directory, so the file URI handed back
        // below points at a file the activity can open.
        File picture = new File(capture.getCacheDir(), "terminal.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            QrCodeEncoder.createQrCode("1002@meet.local").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first child of the content frame is the scanner's inflated root. Every direct Button
        // under it is clicked instead of one looked up by id, and the picker request read next is
        // whatever those clicks started for a result.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // Answers the picker as a gallery would, with the PNG's file URI; the scanner decodes it
        // and sets RESULT_SCAN with the text in its result intent.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(CaptureActivity.RESULT_SCAN, shadowOf(capture).getResultCode());
        // Passes the scanner's result intent to the home as the framework would on return, so the
        // home's result handling reads the address from it.
        shadowOf(home).receiveResult(scan, CaptureActivity.RESULT_SCAN, shadowOf(capture).getResultIntent());
        Intent terminal = shadowOf(home).getNextStartedActivity();
        assertEquals("com.hospital.webrtcclient.conference.view.HardwareTerminalInfoActivity", terminal.getComponent().getClassName());
        assertEquals("1002@meet.local", terminal.getStringExtra(BroadcastConstants.EXTRA_TERMINAL_ADDRESS));

        // a code that is no terminal's opens nothing
        shadowOf(home).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("ScanResult", "https://example.org/page"));
        // A "ScanResult" holding a web link is not a terminal address, so nothing is started and
        // nextScreen returns null.
        assertNull(nextScreen(home));
    }
}
