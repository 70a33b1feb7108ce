/*
 * Static helpers around one shared SecureRandom, plus URL trimming and posting a task to an
 * Activity's UI thread.
 */
package com.briraren.apm.android.util;

import android.app.Activity;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The agent's random numbers and tokens, plus two small helpers its callers share: URL sanitizing
 * and running a task on a screen's UI thread.
 */
public class RandomSource {
    private static final Random random = new SecureRandom();

    public static Random getRandom() {
        return random;
    }

    /** A random 8-hex-digit token and a space. */
    public static String nextToken() {
        // Negative numbers print as their unsigned 32-bit form, so -1 gives "ffffffff ". Every
        // token is nine characters.
        return String.format("%08x ", random.nextInt());
    }

    /** The URL without its query and fragment, which may hold user data. */
    public static String sanitizeUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        // The earlier of ? and # ends the URL: "/p#f?x" keeps "/p", and a URL with neither is
        // returned whole.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    public static void execute(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
