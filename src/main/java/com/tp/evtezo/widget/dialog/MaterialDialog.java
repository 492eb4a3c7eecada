package com.tp.evtezo.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Alert dialog with a title, a message, a content view and two buttons. The buttons only call the
 * listener given for them; the dialog stays open until dismiss() is called. Setters return the
 * dialog so calls can be chained. The same dialog can be shown again after dismiss().
 */
public class MaterialDialog {

    private final AlertDialog dialog;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    /**
     * context must be an activity with an AppCompat theme.
     */
    public MaterialDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public MaterialDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    /**
     * Shown below the message. Must be set before the first show().
     */
    public MaterialDialog setContentView(View view) {
        dialog.setView(view);
        return this;
    }

    /**
     * Must be set before the first show().
     */
    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        // The dialog's own click handling would dismiss it; show() replaces it with the listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    /**
     * Must be set before the first show().
     */
    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
        // The buttons exist only once the dialog has been shown.
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
