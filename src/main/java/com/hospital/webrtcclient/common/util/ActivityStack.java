/*
 * Process-wide register of activities that other code can later finish by class.
 */
package com.hospital.webrtcclient.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens that must be closable from elsewhere, e.g. the home screen on log-out.
 */
public class ActivityStack {
    /**
     * Created eagerly, so every caller shares the same list.
     */
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Nothing stops duplicates: an activity added twice stays once after a single removeActivity.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every kept screen of that class and forgets it. */
    public void finishActivity(Class<?> cls) {
        // The iterator's remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Exact class equality, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                activity.finish();
                it.remove();
            }
        }
    }
}
