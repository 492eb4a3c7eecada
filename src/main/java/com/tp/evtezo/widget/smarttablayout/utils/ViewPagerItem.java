package com.tp.evtezo.widget.smarttablayout.utils;

import android.support.annotation.LayoutRes;

/**
 * One page of a ViewPagerItems list: its title, its share of the pager's width and the layout it
 * shows.
 */
public class ViewPagerItem {

    private final CharSequence title;
    private final float width;
    private final int resource;

    private ViewPagerItem(CharSequence title, float width, @LayoutRes int resource) {
        this.title = title;
        this.width = width;
        this.resource = resource;
    }

    /**
     * A page that fills the pager's width.
     */
    public static ViewPagerItem of(CharSequence title, @LayoutRes int resource) {
        return of(title, 1f, resource);
    }

    public static ViewPagerItem of(CharSequence title, float width, @LayoutRes int resource) {
        return new ViewPagerItem(title, width, resource);
    }
}
