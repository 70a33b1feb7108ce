/*
 * Shows a crash screen that offers restarting the app, closing the screen, or viewing a report.
 * buildErrorReport assembles the report from the current time, the device name, the Android and
 * app versions, and the crash text that the launching intent carries under CRASHINFO; the details
 * dialog and the clipboard copy each build it anew. Restarting resolves the launcher activity,
 * starts it and then kills this process. Lifecycle callbacks report start, resume and stop timing
 * to the tracing library.
 */
package com.hospital.webrtcclient.exceptionhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Instrumented
public final class CciCrashReportActivity extends Activity implements TraceFieldInterface {

    public CciCrashReportActivity() {
    }

    /**
     * Resolves the launcher activity class from the package's launch intent; returns null when
     * there is no launch intent or the class cannot be loaded, logging the latter case.
     */
    private static Class<? extends Activity> getRestartActivityClass(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            try {
                return (Class<? extends Activity>)
                        Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                Log.e("CciCrashReportActivity", "Failed when resolving the restart activity class via getLaunchIntentForPackage, stack trace follows!", e);
            }
        }
        return null;
    }

    /**
     * Reads the crash text stored under the CRASHINFO extra; whoever starts this activity must put
     * it there, otherwise null comes back.
     */
    public static String getCrashInfo(Intent intent) {
        return intent.getStringExtra("CRASHINFO");
    }

    /**
     * Upper-cases only the first char, so "maker" becomes "Maker", "Maker" is returned unchanged,
     * and null or empty input gives an empty string.
     */
    private static String capitalize(String str) {
        if (str != null && str.length() != 0) {
            char chr1 = str.charAt(0);
            return Character.isUpperCase(chr1) ? str : Character.toUpperCase(chr1) + str.substring(1);
        }
        return "";
    }

    /**
     * Rebuilds the report from this activity's intent and puts it on the clipboard as plain text,
     * labelled with the error-info string.
     */
    private void copyErrorToClipboard() {
        Intent intent = this.getIntent();
        String errorInformation = this.buildErrorReport(this, intent);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(getResources().getString(R.string.str_error_info), errorInformation);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Targets the launcher activity and hands off to restartWithIntent, which ends this process.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, getRestartActivityClass(activity));
        restartWithIntent(activity, intent);
    }

    public static void restartWithIntent(Activity activity, Intent intent) {
        // Adds a fixed set of launch flags, given as one numeric mask.
        intent.addFlags(270565376);
        // An explicit intent is given the main action and launcher category, so it matches the
        // launcher's own entry intent.
        if (intent.getComponent() != null) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        // Order matters: the new activity is requested before the process is killed, so the system
        // has to start it in a fresh process, and nothing after killProcess runs here.
        activity.finish();
        activity.startActivity(intent);
        killProcess();
    }

    /**
     * Any failure while reading the package info yields "Unknown".
     */
    private static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Kills the current process by its pid; System.exit with status 10 follows in case the process
     * is still running.
     */
    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "maker" with model "maker M1" gives "Maker
        // M1", but with model "Maker M1" it gives "Maker Maker M1"; otherwise the manufacturer and
        // the model are joined with a space.
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Builds the error report: time, device, Android and app version, and the crash info from the Intent.
     */
    public String buildErrorReport(Context context, Intent intent) {
        Date currentTime = new Date();
        // The timestamp pattern is fixed, but it is formatted with the device's default locale.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String errorInfo = getResources().getString(R.string.str_error_time) + simpleDateFormat.format(currentTime) + " \n";
        errorInfo += getResources().getString(R.string.str_error_device) + getDeviceName() + " \n \n";
        String androidVersion = getAndroidVersion();
        errorInfo += getResources().getString(R.string.str_error_android_ver) + androidVersion + " \n";
        String appVersion = getAppVersion(context);
        errorInfo += getResources().getString(R.string.str_error_app_ver) + appVersion + " \n";
        errorInfo += getResources().getString(R.string.str_error_content) + "\n";
        // If the CRASHINFO extra is missing, getCrashInfo returns null, and string concatenation
        // appends it as the text null.
        errorInfo += getCrashInfo(intent);

        return errorInfo;
    }

    /**
     * True only when the current start came through onRestart; it is passed to the monitor on
     * resume.
     */
    private boolean restarted;
    /**
     * Time of the latest onCreate or onRestart, used for resume timing; it is reset to 0 once the
     * resume has been reported.
     */
    private long startTimeMillis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restarted = false;
        startTimeMillis = System.currentTimeMillis();
        // Tracing starts before super.onCreate, so the setup below counts towards the measured
        // time.
        SlowMethodTracer.start(getClass().getName(), startTimeMillis);
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccicrashreport);

        Button restartButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches the launcher activity and kills this process.
                restartApp(CciCrashReportActivity.this);
            }
        });

        Button closeButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_continue_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes only this screen and does not touch the process.
                finish();
            }
        });

        Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);

        // 查看错误详情对话框
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // The report is rebuilt on each tap, so its timestamp is the tap time, not the
                // crash time.
                String allStackTrace = buildErrorReport(CciCrashReportActivity.this, intent);
                TextView textView = (TextView) new AlertDialog.Builder(CciCrashReportActivity.this)
                        .setTitle(getResources().getString(R.string.str_error_detail))
                        .setMessage(allStackTrace)
                        .setPositiveButton(getResources().getString(R.string.str_error_close), null)
                        .setNeutralButton(getResources().getString(R.string.str_error_copy), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Copies a newly built report, so its time can differ from the
                                // time shown in the dialog.
                                copyErrorToClipboard();
                                Toast.makeText(CciCrashReportActivity.this, getResources().getString(R.string.str_error_copy_success), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        })
                        .show()
                        .findViewById(android.R.id.message);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
    }

    @Override
    protected void onRestart() {
        // Marks this start as a restart, so onResume reports it as one.
        restarted = true;
        startTimeMillis = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTimeMillis);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTimeMillis, restarted);
        // Cleared after reporting, so a later resume that follows neither onCreate nor onRestart
        // passes 0.
        startTimeMillis = 0;
        super.onResume();
    }
    @Override
    protected void onStart() {
        // The start is reported to the monitor before the framework's onStart runs, and onStop
        // mirrors this order.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }
    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }

}
