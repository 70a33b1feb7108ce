/*
 * Lets a ViewPager scroll endlessly through a fixed set of page views. It reports an effectively
 * unbounded page count and maps each position back onto the list with a modulo, so the same View
 * objects serve many positions.
 */
package com.hospital.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class LoopPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private Context context;

    public LoopPagerAdapter(Context context, ArrayList<View> views) {
        this.views = views;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With this count, swiping never reaches a last page.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages stay in the container here; instantiateItem detaches a view from wherever it sits when
     * it is needed again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // views must not be empty, or the modulo divides by zero. With 3 views, position 7 maps to
        // 7 % 3 = 1.
        int index = position % views.size();
        if( index<0 ) index +=views.size() ;
        View view = views.get(index);
        // A view can have only one parent, so it is detached first; addView would throw if it were
        // still attached elsewhere.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(view);
        }
        container.addView(view);
        return view;
    }


}
