/*
 * Wraps Android SharedPreferences access by file name. The getters, putters, clear2 and remove2
 * each hold one static reentrant lock, so their calls run one at a time. Each fetches the file
 * through getPrefs, which needs the app context from BrirarenAPM and throws when it is absent. The
 * locked methods catch and log every exception, then leave the default value, false, or, for
 * getAll2, an empty map. Writes use commit, which is synchronous and reports success. For the
 * files BrirarenCrash and BrirarenAnr, string writes push into numbered slots, and removal drops
 * every slot of a key.
 */
package com.briraren.apm.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SharedPrefsUtil {

    private final static Logger logger = LoggerFactory.getLogger();

    /**
     * Shared by all locked methods; it must be reentrant because remove2 and putString2, through
     * pushAnrRecord, call getAll2 while already holding it.
     */
    private static final Lock lock = new ReentrantLock();

    public static Map<String, ?> getAll2(String preferenceName) {
        Map<String, ?> ret = null;

        lock.lock();
        try {
            ret = getPrefs(preferenceName).getAll();
        } catch (Exception e) {
            logger.log(e.getMessage());
            // On failure callers get an empty map instead of null, for example when there is no
            // context yet.
            ret = new HashMap<String, Object>();
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean hasKey(String preferenceName, String key) {
        boolean ret = false;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            // A failure reads as false, the same as a missing key.
            ret = prefs.contains(key);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean putString2(String preferenceName, String key, String value) {
        boolean ret = false;

        lock.lock();
        try {
            // Crash and ANR files keep a rolling history of their last records instead of a single
            // value, so writes to them go through pushAnrRecord.
            if (!preferenceName.equals("BrirarenCrash") && !preferenceName.equals("BrirarenAnr")) {
                // commit writes synchronously and returns whether the write reached storage, and
                // that result is passed back to the caller.
                ret = getPrefs(preferenceName).edit().putString(key, value).commit();
            } else {
                ret = pushAnrRecord(preferenceName, key, value);
            }
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    /**
     * The typed puts write the key directly even for the crash and ANR files; only putString2 uses
     * the numbered slots.
     */
    public static boolean putLong2(String preferenceName, String key, long value) {
        boolean ret = false;

        lock.lock();
        try {
            ret = getPrefs(preferenceName).edit().putLong(key, value).commit();
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean putInt2(String preferenceName, String key, int value) {
        boolean ret = false;

        lock.lock();
        try {
            ret = getPrefs(preferenceName).edit().putInt(key, value).commit();
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean putFloat2(String preferenceName, String key, float value) {
        boolean ret = false;

        lock.lock();
        try {
            ret = getPrefs(preferenceName).edit().putFloat(key, value).commit();
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean putBoolean2(String preferenceName, String key, boolean value) {
        boolean ret = false;

        lock.lock();
        try {
            ret = getPrefs(preferenceName).edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static float getFloat2(String preferenceName, String key, float defValue) {
        float ret = defValue;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            // If the stored value has another type, SharedPreferences throws ClassCastException,
            // which is caught here so defValue comes back. The same holds for getLong2, getInt2,
            // getBoolean2 and getString2.
            ret = prefs.getFloat(key, defValue);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static long getLong2(String preferenceName, String key, long defValue) {
        long ret = defValue;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            ret = prefs.getLong(key, defValue);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static int getInt2(String preferenceName, String key, int defValue) {
        int ret = defValue;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            ret = prefs.getInt(key, defValue);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static boolean getBoolean2(String preferenceName, String key, boolean defValue) {
        boolean ret = defValue;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            ret = prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static String getString2(String preferenceName, String key, String defValue) {
        String ret = defValue;

        lock.lock();
        try {
            SharedPreferences prefs = getPrefs(preferenceName);
            ret = prefs.getString(key, defValue);
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }

        return ret;
    }

    public static void clear2(String preferenceName) {
        lock.lock();
        try {
            SharedPreferences settings = getPrefs(preferenceName);
            // Removes every key in the file, including all numbered crash and ANR slots; the
            // commit result is dropped.
            settings.edit().clear().commit();
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public static void remove2(String preferenceName, String key) {
        lock.lock();
        try {
            // In the crash and ANR files each stored key ends in a one-character slot number, so a
            // key matches when its last character is stripped. Passing "boot" therefore removes
            // boot1 through boot5, one commit per match.
            if (preferenceName.equals("BrirarenCrash") || preferenceName.equals("BrirarenAnr")) {
                Map<String, ?> mapObj = getAll2(preferenceName);
                if (mapObj != null) {
                    for (Map.Entry<String, ?> entry: mapObj.entrySet()) {
                        String tempKey = entry.getKey();
                        String tempKeyPrefix = tempKey.substring(0, tempKey.length() - 1);
                        if (tempKeyPrefix.equals(key)) {
                            SharedPreferences settings = getPrefs(preferenceName);
                            settings.edit().remove(tempKey).commit();
                        }
                    }
                }
            } else {
                // Other files remove exactly the given key.
                SharedPreferences settings = getPrefs(preferenceName);
                settings.edit().remove(key).commit();
            }
        } catch (Exception e) {
            logger.log(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps the file's last five entries, each stored as its key plus a one-digit slot suffix, with
     * 1 being the newest. Each push shifts every existing entry, whatever its key, up by one slot
     * and drops slot 5, so after six pushes only the five newest remain. Called from putString2
     * while the lock is held; since the lock is reentrant, the nested getAll2 call does not block.
     */
    public static boolean pushAnrRecord(String preferenceName, String key, String value) {
        Map<String, ?> mapObj = getAll2(preferenceName);
        if (mapObj == null)
            return false;
        Map<String, String> newMap = new HashMap<String, String>();
        if (mapObj.size() != 0) {
            for (Map.Entry<String, ?> entry: mapObj.entrySet()) {
                String tempKey = entry.getKey();
                // Parses the last character as the slot number, so a key whose last character is
                // not a digit throws NumberFormatException, and a non-string value fails the cast
                // below; putString2 catches and logs both.
                int index = Integer.valueOf(tempKey.substring(tempKey.length() - 1));
                String tempValue = (String) entry.getValue();
                if (index == 5) {
                    SharedPreferences settings = getPrefs(preferenceName);
                    settings.edit().remove(tempKey).commit();
                    continue;
                }
                String oldKey = entry.getKey();
                SharedPreferences settings = getPrefs(preferenceName);
                // Each old key is removed and committed before anything is rewritten, so the file
                // is not updated as one transaction.
                settings.edit().remove(oldKey).commit();
                // Replaces the last character with index + 1, so a stored crash3 becomes crash4.
                oldKey = oldKey.substring(0, oldKey.length() - 1) + (index + 1);
                newMap.put(oldKey, tempValue);
            }
        }
        // Old entries have all moved to slots 2 to 5, so the new slot-1 key does not collide with
        // them.
        newMap.put(key + "1", value);
        for (Map.Entry<String, String> entry: newMap.entrySet()) {
            String tempkey = entry.getKey();
            String tempVaule = entry.getValue();
            SharedPreferences settings = getPrefs(preferenceName);
            // Stops at the first failed commit and returns false, and entries written before it
            // stay in the file.
            if (!settings.edit().putString(tempkey, tempVaule).commit()) {
                logger.log("insert ANR data error!");
                return false;
            }
        }
        return true;
    }

    /**
     * MODE_PRIVATE keeps the file visible only to this app. Without a context this throws, and the
     * locked methods catch and log it.
     */
    private static SharedPreferences getPrefs(String preferenceName) {
        SharedPreferences ret;
        if (BrirarenAPM.getContext() != null) {
            ret = BrirarenAPM.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        } else {
            throw new NullPointerException("context's references shouldn't be null, you should restart app!!");
        }
        return ret;
    }
}
