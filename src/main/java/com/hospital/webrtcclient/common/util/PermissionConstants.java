/*
 * Groups the runtime permission steps. requestPermissions asks, verifyPermissions reads the
 * results, and checkPermissions then sorts each permission into granted, denied or denied for good
 * through a PermissionListener. For permissions denied for good, showPermissionDeniedDialog or
 * openPermissionSettings lead the user to the app's settings page.
 */
package com.hospital.webrtcclient.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.hospital.webrtcclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission groups and checks.
 */
public class PermissionConstants {
    /** What a video call needs. */
    public static final String[] CAMERA_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * checkPermissions calls exactly one of these methods each time.
     */
    public interface PermissionListener {
        void onGranted();

        void onDenied(String... permissions);

        void onNeverAskAgain(String... permissions);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every result of a permission request is a grant. */
    public static boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty result array, which comes back when the request is interrupted, counts as not
        // granted.
        return grantResults.length > 0;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Sorts the permissions after a request: all granted, some denied, or some denied for good
     * (the system no longer asks, so only the settings screen can grant them).
     */
    public static void checkPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (hasPermission(activity, permission)) {
                continue;
            }
            // The system still explains the permission, so the user can be asked again. A false
            // answer for a missing permission is treated as "never ask again", so call this only
            // after the permission has been requested once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                denied.add(permission);
            } else {
                neverAsk.add(permission);
            }
        }
        // Permissions denied for good take priority: when any exist, onDenied is not called even
        // if others were denied normally.
        if (!neverAsk.isEmpty()) {
            listener.onNeverAskAgain(neverAsk.toArray(new String[0]));
        } else if (!denied.isEmpty()) {
            listener.onDenied(denied.toArray(new String[0]));
        } else {
            listener.onGranted();
        }
    }

    /** The app's page in the system settings, where permissions are switched on. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Explains that the permission is needed and offers the settings screen. */
    public static void showPermissionDeniedDialog(final Context context, String permission, final int requestCode) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.str_permission_need))
                .setMessage(String.format(context.getString(R.string.str_permission_is_need), permission))
                .setPositiveButton(context.getString(R.string.str_go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From an activity, the settings screen opens for a result, so the
                        // activity learns through requestCode when the user returns.
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName())), requestCode);
                        } else {
                            openPermissionSettings(context);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), null)
                .show();
    }
}
