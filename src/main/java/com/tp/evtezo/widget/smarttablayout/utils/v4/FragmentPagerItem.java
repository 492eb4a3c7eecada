package com.tp.evtezo.widget.smarttablayout.utils.v4;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * One page of a FragmentPagerItems list: its title and the fragment class that shows it.
 */
public class FragmentPagerItem {

    private final CharSequence title;
    private final String className;

    private FragmentPagerItem(CharSequence title, String className) {
        this.title = title;
        this.className = className;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        return new FragmentPagerItem(title, clazz.getName());
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * A new instance of the page's fragment, made through its public no-argument constructor.
     */
    public Fragment instantiate(Context context) {
        return Fragment.instantiate(context, className);
    }
}
