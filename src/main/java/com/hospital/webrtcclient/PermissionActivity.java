/*
 * Helper activity that requests runtime permissions, or the unknown-sources install setting, for a
 * caller and reports the outcome through a callback. launch and launchForPermissions store the
 * callback in the static pendingCallbacks map under a key and start this activity with that key in
 * the intent. onCreate reads the key and permissions back and starts either the settings screen
 * (request 133) or a permission request (code 64). The result paths remove the callback by key
 * before calling it, so it fires at most once, and onDestroy drops any leftover entry. A second
 * launch with the same key replaces the first callback.
 */
package com.hospital.webrtcclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.view.WindowManager;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback,TraceFieldInterface{
    private String[] permissions;
    private String requestKey;
    /**
     * Static, so callbacks outlive the launching context until this activity removes them by key.
     */
    private static Map<String, PermissionCallback> pendingCallbacks = new HashMap<>();
    private long startTime;
    private boolean restarted;

    public interface PermissionCallback {
        void onGranted(String... permissions);

        void onDenied(String... permissions);

        void onNeverAsk(String... permissions);
    }

    /**
     * No-op base, so callers override only the outcomes they care about.
     */
    public static class PermissionCallbackAdapter implements PermissionCallback {
        public PermissionCallbackAdapter() {
        }

        @Override
        public void onGranted(String... permissions) {
        }

        @Override
        public void onDenied(String... permissions) {
        }

        @Override
        public void onNeverAsk(String... permissions) {
        }
    }

    /**
     * Puts only the key in the intent, so onCreate reads a null permission array. The
     * unknown-sources branch is the one that does not use it.
     */
    public static void launch(Context context, String key, PermissionCallback callback) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK allows starting from a non-activity context such as an application or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", key);
        // The callback is stored before startActivity, so it is already present when the new
        // activity looks it up.
        pendingCallbacks.put(key, callback);
        context.startActivity(intent);
        // Only an Activity context can override its transition. The zero animations match the
        // NO_ANIMATION flag.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void launchForPermission(Context context, String key, String permission, PermissionCallback callback) {
        // Wraps the single permission in a one-element array and shares the multi-permission path.
        launchForPermissions(context, key, new String[]{permission}, callback);
    }

    public static void launchForPermissions(Context context, String key, String[] permissions, PermissionCallback callback) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", key);
        intent.putExtra("permission", permissions);
        pendingCallbacks.put(key, callback);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The request key is inserted into the message as the permission type. The positive button
     * opens the permission settings; the negative button finishes this activity.
     */
    private void showRationaleDialog(final String type) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.str_permission_need))
                .setMessage(String.format(getResources().getString(R.string.str_permission_is_need), type))
                .setPositiveButton(getResources().getString(R.string.str_go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionConstants.openPermissionSettings(PermissionActivity.this);
                    }
                }).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionActivity.this.finish();
            }
        }).show();
    }

    public void tintSystemBars() {
        try {
            // The status and navigation bar color calls exist only from API 21. Any failure is
            // printed and ignored, so tinting never stops onCreate.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
                window.setNavigationBarColor(this.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden so every close, including those from the dialog and result handlers, skips the
     * exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        // 去除Activity切换动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 re-requests the stored permissions under code 64, so the outcome is
        // handled in onRequestPermissionsResult.
        if (requestCode == 121) {
            //权限需要重新申请一下
            ActivityCompat.requestPermissions(this, permissions, 64);
        }
        // Code 133 is the unknown-sources settings screen started in onCreate. RESULT_OK counts as
        // granted and any other result as denied, and the activity finishes either way.
        if (requestCode == 133) {
            if (resultCode == RESULT_OK) {
                PermissionCallback callback = pendingCallbacks.remove(requestKey);
                if (null != callback){
                    callback.onGranted(permissions);
                }
            }else {
                PermissionCallback callback = pendingCallbacks.remove(requestKey);
                if (null != callback){
                    callback.onDenied(permissions);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        restarted = false;
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read first, because every callback lookup and the branch below depend on the key.
        requestKey = intent.getStringExtra("key");
        //状态栏和底部导航栏设为黑色
        tintSystemBars();
        permissions = intent.getStringArrayExtra("permission");
        // The key itself selects the path. When it equals the manage-unknown-sources action
        // (case-insensitively), the settings screen is opened instead of a permission request.
        if ("android.settings.MANAGE_UNKNOWN_APP_SOURCES".equalsIgnoreCase(requestKey)) {
            // The package URI points the settings screen at this app's own entry.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent requestUnKnownsoures = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(requestUnKnownsoures, 133);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 64);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing after a callback has already fired is harmless, since remove returns null. This
        // also clears the entry if the activity is destroyed before any result arrives.
        pendingCallbacks.remove(requestKey);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionsT, @NonNull int[] grantResults) {
        // Only code 64 is handled. It falls through into the empty default.
        switch (requestCode) {
            case 64:
                // The stored permissions are re-checked through PermissionConstants rather than
                // read from grantResults. The listener then reports one of three outcomes.
                PermissionConstants.checkPermissions(this, this.permissions, new PermissionConstants.PermissionListener() {
                    @Override
                    public void onGranted() {
                        PermissionCallback callback = pendingCallbacks.remove(requestKey);
                        if (null != callback){
                            // Here permissions is the activity's field, so the callback receives
                            // the full requested list.
                            callback.onGranted(permissions);
                        }
                        finish();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        // In this method the permissions parameter hides the field, so the
                        // callback receives the list passed in by checkPermissions.
                        PermissionCallback callback = pendingCallbacks.remove(requestKey);
                        if(null != callback){
                            callback.onDenied(permissions);
                        }
                        // The toast names the request key, not the individual permissions.
                        CommonUtils.showToast(PermissionActivity.this, String.format(getResources().getString(R.string.str_permission_not), requestKey));
                        PermissionActivity.this.finish();
                    }

                    @Override
                    public void onNeverAskAgain(String... permissions) {
                        PermissionCallback callback = pendingCallbacks.remove(requestKey);
                        if (null != callback){
                            callback.onNeverAsk(permissions);
                        }
                        // The activity stays open behind the dialog until the user chooses
                        // settings or cancel.
                        showRationaleDialog(requestKey);
                    }
                });
            default:
        }
    }

    @Override
    protected void onRestart() {
        // Same timing protocol as the base activity: the restart time is reported and zeroed in
        // onResume.
        restarted = true;
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTime, restarted);
        this.startTime = 0;
        super.onResume();
    }

    @Override
    protected void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }
}
