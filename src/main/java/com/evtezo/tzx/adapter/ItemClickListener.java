/*
 * Callback for a tap on a list row, with its view and position.
 */
package com.evtezo.tzx.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
