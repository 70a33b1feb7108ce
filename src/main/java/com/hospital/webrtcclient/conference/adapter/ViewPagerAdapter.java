/*
 * Serves a fixed list of prebuilt page views and their titles to a ViewPager, moving each view
 * into the pager's container on demand and removing it when the page is destroyed. The titles
 * array is indexed by the same position, so it needs at least as many entries as there are pages.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<View> pages;
    private String[] titles;
    private Context context;

    public ViewPagerAdapter(Context context, ArrayList<View> pages, String[] titles) {
        this.context = context;
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position into range, e.g. with 3 pages position 4 maps to 1, and -1 gives -1
        // from the remainder and then 2 after adding the size.
        position = position % pages.size();
        if (position < 0) {
            position += pages.size();
        }
        View view = pages.get(position);
        // A View can have only one parent, so it is detached from any earlier parent first;
        // addView would otherwise throw IllegalStateException.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
