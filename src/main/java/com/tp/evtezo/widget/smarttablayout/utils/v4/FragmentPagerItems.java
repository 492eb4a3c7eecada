package com.tp.evtezo.widget.smarttablayout.utils.v4;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.tp.evtezo.widget.smarttablayout.utils.PagerItems;

/**
 * Pages of a FragmentPagerItemAdapter, in the order they are added.
 */
public class FragmentPagerItems extends PagerItems<FragmentPagerItem> {

    /**
     * Starting point for building the item list fluently.
     */
    public static Creator with(Context context) {
        return new Creator(context);
    }

    public FragmentPagerItems(Context context) {
        super(context);
    }

    public static class Creator {

        private final FragmentPagerItems mItems;

        public Creator(Context context) {
            mItems = new FragmentPagerItems(context);
        }

        /**
         * The title is resolved right away.
         */
        public Creator add(@StringRes int title, Class<? extends Fragment> clazz) {
            mItems.add(FragmentPagerItem.of(mItems.getContext().getString(title), clazz));
            return this;
        }

        public FragmentPagerItems create() {
            return mItems;
        }
    }
}
