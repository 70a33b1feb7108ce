/*
 * Checks an app store web page for a newer build of this app and, when one exists, offers to
 * download and install it. checkUpdate fetches the page, pulls out an embedded JSON blob and
 * stores the remote version code, name and feature text in fields. It then compares that code with
 * the installed one. A higher remote code opens a dialog whose update button, after the Android O
 * unknown-sources permission check, builds the progress dialog and calls downloadApk. The download
 * is written to the cache directory and its signature is compared with the installed package. Only
 * on a match is the installer intent started.
 */
package com.hospital.webrtcclient.common.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.ByteArrayRequest;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    private static String TAG = "TencentUpdateManager";
    private Context context;
    private MyApplication app;
    private LocalBroadcastManager broadcastManager;
    /**
     * Fixed cache file name; downloadApk writes it and installApk rebuilds the same path, so both
     * must agree.
     */
    private static String APK_FILE_NAME = "webrtcclient.apk";
    /**
     * Filled by checkUpdate before showUpdateDialog reads them for its message text.
     */
    private int remoteVersionCode = 0;
    private String remoteVersionName = "";
    private String newFeature = "";
    /**
     * When true, an up-to-date result shows no dialog; an available update is still offered.
     */
    private boolean silent = false;

    public AppUpdater(Context _context, boolean _silent) {
        context = _context;
        silent = _silent;
        app = MyApplication.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }


    /**
     * Stays null until initProgressDialog runs; each of the three calls to downloadApk comes right
     * after initProgressDialog, because showProgress uses this field.
     */
    public ProgressDialog progressDialog;

    /**
     * Spinner style without a percentage, and not cancelable, so the user cannot close it while
     * the download runs.
     */
    private void initProgressDialog(Context _context) {
        progressDialog = new ProgressDialog(_context);
        progressDialog.setTitle(_context.getString(R.string.str_update_downloading));
        progressDialog.setMessage(_context.getString(R.string.str_update_downloadwaiting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }


    /**
     * The message lists the installed and remote name/code pairs, for example 1.2/12 and 1.3/13,
     * then the feature text, each after a localized label.
     */
    private void showUpdateDialog(Context _context,String apkUrl){
        final Context context = _context;
        final String url = apkUrl;
        int currentVersionCode = getVersionCode();
        String currentVersionName = getVersionName();
        StringBuffer sb = new StringBuffer();
        sb.append(context.getString(R.string.str_update_currver) + currentVersionName + "/" + (currentVersionCode))
                .append(context.getString(R.string.str_update_findnewver) + remoteVersionName + "/" + remoteVersionCode)
                .append(context.getString(R.string.str_update_updatecontent) + newFeature)
                .append(context.getString(R.string.str_update_updateornot));

        AlertDialog.Builder alert = new AlertDialog.Builder(_context).setTitle(context.getString(R.string.str_check_update))
                .setMessage(sb.toString())
                .setPositiveButton(context.getString(R.string.str_update_update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // From Android O, installing an APK needs the per-app unknown-sources
                        // permission. Without it, the settings screen opens through
                        // PermissionActivity, and the download starts only from onGranted.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean canUpdate = AppUpdater.this.context.getPackageManager().canRequestPackageInstalls();
                            if(!canUpdate) {
                                PermissionActivity.launch(AppUpdater.this.context, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, new PermissionActivity.PermissionCallbackAdapter() {
                                            @Override
                                            public void onGranted(String... permissions) {
                                                initProgressDialog(_context);
                                                downloadApk(url);
                                            }

                                            @Override
                                            public void onDenied(String... permissions) {
                                                // A denial shows a toast only; nothing is
                                                // downloaded.
                                                CommonUtils.showToast(AppUpdater.this.context,AppUpdater.this.context.getResources().getString(R.string.str_permission_unknowsource));
                                            }
                                        });
                            }else{
                                initProgressDialog(_context);
                                downloadApk(url);
                            }
                        }else {
                            initProgressDialog(_context);
                            downloadApk(url);
                        }
                    }
                }).setNegativeButton(context.getString(R.string.str_update_dontupdate), new DialogInterface.OnClickListener() {
                    // Declining only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        Dialog dia = alert.create();
        // The window is sized to 500 by 400 pixels after create(), before show().
        dia.getWindow().setLayout(500, 400);
        dia.show();
    }



    /**
     * Loads the whole APK into memory with a GET request, writes it to the cache file, then
     * installs it only if its signatures match the installed app.
     */
    private void downloadApk(String url) {
        this.showProgress();

        // Cancels any download still queued under the same tag, so a second tap does not run two
        // downloads into one file.
        app.getRequestQueue().cancelAll("downloadapk");
        Logger.t("downloadurl").d(url);
        // method 0 is GET
        ByteArrayRequest req = new ByteArrayRequest(0, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] res) {
                        if (res != null)
                            try {
                                int fileSize = res.length;
                                InputStream inputStream = new ByteArrayInputStream(res);

                                File apkFile = null;

                                File rootFile = Environment.getExternalStorageDirectory();
                                rootFile = context.getCacheDir();
                                apkFile = new File(rootFile, APK_FILE_NAME);
                                // Deleting first means no bytes of an older file remain;
                                // createNewFile then leaves an empty file to fill.
                                if(apkFile.exists()){
                                    apkFile.delete();
                                }
                                if(!apkFile.exists()){
                                    apkFile.createNewFile();
                                }
                                BufferedOutputStream bos = new BufferedOutputStream(
                                        new FileOutputStream(apkFile));

                                // Copies in 1024-byte chunks; a 2,500-byte response is written as
                                // 1024, 1024 and 452 bytes before read returns -1.
                                int numread = 0;
                                byte buf[] = new byte[1024];
                                while (true) {
                                    numread = inputStream.read(buf);
                                    if (numread == -1) {
                                        break;
                                    }

                                    // write all read bytes
                                    bos.write(buf, 0, numread);
                                }

                                // The stream must be flushed and closed before the signature
                                // check, because the package manager reads the file from disk.
                                bos.flush();
                                bos.close();
                                inputStream.close();
                                AppUpdater.this.dismissProgress();

                                //安装
                                if (AppUpdater.this.matchesInstalledSignature(apkFile)) {
                                    AppUpdater.this.installApk();
                                } else {
                                    // A signature mismatch, a different package name or an
                                    // unparsable archive all end here: the file is deleted and
                                    // only a log line is written.
                                    Log.e(TAG, "Downloaded package does not match the installed application");
                                    apkFile.delete();
                                }

                            } catch (IOException e) {
                                // A write failure still closes the progress dialog, and no install
                                // is attempted.
                                e.printStackTrace();
                                AppUpdater.this.dismissProgress();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        // Network errors and timeouts, after the retry, close the dialog without
                        // writing a file.
                        Log.e(TAG, "UNABLE TO DOWNLOAD FILE. ERROR:: " + ex.getMessage());
                        AppUpdater.this.dismissProgress();
                    }
                }, null);

        // 10-second timeout with one retry; Volley grows the timeout by timeout times 1.0, so the
        // retry waits up to 20 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // the cast selects the tag overload
        app.getRequestQueue().add(req).setTag((Object) "downloadapk");

    }

    /**
     * Shown only when the remote code is not higher and silent is false; OK just closes it.
     */
    private void showLatestVersionDialog(Context _context){
        final Context context = _context;
        int currentVersionCode = getVersionCode();
        String currentVersionName = getVersionName();

        StringBuffer sb = new StringBuffer();
        sb.append(context.getString(R.string.str_update_currver) + currentVersionName + "/" + (currentVersionCode))
                .append(context.getString(R.string.str_update_isnewest));

        AlertDialog.Builder alert = new AlertDialog.Builder(_context).setTitle(context.getString(R.string.str_check_update))
                .setMessage(sb.toString())
                .setPositiveButton(context.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        Dialog dia = alert.create();
        dia.getWindow().setLayout(500, 400);
        dia.show();
    }

    private void showProgress(){
        progressDialog.show();
    }

    private void dismissProgress(){
        progressDialog.cancel();
    }

    /**
     * True only when the archive parses, declares this app's own package name and carries the same
     * signatures, in the same order, as the installed package. Any missing data or lookup failure
     * gives false.
     */
    private boolean matchesInstalledSignature(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Rebuilds the cache path rather than taking a file, so it relies on downloadApk having just
     * written APK_FILE_NAME there.
     */
    private void installApk(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the stored context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(context.getCacheDir(),APK_FILE_NAME);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context,"com.hospital.webrtcclient.provider",apkFile);
            i.setDataAndType(apkUri,"application/vnd.android.package-archive");
            Logger.t("URI").d(apkUri + "\n" + Uri.fromFile(apkFile));
        }else {
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        context.startActivity(i);
    }

    /**
     * Returns -1 on lookup failure, in which case checkUpdate treats any remote code of 0 or more
     * as newer.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Returns an empty string on lookup failure, which affects only the dialog text.
     */
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Substitutes the package name into the store URL format resource and cancels any earlier
     * check still queued under the same tag.
     */
    public void checkUpdate() {
        app.getRequestQueue().cancelAll("checkupdate");
        String url = String.format(app.getString(R.string.url_app_store), app.getPackageName());
        AppUtils.prepareRequest();
        // method 0 is GET
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        try {

                            // Non-greedy, so a match runs from the prefix to the first "};";
                            // [\s\S] lets the blob span line breaks.
                            String pattern = "window.AppInfoData=\\{[\\s\\S]*?\\};";
                            Pattern p = Pattern.compile(pattern, Pattern.MULTILINE);
                            Matcher match = p.matcher(res);
                            // Every match is processed in turn, and each can open its own dialog.
                            while (match.find()) {
                                // strip the leading "window.AppInfoData=" and the trailing ';'
                                String temp = match.group(0);
                                // The prefix "window.AppInfoData=" is 19 characters, so
                                // window.AppInfoData={"a":1}; becomes {"a":1} after both
                                // substrings.
                                temp = temp.substring(19);
                                temp = temp.substring(0, temp.length() - 1);
                                Log.d(TAG, "找到了应用宝中App信息: " + temp);
                                try {
                                    JSONObject json = new JSONObject(temp);
                                    JSONObject appDetail = json.getJSONObject("appDetail");
                                    // These fields are overwritten before the comparison, so the
                                    // dialog shows the values from this match.
                                    remoteVersionCode = appDetail.getInt("versionCode");
                                    remoteVersionName = appDetail.getString("versionName");
                                    newFeature = appDetail.getString("newFeature");
                                    // For example, remote 13 against installed 12 offers the
                                    // page's apkUrl; equal codes count as up to date.
                                    if (remoteVersionCode > AppUpdater.this.getVersionCode()) {
                                        String apkUrl = appDetail.getString("apkUrl");
                                        showUpdateDialog(context,apkUrl);

                                    } else {
                                        if(!silent)
                                        {
                                            showLatestVersionDialog(context);
                                        }
                                    }

                                } catch (JSONException je) {
                                    // A blob without appDetail or one of its keys is skipped and
                                    // no dialog is shown.
                                    je.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Other failures, such as a null response reaching the matcher, are
                            // only printed.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        // Only an HTTP error that has a body is logged, decoded as UTF-8; other
                        // failures produce no output and no dialog, whatever silent is set to.
                        NetworkResponse response = ex.networkResponse;
                        if (response != null && response.data != null) {
                            String res = null;
                            try {
                                res = new String(response.data, "UTF-8");
                                Log.e(TAG, res);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Same policy as the download: a 10-second timeout, then one retry of up to 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // the cast selects the tag overload
        app.getRequestQueue().add(request).setTag((Object) "checkupdate");
    }

}
