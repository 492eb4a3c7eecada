/*
 * Shows a short toast at the given gravity, offset 100 pixels vertically.
 */
package com.tp.evtezo.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void toast(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 100);
        toast.show();
    }


}
