/*
 * Starts the crash report screen with a crash text in its CRASHINFO extra, then opens its
 * more-info dialog. It checks that the dialog's message carries both the crash message and the
 * app's version string.
 */
package com.hospital.webrtcclient.exceptionhandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The crash report screen: the details of the crash it was given, with the device and version. */
@RunWith(RobolectricTestRunner.class)
public class CciCrashReportActivityTest {

    @Test
    public void crashReportShowsTheDetails() {
        // setup runs the activity through create, start and resume, so its views exist before the
        // button is looked up.
        CciCrashReportActivity report = Robolectric.buildActivity(CciCrashReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CciCrashReportActivity.class)
                        .putExtra("CRASHINFO", "java.lang.IllegalStateException: ward list is empty")).setup().get();
        // The details are read from a dialog, not from the screen itself, so the test clicks the
        // more-info button first.
        report.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        // Draining the main looper lets the dialog that the click posts actually show before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("ward list is empty") && text.contains("2.7.0"));
    }
}
