package com.a.a.a;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.a.a.a.d.a_2.GuideLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the entry of the highlight-guide overlay library that the app names only in
 * obfuscated form (com.a.a.a.*, not served): a(activity) starts a builder, a(label) names the
 * guide, a(page) adds a page, a() shows the first page over the activity's content once per
 * label (remembered in the "NewbieGuide" preferences); a tap dismisses it.
 */
public class a_2 {

    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String label;
        private final List<com.a.a.a.d.a_2> pages = new ArrayList<>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder a(String label) {
            this.label = label;
            return this;
        }

        public Builder a(com.a.a.a.d.a_2 page) {
            pages.add(page);
            return this;
        }

        public void a() {
            SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
            if (pages.isEmpty() || prefs.getBoolean(label, false)) {
                return;
            }
            prefs.edit().putBoolean(label, true).apply();
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.post(() -> {
                GuideLayout layout = pages.get(0).createLayout(activity);
                layout.setOnClickListener(v -> content.removeView(layout));
                content.addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            });
        }
    }
}
