/*
 * Wraps an activity's content in a SliderPanel so that a slide gesture can close the activity.
 * attach() moves the window's first content view into the panel, then forwards panel events to the
 * configured listener and tints the status bar by slide progress. While isScrolling is true, those
 * events are ignored. A touch listener on the given scroll view unlocks the panel for horizontal
 * moves and locks it for vertical ones. The constructor must run before attach(), and attach()
 * before setLock or setUnLock, since attach() creates the panel.
 */
package com.tp.evtezo.widget.slidr;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tp.evtezo.R;
import com.tp.evtezo.util.L;
import com.tp.evtezo.widget.slidr.model.SlidrConfig;
import com.tp.evtezo.widget.slidr.model.SlidrInterface;
import com.tp.evtezo.widget.slidr.widget.SliderPanel;

public class Slidr {

    private Activity activity;

    private SlidrConfig config;

    private ViewGroup decorView;

    private View oldScreen;

    private SliderPanel panel;

    private boolean isScrolling;

    private View scrollView;

    public SlidrInterface attach(Activity act) {

        return attach();
    }

    public Slidr(Activity act, SlidrConfig config, View scrollView) {

        this.activity = act;

        this.config = config;

        this.scrollView = scrollView;
    }

    public SlidrInterface attach() {

        // The panel is put back at index 0, where the original content was, so the rest of the
        // decor view's children keep their order.
        decorView = (ViewGroup) activity.getWindow().getDecorView();

        oldScreen = decorView.getChildAt(0);

        decorView.removeViewAt(0);

        panel = new SliderPanel(activity, oldScreen, config);

        panel.setId(R.id.slidable_panel);

        oldScreen.setId(R.id.slidable_content);

        panel.addView(oldScreen);

        decorView.addView(panel, 0);

        // Every callback below does nothing while isScrolling is true, including finishing the
        // activity on close.
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {

            private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

            @Override
            public void onStateChanged(int state) {

                if (!isScrolling) {

                    if (config.getListener() != null) {

                        config.getListener().onSlideStateChanged(state);
                    }
                }
            }

            @Override
            public void onClosed() {

                if (!isScrolling) {

                    if (config.getListener() != null) {

                        config.getListener().onSlideClosed();
                    }

                    // A closed panel finishes the activity, and the zero transition stops the
                    // system exit animation from playing after the slide.
                    activity.finish();

                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onOpened() {

                if (!isScrolling) {

                    if (config.getListener() != null) {

                        config.getListener().onSlideOpened();
                    }
                }
            }

            @TargetApi(21)
            @Override
            public void onSlideChange(float percent) {

                if (!isScrolling) {

                    if (Build.VERSION.SDK_INT >= 21 && config.areStatusBarColorsValid()) {

                        // Blends the two colours channel by channel, so a percent of 0 gives the
                        // primary colour, 1 gives the secondary, and 0.5 gives the midpoint.
                        int newColor = (int) mEvaluator.evaluate(percent, config.getPrimaryColor(), config.getSecondaryColor());

                        activity.getWindow().setStatusBarColor(newColor);
                    }

                    if (config.getListener() != null) {

                        config.getListener().onSlideChange(percent);
                    }
                }
            }
        });

        // The returned handle does the same as setLock and setUnLock.
        SlidrInterface furtherInterface = new SlidrInterface() {

            @Override
            public void lock() {

                panel.lock();
            }

            @Override
            public void unlock() {

                panel.unlock();
            }
        };

        //横向滑动速度大于纵向时解锁面板，否则锁定
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        downX = motionEvent.getX();

                        downY = motionEvent.getY();

                        downTime = System.currentTimeMillis();

                        break;
                    case MotionEvent.ACTION_UP:

                        // Lifting the finger always locks, so the panel stays locked until a later
                        // move is found to be mostly horizontal.
                        setLock();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        moveX = motionEvent.getX();

                        moveY = motionEvent.getY();

                        moveTime = System.currentTimeMillis();

                        // Both speeds share the same elapsed time, so the test comes down to |dx|
                        // > |dy|. For example, a down at (100,200) and a move to (160,220) after
                        // 20 ms give vx=3 and vy=1, which unlocks. If no millisecond has passed,
                        // the float division gives Infinity or NaN, the comparison is false, and
                        // the panel locks.
                        float vx = Math.abs(moveX - downX) / Math.abs(moveTime - downTime);

                        float vy = Math.abs(moveY - downY) / Math.abs(moveTime - downTime);

                        if (vx > vy) {

                            setUnLock();

                        } else {

                            setLock();
                        }

                        break;
                }

                // Returning false leaves the event to the scroll view's own handling.
                return false;
            }
        });

        return furtherInterface;
    }

    /**
     * true 代表正在滑动
     * @param scrolling
     */
    public void setScrolling(boolean scrolling) {

        L.e(L.TAG, "setScrolling " + scrolling);

        // This flag is read by every panel callback in attach().
        isScrolling = scrolling;
    }

    /**
     * These touch fields are static, so every Slidr instance shares one set of gesture coordinates
     * and times.
     */
    private static float downX;

    private static float downY;

    private static long downTime;

    private static float moveX;

    private static float moveY;

    private static long moveTime;

    /**
     * Requires attach() to have run, because panel is null until then.
     */
    public void setLock() {

        panel.lock();
    }

    public void setUnLock() {

        panel.unlock();
    }
}
