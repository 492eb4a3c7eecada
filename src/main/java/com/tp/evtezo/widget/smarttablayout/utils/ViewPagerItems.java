/*
 * Builds a list of ViewPagerItem entries, one per page, through a chained Creator. Each add call
 * turns a title string resource into text through the list's context, then appends an item built
 * from that title, an optional width, and a layout resource. create() returns the list the Creator
 * has been filling, so any later add on the same Creator still changes it.
 */
package com.tp.evtezo.widget.smarttablayout.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

public class ViewPagerItems extends PagerItems<ViewPagerItem> {

    public static Creator with(Context context) {
        return new Creator(context);
    }

    public ViewPagerItems(Context context) {
        super(context);
    }

    public static class Creator {

        private final ViewPagerItems mItems;

        public Creator(Context context) {
            mItems = new ViewPagerItems(context);
        }

        public Creator add(@StringRes int title, @LayoutRes int resource) {
            // The title is looked up once, at add time, so a later change of locale does not
            // change items already added.
            mItems.add(ViewPagerItem.of(mItems.getContext().getString(title), resource));
            return this;
        }

        public Creator add(@StringRes int title, float width, @LayoutRes int resource) {
            // The width is handed to ViewPagerItem.of unchanged.
            mItems.add(ViewPagerItem.of(mItems.getContext().getString(title), width, resource));
            return this;
        }

        public Creator add(ViewPagerItem item) {
            mItems.add(item);
            return this;
        }

        public ViewPagerItems create() {
            return mItems;
        }

    }

}
