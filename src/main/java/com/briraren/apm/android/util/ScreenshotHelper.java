/*
 * Captures the current activity's window as a base64 JPEG and wraps it, with page name, date and
 * screen size, in a ScreenShotInfo. takeScreenshotOncePerDay records the request time per page in
 * lastShotDates and, when that page had no request earlier the same calendar day, hands a
 * ScreenshotTask to RandomSource.execute; the task later calls captureScreen. Shots captured while
 * isNetworkConnected reports no connection are appended to pendingShots.
 */
package com.briraren.apm.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.briraren.apm.android.harvest.bean.ScreenShotInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

public class ScreenshotHelper {
    private static final String tag = "p";
    final static Logger logger = LoggerFactory.getLogger();
    /**
     * Maps each page name to the time of its latest screenshot request, replaced on every request.
     */
    public static ConcurrentHashMap<String, Date> lastShotDates = new ConcurrentHashMap();
    public static List<ScreenShotInfo> pendingShots = new ArrayList<ScreenShotInfo>();

    public static int captureScreen(Activity activity, String pageName, String date) {
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // The display size is read from the window manager and recorded with the shot, while the
        // bitmap itself comes from the decor view's drawing cache.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        int mHeight = dm.heightPixels;

        View view = activity.getWindow().getDecorView();
        // Enabling and then building the drawing cache renders the decor view into the bitmap that
        // getDrawingCache returns.
        view.setDrawingCacheEnabled(true);
        //开启cache
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        logger.info("screen width:" + mWidth + ",height:" + mHeight);

        // 创建一个字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将位图以指定的压缩方式压缩，并将这些压缩位放到指定的输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        // 将该输出流转化为字符串
        String base64Str = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        // The JPEG uses quality 40 on the 0 to 100 scale, and NO_WRAP keeps the base64 text on one
        // line.
        logger.info("screen data : " + base64Str);
        logger.info("screen data length: " + base64Str.length());

        ScreenShotInfo screenShot = new ScreenShotInfo(date, pageName, mWidth, mHeight, base64Str);
        // The shot is stored in pendingShots only when no connection is detected; otherwise this
        // method keeps no reference to it, and it returns 0 in both cases.
        if (!isNetworkConnected(activity)) {
            ScreenshotHelper.pendingShots.add(screenShot);
        }

        return 0;
    }

    public static void takeScreenshotOncePerDay(Activity activity, String pageName) {
        Date currentDate = new Date();
        // put stores the new time before the comparison, so even a skipped request moves the
        // page's stored time forward; a first request gets null back and always proceeds.
        Date lastShotDate = ScreenshotHelper.lastShotDates.put(pageName, currentDate);
        // A last request at 23:59 and a new one at 00:01 fall on different days, so a capture is
        // scheduled.
        if (lastShotDate != null && isSameDay(currentDate, lastShotDate)) {
            logger.info("in the same date. don't need to take screen shot");
        } else {
            RandomSource.execute(activity, new ScreenshotTask(pageName, activity, currentDate));
        }
    }

    public static void printDateComparison(String[] args) {
        Date d1 = new Date();// 取当前时间
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }// 使线程休眠1秒钟
        Date d2 = new Date();
        System.out.println(d1.before(d2));// true d1比d2早1秒，所以true
        System.out.println(d1.after(d2));// false
        System.out.println("is the same day:" + isSameDay(d1, d2));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Connected means the active network is in the CONNECTED state, or the telephony network
        // type is UMTS whatever the active network's state.
        return ((cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
                || mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);

    }

    /**
     * Compares year, month and day of month in the default Calendar time zone; each later test
     * short-circuits to false once an earlier field differs.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }
}
