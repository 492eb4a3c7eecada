/*
 * Draws one dot per adapter page and fills the dot at the current index, which a page change
 * listener on the pager keeps up to date. Size and placement are recomputed from the adapter's
 * count on every measure and draw, with a 3dp radius and a 6dp gap.
 */
package com.tp.evtezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled dark.
 */
public class CircleIndicator extends View {

    private static final int COLOR_SELECTED = Color.DKGRAY;
    private static final int COLOR_NORMAL = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sizes are fixed in dp at construction: at density 2 the radius is 6 px and the gap
        // is 12 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    /**
     * Follows pager from now on. The dot count is read from the pager's adapter on each draw, so
     * the adapter may be set before or after.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // requestLayout lets the width follow the new page count, and invalidate repaints the
        // selection.
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // The width covers count dots plus count - 1 gaps: 4 dots at density 2 need 4*12 + 3*12 =
        // 84 px plus padding. Math.max keeps the gap term at 0 when there are no pages, which
        // leaves only the padding.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The dots are centred in the inner area: x starts at the first dot's centre, half the
        // leftover width in from the left padding.
        float x = getPaddingLeft() + (innerWidth - total) / 2f + radius;
        float y = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            // A current index outside 0..count-1 leaves every dot unfilled.
            paint.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
