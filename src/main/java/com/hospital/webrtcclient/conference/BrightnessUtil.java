/*
 * Keeps a screen-brightness fraction between 0 and 1 for one window. readSystemBrightness sets the
 * drag's starting point from the system setting, and adjustBrightness moves the value by the
 * finger's drag and applies it to the window's layout params. getBrightness makes the latest value
 * the start for the next drag.
 */
package com.hospital.webrtcclient.conference;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessUtil {

    /**
     * Starting point of the current drag, from 0 to 1. It is set from the system setting or copied
     * from brightness by getBrightness.
     */
    private static float savedBrightness;
    private static float brightness;

    public static float getBrightness() {
        savedBrightness = brightness;
        return brightness;
    }

  //读取系统亮度
    public static float readSystemBrightness(Activity activity) {
        float nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The system value runs from 0 to 255, so 128 becomes about 0.50. If the setting is
        // missing, the return value and the starting point both stay 0.
        savedBrightness = nowBrightnessValue / 255.0f;
        Log.i("start", savedBrightness + "," + (int) nowBrightnessValue);
        return nowBrightnessValue;
    }

    // 根据手指的滑动距离计算调节亮度的大小
    public static float adjustBrightness(Activity activity, float height, float touch,WindowManager.LayoutParams lp) {
        // Half the height counts as one full unit. A start of 0.5 with height 1000 and touch 100
        // gives 0.5 + 100/500 = 0.7, which is then clamped to 0..1.
        brightness = savedBrightness + (touch / (height / 2));
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > 1) {
            brightness = 1;
        }
        Log.i("light", brightness + "");

        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        return brightness;
    }

    /**
     * 设置当前Activity的亮度
     */
    public static void setWindowBrightness(Activity activity, float brightness,WindowManager.LayoutParams lp) {
        //调节后面的数字改变屏幕的亮度
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

}
