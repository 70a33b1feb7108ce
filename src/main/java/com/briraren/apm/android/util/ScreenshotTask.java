/*
 * Runnable scheduled by ScreenshotHelper.takeScreenshotOncePerDay that logs the page and captures
 * it, passing the request time formatted as yyyy-MM-dd.
 */
package com.briraren.apm.android.util;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ScreenshotTask implements Runnable {
    final String pageName;
    final Activity activity;
    final Date date;

    ScreenshotTask(String pageName, Activity activity, Date date) {
        this.pageName = pageName;
        this.activity = activity;
        this.date = date;
    }

    @Override
    public void run() {
        ScreenshotHelper.logger.debug("startScreen: " + this.pageName);
        // A new formatter per run means no formatter instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ScreenshotHelper.captureScreen(this.activity, this.pageName, dateFormat.format(this.date));
    }
}
