package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout 2.x's OnTabSelectListener (not served for the support ViewPager by
 * any registry): a tap on a tab that is not yet selected, or on the selected one again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
