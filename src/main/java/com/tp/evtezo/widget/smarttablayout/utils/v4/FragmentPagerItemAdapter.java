/*
 * Adapts a FragmentPagerItems list to ViewPager: the page count and titles are read from the list,
 * and each page's fragment is built from its item with the list's Context.
 */
package com.tp.evtezo.widget.smarttablayout.utils.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter over a FragmentPagerItems list; page titles come from the items, so a
 * SmartTabLayout shows them.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for this
        // position yet.
        return pages.get(position).instantiate(pages.getContext());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
