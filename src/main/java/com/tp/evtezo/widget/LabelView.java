package com.tp.evtezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Corner ribbon: a strip of text turned 45 degrees across a corner of a target view. Text, size and
 * background colour are set as on any TextView.
 */
public class LabelView extends TextView {

    /** The corner the ribbon crosses. */
    public enum Gravity {
        LEFT_TOP
    }

    /** Gap between the corner and the ribbon's inner edge, in px. */
    private int distance;

    public LabelView(Context context) {
        super(context);
        setGravity(android.view.Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        int padding = dp(2);
        setPadding(0, padding, 0, padding);
    }

    /**
     * Puts this label over target's corner. target must be a ViewGroup (the adapters pass a
     * RelativeLayout): the label becomes its last child, so it draws above the others, and labels
     * left there by an earlier bind of the same row are removed first.
     *
     * @param distance gap between the corner and the ribbon, in dp
     */
    public void setTargetView(View target, int distance, Gravity gravity) {
        ViewGroup group = (ViewGroup) target;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof LabelView) {
                group.removeViewAt(i);
            }
        }
        this.distance = dp(distance);
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The strip must reach both edges of the corner: half its length covers the gap plus its
        // own height.
        int needed = 2 * (distance + getMeasuredHeight());
        if (getMeasuredWidth() < needed) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(needed, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // Turned -45 degrees about its centre, the strip's inner edge lies at distance from the
        // corner when the centre sits at (c, c) of the target.
        float c = (float) ((distance + h / 2f) / Math.sqrt(2));
        setPivotX(w / 2f);
        setPivotY(h / 2f);
        setRotation(-45);
        setTranslationX(c - left - w / 2f);
        setTranslationY(c - top - h / 2f);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
