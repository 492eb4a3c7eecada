package com.tp.evtezo.widget.smarttablayout.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Ordered list of page descriptions for a pager, with the Context used to resolve their titles
 * and build their pages.
 */
public abstract class PagerItems<T> extends ArrayList<T> {

    private final Context context;

    protected PagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
