/*
 * Static helpers for document features: turning document and contact lists into JSON arrays,
 * writing a participant transfer list as a text file and offering it to other apps, opening a
 * document after asking for storage permission, and deleting files or folders recursively. Files
 * live under a cci folder in external storage, and openDocument expects downloaded copies there
 * named by item id followed by the trimmed file name. Writing goes through createFile, which first
 * wipes and recreates its folder, so only the newest file survives in a folder handled that way.
 */
package com.hospital.webrtcclient.document.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.FileOpenUtils;
import com.hospital.webrtcclient.conference.DownLoadActivity;
import com.hospital.webrtcclient.conference.OpenFileFaileActivity;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.document.view.DocHasDeleteActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocMethodUtils {


    /**
     * 创建一个文件
     *
     * @param folderPath 文件所在文件夹
     * @param fileName   文件名
     * @return 创建的文件
     */
    public static File createFile(String folderPath, String fileName) {
        // recreateDirectory deletes the folder with everything in it before remaking it, so
        // creating one file removes any other file already in folderPath.
        recreateDirectory(folderPath);
        File file = null;
        try {
            // The path is plain concatenation, so folderPath must end with a separator. An
            // existing file is deleted and a new empty one created; errors are printed and the
            // File object is still returned, possibly for a file that does not exist.
            file = new File(folderPath + fileName);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;

    }

    public static JSONArray toIdJsonArray(ArrayList<DocumentItem> list) {
        JSONArray array = new JSONArray();
        try {
            // Each item becomes an object with its id and confFileType. A JSONException ends the
            // loop, so the array then holds only the items added before it.
            for (DocumentItem item : list) {
                JSONObject json = new JSONObject();
                json.put("id", item.getId());
                json.put("confFileType", item.getConfFileType());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public static void writeTransferFile(Context context, TransferTask task, ArrayList<ParticipantRecord> list, int sign) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
        String currentTime = sdf.format(new Date(System.currentTimeMillis())); // 当期日期
        // The file goes in /cci/transfer/ with the current time in milliseconds in its name. Since
        // appendTransferLines recreates that folder, earlier transfer files are removed before the
        // new one is shared.
        String fileDirectory = Environment.getExternalStorageDirectory() + "/cci/" + "transfer/";
        String fileName = "transfer" + System.currentTimeMillis() + ".txt";
        appendTransferLines(context, task, list, fileDirectory, fileName, sign);
        File file = new File(fileDirectory + fileName);
        shareFile(context, file);

    }

    public static void appendTransferLines(Context context, TransferTask task, ArrayList<ParticipantRecord> list, String folderPath, String fileName, int sign) {
        String filePath = folderPath + fileName;
        // The text starts with the task's local name. Each record then adds an optional time line
        // followed by its name, every line ending in CRLF.
        String str = task.getLocalName() + "\r\n";

        for (ParticipantRecord record : list) {
            // sign 1 formats the sum of leave and join times; sign 2 treats joinTime as
            // milliseconds and formats whole seconds, so 90500 gives 90; any other sign writes
            // names only.
            if (sign == 1) {
                str += DateTimeUtils.formatTimeSeconds(record.getLeaveTime() + record.getJoinTime()) + "\r\n";
            } else if (sign == 2) {
                str += DateTimeUtils.formatDurationHms((int) (record.getJoinTime() / 1000)) + "\r\n";
            }

            str += record.getName() + "\r\n";
        }

        try {
            // createFile leaves an empty file, so the seek to its length lands at 0 and the text
            // fills the file. Mode "rwd" writes content to storage synchronously, and getBytes
            // uses the platform's default charset. Any error is only logged, leaving the file
            // missing or empty.
            createFile(folderPath, fileName);
            RandomAccessFile randomFile = new RandomAccessFile(new File(filePath), "rwd");
            long fileLength = randomFile.length();
            randomFile.seek(fileLength);
            randomFile.write(str.getBytes());
            randomFile.close();
            Logger.t("DocMethodUtils").d(filePath);
        } catch (Exception e) {
            Logger.t("DocMethodUtils").d(e);
        }


    }

    public static void openDocument(final Context context, final DocumentItem item) {
        PermissionActivity.launchForPermission(context, context.getResources().getString(R.string.str_permission_storage),
                "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        File destDir = new File(Environment.getExternalStorageDirectory() + "/cci/");
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        File file = new File(destDir.getPath(), item.getId() + item.getFileName().trim());

                        if (item.isHasDelete()) {
                            Intent intent = new Intent(context, DocHasDeleteActivity.class);
                            intent.putExtra(BroadcastConstants.EXTRA_MY_DOCUMENT, item);
                            context.startActivity(intent);
                        } else if (file.exists()) {
                            openLocalFile(context, item, file);
                        } else {
                            Intent intent = new Intent(context, DownLoadActivity.class);
                            intent.putExtra(BroadcastConstants.EXTRA_IS_DOCUMENT, true);
                            intent.putExtra(BroadcastConstants.EXTRA_MY_DOCUMENT, item);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    public static void openLocalFile(Context context, DocumentItem item, File file) {
        // When no installed app can handle the open intent, OpenFileFaileActivity is shown with
        // the item; other exceptions pass to the caller.
        try {
            context.startActivity(FileOpenUtils.buildOpenFileIntent(context, file));
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(context, OpenFileFaileActivity.class);
            intent.putExtra(BroadcastConstants.EXTRA_IS_DOCUMENT, true);
            intent.putExtra(BroadcastConstants.EXTRA_MY_DOCUMENT, item);
            context.startActivity(intent);
        }


    }

    private static void shareFile(Context cxt, File file) {
        // Does nothing unless the file is an existing regular file.
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }
        Intent msg1 = new Intent();
        msg1.setAction("android.intent.action.SEND");
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            msg1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(cxt, "com.hospital.webrtcclient.provider", file);
            msg1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        msg1.putExtra(Intent.EXTRA_STREAM, fileUri);
        msg1.setDataAndType(fileUri, "text/*");
        cxt.startActivity(msg1);
    }

    /**
     * Despite the name, this deletes any existing path, file or folder, then makes the directory
     * and any missing parents. Errors are ignored.
     */
    public static void recreateDirectory(String folderPath) {
        try {
            File file = new File(folderPath);
            if (file.exists()) {
                deletePath(folderPath);
            }
            // Checked again because deletePath can stop part-way; if the old path is still there,
            // mkdirs is skipped and the path is left as it is.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }

    }

    public static JSONArray toContactJsonArray(ArrayList<ContactDetail> list) {
        JSONArray array = new JSONArray();
        try {
            // Each contact becomes an object whose id is its location and whose name is its phone;
            // a JSONException ends the loop early.
            for (ContactDetail contactDetail : list) {
                JSONObject json = new JSONObject();
                json.put("id", contactDetail.getLocation());
                json.put("name", contactDetail.getPhone());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }


    /**
     * 删除文件或文件夹
     */
    private static boolean deletePath(String path) {
        // Returns false for a missing path; otherwise returns the result of removing the path as a
        // file or as a whole folder.
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * 删除文件
     */
    private static boolean deleteFile(String path) {
        File file = new File(path);
        // True only when the path existed, was a regular file and delete succeeded.
        return file.exists() && file.isFile() && file.delete();

    }

    /**
     * 删除文件夹
     */
    private static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Children are removed depth-first, and the loop stops at the first failure, leaving the
        // rest in place. The folder itself is deleted only after that, since File.delete fails on
        // a folder that is not empty.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
