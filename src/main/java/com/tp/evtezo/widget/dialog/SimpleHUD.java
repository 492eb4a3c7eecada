package com.tp.evtezo.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One loading dialog for the whole app: a spinner with a message. Showing a new one closes the one
 * before.
 */
public class SimpleHUD {

    private static Dialog dialog;

    /**
     * @param lock true keeps the dialog up until dismiss(); false lets back close it
     */
    public static void showLoadingMessage(Context context, String msg, boolean lock) {
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(msg);
        message.setTextColor(Color.DKGRAY);
        message.setTextSize(16);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        dialog.setContentView(layout);

        dialog.setCancelable(!lock);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Closes the loading dialog if one is up.
     */
    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
