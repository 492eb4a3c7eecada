/*
 * Converts dp to whole pixels using the screen density, rounded: 10dp at density 1.5 is (int)(15 +
 * 0.5) = 15.
 */
package com.tp.evtezo.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
