/*
 * Stores one file per key, holding an absolute expiry time in milliseconds followed by the
 * Java-serialized value. put writes both parts; getAsObject checks the expiry first, deletes stale
 * files, and returns null on any read failure. getJsonArray builds a JSON array from the stored
 * value's text.
 */
package com.hospital.webrtcclient.common.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A small disk cache under the app's cache folder: one file per key, holding the time the entry
 * expires and the serialized value.
 */
public class AppUtils {
    private final File dir;

    private AppUtils(File dir) {
        this.dir = dir;
    }

    public static AppUtils getInstance(Context context) {
        File dir = new File(context.getCacheDir(), "AppUtils");
        // The result is not checked; a folder that already exists is fine.
        dir.mkdirs();
        return new AppUtils(dir);
    }

    private File file(String key) {
        // Characters outside letters, digits, underscore, dot and dash become underscores, so
        // "user/list:1" and "user_list_1" share one file.
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /** Keeps value under key for the given number of seconds. */
    public void put(String key, Serializable value, int seconds) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // The long multiply keeps large spans from overflowing int: 2,592,000 seconds is
            // 2,592,000,000 ms.
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            // The object stream writes after the expiry long in the same file, which is the order
            // getAsObject reads back.
            ObjectOutputStream objects = new ObjectOutputStream(out);
            objects.writeObject(value);
            objects.flush();
        } catch (Exception e) {
            // Removes any partly written file so a later read cannot return half an entry.
            file(key).delete();
        }
    }

    /** The value kept under key, or null when there is none or it has expired. */
    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            // Entries are only removed when read after expiry; an unread expired file stays on
            // disk.
            if (in.readLong() < System.currentTimeMillis()) {
                in.close();
                f.delete();
                return null;
            }
            // A corrupt file or a class that no longer deserializes ends in the catch below and
            // returns null.
            return new ObjectInputStream(in).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** The value kept under key read as a JSON array, or null when there is none. */
    public JSONArray getJsonArray(String key) throws JSONException {
        Object value = getAsObject(key);
        // Parses the value's toString, so the stored value should be JSON array text, e.g. the
        // String "[1,2]"; other text throws JSONException.
        return value == null ? null : new JSONArray(value.toString());
    }
}
