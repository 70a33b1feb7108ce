/*
 * Downloads one file over HTTP into the "cci" folder of external storage, shows the progress, and
 * then opens the file in an outside app. onCreate reads the intent extras to pick one of three
 * sources: a sign-in result URL, a document item, or a conference record. It then starts a worker
 * thread in downloadFromUrl or downloadFile. The worker writes the file in 1024-byte chunks. It
 * adds to downloadedLength and posts messages to mHandler, which runs on the main thread, updates
 * the bar and finally opens the file. The cancel button finishes the activity, which both the read
 * loop and the handler check.
 */
package com.hospital.webrtcclient.conference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.update.HttpUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.FileOpenUtils;
import com.hospital.webrtcclient.conference.model.RecordInfo;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class DownLoadActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Key for the conference record extra. The same key is used to pass the record on to
     * OpenFileFaileActivity when the file cannot be opened.
     */
    public static String EXTRA_FILE_BEAN = "CONFILEBEAN";
    private RecordInfo conferenceFile;
    private DocumentItem documentFile;
    private ProgressBar progressBar;
    /**
     * Expected size in bytes. downloadFile takes it from the item's metadata rather than from the
     * response. On the sign-in result path it stays 0, so the bar stays at 0 until completion sets
     * it to 100.
     */
    private int fileLength;
    /**
     * Running byte total, written by the worker thread before each progress message and read by
     * mHandler.
     */
    private int downloadedLength = 0;
    private File saveDir;
    private MyApplication app;
    /**
     * isDocument and isSignResult are set once by readIntentExtras. The rest of the class picks
     * its source, file name and path from them.
     */
    private boolean isDocument = false;
    private boolean isSignResult = false;
    private String signResultUrl = "";

    /**
     * Runs on the main thread. The worker threads post what 2 to report progress, what 1 to
     * report completion and what 3 to report a failed download. Once the screen is cancelled,
     * nothing more is shown or opened.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {

                case 2:
                    int progress2 = 0;
                    // A zero or negative fileLength would divide by zero, so the bar stays at 0.
                    // The value is a byte count times 100 in long arithmetic: 5,000 of 20,000 gives
                    // 25.
                    if (fileLength > 0)
                        progress2 = (int) (downloadedLength * 100L / fileLength);

                    Log.d("progress", "downedFileLength   " + downloadedLength);
                    Log.d("progress", "fileLength   " + fileLength);
                    Log.d("progress", "progress   " + progress2);
                    progressBar.setProgress(progress2);
                    break;

                case 1:
                    // Completion shows a full bar whatever the byte count was. SystemClock.sleep
                    // then blocks the main thread for one second before the file is opened.
                    progressBar.setProgress(100);
                    SystemClock.sleep(1000);
                    if (isSignResult) {
                        openSignResultFile();
                    } else {
                        openFile();
                    }
                    break;

                case 3:
                    CommonUtils.showToast(DownLoadActivity.this, getString(R.string.str_request_error));
                    closeActivity();
                    break;
            }

        }
    };

    /**
     * Expects the intent to carry extras. The sign-in flag is checked first. Exactly one of
     * signResultUrl, documentFile and conferenceFile is filled, and the later code picks among
     * them by the same two flags.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        isSignResult = extras.getBoolean(BroadcastConstants.EXTRA_IS_URL, false);
        if (isSignResult) {
            signResultUrl = extras.getString(BroadcastConstants.EXTRA_URL, "");
        } else {
            isDocument = extras.getBoolean(BroadcastConstants.EXTRA_IS_DOCUMENT, false);
            if (isDocument) {
                documentFile = (DocumentItem) extras.get(BroadcastConstants.EXTRA_MY_DOCUMENT);
            } else {
                conferenceFile = (RecordInfo) extras.get(EXTRA_FILE_BEAN);
            }
        }
    }

    /**
     * Fetches the sign-in result spreadsheet into a fixed file name in saveDir. It sends a session
     * cookie built from the user's mobile number. The content length is only logged, so the
     * progress messages sent here always show 0.
     */
    private void downloadFromUrl(final String urlStr) {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream;
                FileOutputStream fos = null;
                try {
                    HttpURLConnection conn = HttpUtils.openConnection(urlStr);
                    conn.setRequestProperty("cookie", "JSESSIONID=" + app.getUserInfo().getMobile());
                    conn.connect();

                    int code = conn.getResponseCode();
                    Log.d("DownLoadActivity", "code    " + code);
                    // Any status other than 200, like an exception, reports a failed download.
                    if (code == 200) {
                        inputStream = conn.getInputStream();
                        long length = conn.getContentLength();
                        Log.d("conn.length", "" + length);
                        if (inputStream != null) {
                            String filename = "签到结果" + ".xls";
                            File file = new File(saveDir + "/" + filename);
                            // Deletes an earlier copy so the new download replaces it instead of
                            // sitting next to it.
                            if (file.exists()) {
                                file.delete();
                            }
                            Log.d("file path", file.getPath());
                            fos = new FileOutputStream(file);

                            byte buf[] = new byte[1024];
                            int len;
                            // isFinishing is checked before each read, so a cancel stops the
                            // transfer within one buffer.
                            while (!isFinishing() && (len = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);

                                Message message = Message.obtain();
                                message.what = 2;
                                downloadedLength += len;
                                mHandler.sendMessage(message);
                            }
                            // Posted even when the loop ended because of a cancel. The handler
                            // then returns early because the activity is finishing.
                            sendFinishMessage();
                        }
                        // If inputStream were null, fos would still be null here and flush would
                        // throw. The catch below reports that as a failed download.
                        fos.flush();
                        if (fos != null) {
                            fos.close();
                        }
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Downloads a document or a conference record. It takes the expected size from the item,
     * builds the request URL from the item's path and the user's mobile number, and streams the
     * body into the file named by resolveDownloadFile. Any exception, including the path check
     * failing, is reported to the handler as message 3.
     */
    private void downloadFile() {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream;
                FileOutputStream fos = null;
                try {
                    if (isDocument) {
                        fileLength = documentFile.getSize();
                    } else {
                        // The parser stores a record's file size (the "size" field) in
                        // durationMillis.
                        fileLength = (int) conferenceFile.getDurationMillis();
                    }
                    // The plain file name here is URL-encoded twice and only used in the log line
                    // below.
                    String filename = isDocument ? documentFile.getFileName() : conferenceFile.getSummary();
                    String encodeFileName = URLEncoder.encode(URLEncoder.encode(filename, "UTF-8"), "UTF-8");

                    String loadFileFormat = isDocument ? app.buildPortalUrl(R.string.api_download_file) : app.buildPortalUrl(R.string.api_download_file);
                    // The format string gets three arguments in order: the item's path (the
                    // document's pid path or the record's recordTime), an empty string, and the
                    // user's mobile number.
                    String loadFileUrl = String.format(loadFileFormat,
                            isDocument ? documentFile.getPidPath() : conferenceFile.getRecordTime(), "",
                            app.getUserInfo().getMobile());
                    Log.d(isDocument ? "loadFile filepath myDocument" : "loadFile filepath",
                            isDocument ? documentFile.getPidPath() : conferenceFile.getRecordTime());
                    Log.d("loadFile filename", encodeFileName);
                    HttpURLConnection conn = HttpUtils.openConnection(loadFileUrl);
                    conn.setRequestProperty("cookie", "JSESSIONID=" + app.getUserInfo().getMobile());
                    conn.connect();

                    int code = conn.getResponseCode();
                    Log.d("DownLoadActivity", "code    " + code);
                    if (code == 200) {
                        inputStream = conn.getInputStream();
                        long length = conn.getContentLength();
                        Log.d("conn.length", "" + length);
                        if (inputStream != null) {
                            // Uses the same naming rule as openFile, so the file opened after
                            // completion is the one written here.
                            File file = resolveDownloadFile();
                            Log.d("file path", file.getPath());

                            fos = new FileOutputStream(file);

                            byte buf[] = new byte[1024];
                            int len;
                            while (!isFinishing() && (len = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);

                                Message message = Message.obtain();
                                message.what = 2;
                                downloadedLength += len;
                                mHandler.sendMessage(message);
                            }
                            sendFinishMessage();
                        }
                        fos.flush();
                        if (fos != null) {
                            fos.close();
                        }
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Names the file as the document id plus its trimmed file name, or as the record's trimmed
     * title plus its trimmed summary. It then checks that the canonical path stays inside saveDir.
     * A name such as "../x" resolves outside, so the prefix test fails and an IOException is
     * thrown. The separator added to basePath stops a sibling folder such as "cci2" from matching
     * the prefix ".../cci".
     */
    private File resolveDownloadFile() throws IOException {
        File file = isDocument ? new File(saveDir.getPath(), documentFile.getId() + documentFile.getFileName().trim()) : new File(saveDir.getPath(), conferenceFile.getTitle().trim() + conferenceFile.getSummary().trim());
        String basePath = saveDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
        return file;
    }

    /**
     * Rebuilds the same path as resolveDownloadFile, so the two naming rules must change together.
     * If no installed app handles the file type, the item is passed to OpenFileFaileActivity, with
     * the document flag when it is a document. Either way this screen closes.
     */
    private void openFile() {
        File file1 = isDocument ? new File(saveDir.getPath(), documentFile.getId() + documentFile.getFileName().trim()) : new File(saveDir.getPath(), conferenceFile.getTitle().trim() + conferenceFile.getSummary().trim());
        try {
            Intent intent = FileOpenUtils.buildOpenFileIntent(this, file1);
            startActivity(intent);
            closeActivity();
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(this, OpenFileFaileActivity.class);
            if (isDocument) {
                intent.putExtra(BroadcastConstants.EXTRA_IS_DOCUMENT, true);
                intent.putExtra(BroadcastConstants.EXTRA_MY_DOCUMENT, documentFile);
            } else {
                intent.putExtra(EXTRA_FILE_BEAN, conferenceFile);
            }
            startActivity(intent);
            closeActivity();
        }
    }

    /**
     * Message 1 makes the handler fill the bar and open the downloaded file.
     */
    private void sendFinishMessage() {
        Message message = Message.obtain();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    private void closeActivity() {
        finish();
    }

    private void initViews() {
        String fileName;
        // The sign-in result has no item to take a name from, so it shows the same fixed name that
        // downloadFromUrl saves under.
        if (isSignResult) {
            fileName = "签到结果.xls";
        } else {
            fileName = isDocument ? documentFile.getFileName() : conferenceFile.getSummary();
        }
        TextView filenameText = (TextView) findViewById(R.id.filename_text);
        filenameText.setText(fileName);

        TextView cancelText = (TextView) findViewById(R.id.cancle_text);
        cancelText.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_text:
                closeActivity();
                break;
        }
    }

    /**
     * Builds the same path that downloadFromUrl writes: the external storage "cci" folder plus the
     * fixed spreadsheet name. If no app can open it, a toast is shown and the screen closes.
     */
    private void openSignResultFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/cci/" + "签到结果" + ".xls");
        try {
            Intent intent = FileOpenUtils.buildOpenFileIntent(this, file);
            startActivity(intent);
            closeActivity();
        } catch (ActivityNotFoundException e) {
            CommonUtils.showToast(this, "打开失败！");
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);

        app = MyApplication.getInstance();
        // Must run before initViews and the download, because both read the flags and the item it
        // sets.
        readIntentExtras();
        initViews();

        // Created before either worker starts, since both write into it. The mkdirs result is not
        // checked, so a missing folder shows up later as a FileOutputStream exception, which is
        // reported as message 3.
        saveDir = new File(Environment.getExternalStorageDirectory() + "/cci/");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        if (isSignResult) {
            downloadFromUrl(signResultUrl);
        } else {
            downloadFile();
        }
    }
}
