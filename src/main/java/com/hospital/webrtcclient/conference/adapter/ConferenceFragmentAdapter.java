/*
 * Feeds a fixed list of fragments to a view pager and supplies tab titles by position. setTitles
 * must be called with at least as many titles as there are fragments before the pager asks for
 * page titles, because getPageTitle indexes the array directly. getCount logs the size on each
 * call.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;

/**
 * 适配器
 */
public class ConferenceFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public ConferenceFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        Log.d("fragments.size()", "fragments.size()    " + fragments.size());
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("getPageTitle", "position    " + position);
        return titles[position];
    }
}
