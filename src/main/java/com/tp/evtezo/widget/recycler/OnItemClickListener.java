/*
 * Callback for a tap on a list row, given the row's position and view.
 */
package com.tp.evtezo.widget.recycler;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(int position, View view);

}
