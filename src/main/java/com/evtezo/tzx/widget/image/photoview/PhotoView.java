/*
 * Places the picture on screen through baseMatrix (fit to view) followed by suppMatrix (the user's
 * zoom and pan), combined into drawMatrix. Touches go to ScaleDragDetector, which calls back
 * onDrag, onScale and onFling. Each change edits suppMatrix and then runs checkAndDisplayMatrix,
 * which pulls the picture back into bounds, records scrollEdge and applies the result. A fling
 * posts FlingRunnable frames that move suppMatrix the same way until the OverScroller ends or the
 * next touch down cancels it. A new picture or a new view size resets both matrices through
 * updateBaseMatrix.
 */
package com.evtezo.tzx.widget.image.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.evtezo.tzx.widget.image.photoview.gestures.GestureDetector;
import com.evtezo.tzx.widget.image.photoview.gestures.OnGestureListener;
import com.tp.evtezo.widget.imageview.AsyImageView;

/**
 * An AsyImageView whose picture can be pinched between MIN_SCALE and MAX_SCALE, dragged and flung.
 * The picture is first fitted into the view (base matrix); the user's zoom and pan form a second
 * matrix that is kept so the picture never leaves a gap it could fill. While the picture can still
 * move sideways the parent (a pager) may not take the touch; at an edge it may.
 */
public class PhotoView extends AsyImageView implements OnGestureListener {

    /**
     * Limits on the suppMatrix scale: 1 is the fitted size, so the picture never becomes smaller
     * than the fit.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Which horizontal side of the picture touches the view edge; EDGE_BOTH also covers a picture
     * no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * Holds only the fit of the picture into the view; it is rebuilt from scratch by
     * updateBaseMatrix.
     */
    private Matrix baseMatrix;
    /**
     * Holds only the user's zoom and pan, including the corrections from checkAndDisplayMatrix.
     */
    private Matrix suppMatrix;
    /**
     * Reused output of getDrawMatrix, overwritten on every call.
     */
    private Matrix drawMatrix;
    private GestureDetector gestureDetector;
    private FlingRunnable currentFling;
    private int scrollEdge = EDGE_BOTH;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        // Must be assigned before updateBaseMatrix, whose guard does nothing while the detector is
        // null.
        gestureDetector = new ScaleDragDetector(getContext());
        gestureDetector.setOnGestureListener(this);
        updateBaseMatrix();
    }

    /**
     * The picture is always drawn through the zoom matrix, so other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Every way of setting a picture refits it and drops the old zoom.
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new view size changes the fit, so the base matrix is rebuilt.
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a picture there is nothing to move, so the default handling keeps the touch.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // On touch down the picture claims the gesture from the parent; onDrag hands it
                // back at an edge. cancelFling stops any glide still running.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        gestureDetector.onTouchEvent(ev);
        // Always consumed, so the detector also receives the following move and up events.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The drag is applied first and then clamped, so dragging past an edge is undone and only
        // scrollEdge records it.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // At the edge it is moving towards, the picture gives the touch back to the pager.
        ViewParent parent = getParent();
        // The touch is never released while pinching.
        if (parent != null && !gestureDetector.isScaling()) {
            // For example, with scrollEdge EDGE_LEFT the picture's left side is at the view's
            // left; a drag with dx at least 1 (finger moving right) releases the touch to the
            // parent, and EDGE_RIGHT mirrors this with dx at most -1.
            if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                    || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable(getContext());
        // The scroller works in scroll offsets (minus the picture's left and top), which move
        // opposite to the picture, so the velocities are negated.
        currentFling.fling(getViewWidth(), getViewHeight(), (int) -velocityX, (int) -velocityY);
        // Runs the first frame on the next animation step.
        postOnAnimation(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The requested scale is clamped; for example, at scale 2.5 a factor of 1.5 asks for 3.75,
        // which is cut to 3, so the factor applied is 1.2.
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        // At a limit the target equals the current scale and the matrix is left unchanged.
        if (target != scale) {
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * The user's zoom, 1 when the picture just fits.
     */
    private float getScale() {
        // Reading MSCALE_X is enough because suppMatrix only ever receives translations and equal
        // X and Y scales.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Content size inside the padding; the fit, the clamping and the fling all use it.
     */
    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void cancelFling() {
        // Dropped after cancelling so that a later cancel has nothing left to stop.
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    /**
     * Fits the picture into the view, centred, and drops the user's zoom. Runs whenever the
     * picture or the view size changes; does nothing while the superclass is still being built.
     */
    private void updateBaseMatrix() {
        if (gestureDetector == null) {
            return;
        }
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        // A picture or view with zero size leaves baseMatrix as the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales evenly so the whole picture fits and then centres it; a 2000x1000
            // picture in a 1000x1000 view becomes 1000x500 with its top at 250.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // The user's zoom is reset along with the fit, and any glide is stopped.
        suppMatrix.reset();
        cancelFling();
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        // suppMatrix is applied after the fit, so zoom focus points and drags work in view
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Where the picture is drawn, or null without a sized picture.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the picture's own bounds into view coordinates.
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Moves the picture back so that a side smaller than the view is centred and a larger side
     * leaves no gap, notes which horizontal edge is reached, and shows the result.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = 0, deltaY = 0;
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();

            // A picture no taller than the view is centred; for example, with a view 1000 tall, a
            // picture 500 tall at top 100 gets deltaY 250 - 100 = 150. A taller picture is only
            // moved to close a gap at the top or bottom.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }

            // The same rule applies horizontally. The >= and <= tests count a side lying exactly
            // on the view edge as reached, which sets scrollEdge.
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
                scrollEdge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                deltaX = -rect.left;
                scrollEdge = EDGE_LEFT;
            } else if (rect.right <= viewWidth) {
                deltaX = viewWidth - rect.right;
                scrollEdge = EDGE_RIGHT;
            } else {
                // Both sides extend past the view, so the picture can move either way and onDrag
                // keeps the touch.
                scrollEdge = EDGE_NONE;
            }
            // The correction goes into suppMatrix, so the next gesture starts from the clamped
            // position.
            suppMatrix.postTranslate(deltaX, deltaY);
        } else {
            // Without a sized picture the parent may always take the touch.
            scrollEdge = EDGE_BOTH;
        }
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Glides the picture after a fling until the scroller stops or a new touch cancels it.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller;
        /**
         * The last scroller position, used to turn the scroller's absolute positions into
         * per-frame moves.
         */
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // The offset is 0 when the left side is aligned and width minus view width when the
            // right side is; a picture 3000 wide at left -500 in a 1000 view starts at 500 within
            // the range 0..2000.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                // An axis that fits gets a zero-length range, so the fling cannot move it.
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            // When the start equals the maximum on both axes, the scroller is not started, and run
            // finds it finished.
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // A cancelled or ended fling stops posting frames.
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // A growing offset means the picture moves left; an offset going from 500 to 520
                // translates it by -20.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                // Clamped every frame, so the glide cannot carry the picture past an edge.
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                // Posts again while the scroller is still computing, one step per frame.
                postOnAnimation(this);
            }
        }
    }

    /**
     * Turns touches into drags (after the touch slop), flings (fast enough lift) and pinches.
     */
    private static class ScaleDragDetector implements GestureDetector {

        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        /**
         * -1 means no finger is being tracked.
         */
        private int activePointerId = -1;
        private float lastX, lastY;
        private boolean dragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    // Non-finite factors are dropped so they never reach suppMatrix.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so isInProgress is current when the
            // switch runs.
            scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // If the tracked pointer is no longer in the event, findPointerIndex returns
                    // -1 and the first pointer is used instead.
                    int index = Math.max(0, ev.findPointerIndex(activePointerId));
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    if (scaleDetector.isInProgress()) {
                        // A pinch moves the focus, not the picture; the drag goes on from here.
                        lastX = x;
                        lastY = y;
                        break;
                    }
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // lastX and lastY stay at the touch-down point until dragging starts, so
                        // the slop is measured from the down point; with a slop of 16, moves of 10
                        // and then 20 pixels start the drag at 20, and onDrag receives the full
                        // 20.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) {
                            // Only the down event and the moves during a drag feed the tracker, so
                            // the fling speed reflects the drag alone.
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerIndex = ev.getActionIndex();
                    if (ev.getPointerId(pointerIndex) == activePointerId) {
                        // When the tracked finger lifts, the other finger takes over and the last
                        // position is reset to it, so the picture does not jump.
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newIndex);
                        lastX = ev.getX(newIndex);
                        lastY = ev.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Velocities are in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        // A fling needs only one axis to reach the system minimum speed.
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                            listener.onFling(ev.getX(), ev.getY(), vx, vy);
                        }
                    }
                    recycleTracker();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recycleTracker();
                    break;
            }
            return true;
        }

        private void recycleTracker() {
            // Resets all per-gesture state so the next touch down starts clean.
            activePointerId = -1;
            dragging = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        @Override
        public boolean isScaling() {
            // onDrag reads this to keep the touch while a pinch is running.
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }
    }
}
