package com.tp.evtezo.widget.slidr.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tp.evtezo.widget.slidr.model.SlidrConfig;

/**
 * Holds a screen's content. Dragging the content to the right moves it with the finger; released
 * far or fast enough it slides off (closed), otherwise it slides back (opened). While locked a
 * drag is not started.
 */
public class SliderPanel extends FrameLayout {

    /** Drag states passed to onStateChanged. */
    public static final int SCROLLSTATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int SCROLLSTATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int SCROLLSTATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    /** Released past this share of the width, the content slides off. */
    private static final float CLOSE_THRESHOLD = 0.4f;
    /** Flung right faster than this (dp per second), the content slides off. */
    private static final float CLOSE_VELOCITY = 1000f;

    public interface OnPanelSlideListener {

        void onStateChanged(int state);

        void onClosed();

        void onOpened();

        /**
         * @param percent how far the content has slid away: 0 open, 1 closed
         */
        void onSlideChange(float percent);
    }

    private final View content;
    private final ViewDragHelper dragHelper;
    private final float closeVelocity;

    private OnPanelSlideListener listener;
    private boolean locked;

    /**
     * @param content the view to drag; the caller adds it to this panel
     * @param config  read by the caller (Slidr) for the listener and colours; the drag needs none of it
     */
    public SliderPanel(Context context, View content, SlidrConfig config) {
        super(context);
        this.content = content;
        closeVelocity = CLOSE_VELOCITY * context.getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setOnPanelSlideListener(OnPanelSlideListener listener) {
        this.listener = listener;
    }

    /**
     * Stops new drags from starting; a drag under way goes on to its end.
     */
    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper sees every event, locked or not, so a drag can start as soon as the panel is
        // unlocked in the middle of a gesture; tryCaptureView refuses while locked.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !locked && child == content;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (listener != null && getWidth() > 0) {
                listener.onSlideChange((float) left / getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            boolean close = xvel > closeVelocity
                    || (xvel >= 0 && releasedChild.getLeft() > width * CLOSE_THRESHOLD);
            dragHelper.settleCapturedViewAt(close ? width : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (listener == null) {
                return;
            }
            listener.onStateChanged(state);
            if (state == ViewDragHelper.STATE_IDLE) {
                if (content.getLeft() == 0) {
                    listener.onOpened();
                } else if (content.getLeft() >= getWidth()) {
                    listener.onClosed();
                }
            }
        }
    }
}
