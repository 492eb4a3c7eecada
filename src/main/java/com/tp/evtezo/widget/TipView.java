package com.tp.evtezo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tp.evtezo.R;

/**
 * Tip laid over a content view (a later sibling in the same parent): a spinner with a loading
 * text, or an empty tip with an optional icon, title and text. For the content state it hides
 * itself. It does not take touches, so the content below still gets them (pull to refresh works on
 * an empty list).
 */
public class TipView extends FrameLayout {

    public enum State {
        LOADING, CONTENT, EMPTY
    }

    private State state = State.CONTENT;

    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyContent;

    public TipView(Context context) {
        super(context);
        init();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        LayoutParams centered = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingView.addView(new ProgressBar(context));
        loadingView.addView(tipText(context, context.getString(R.string.evtezo_tip_loading)));
        addView(loadingView, centered);

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyImage = new ImageView(context);
        emptyView.addView(emptyImage);
        emptyTitle = tipText(context, "");
        emptyTitle.setTextSize(16);
        emptyView.addView(emptyTitle);
        emptyContent = tipText(context, "");
        emptyView.addView(emptyContent);
        addView(emptyView, new LayoutParams(centered));

        setVisibility(GONE);
    }

    private static TextView tipText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public State getState() {
        return state;
    }

    public void showLoading() {
        state = State.LOADING;
        loadingView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showContent() {
        state = State.CONTENT;
        setVisibility(GONE);
    }

    /**
     * A null icon or an empty title leaves that part out.
     */
    public void showEmpty(Drawable icon, String title, String content) {
        state = State.EMPTY;
        emptyImage.setImageDrawable(icon);
        emptyImage.setVisibility(icon == null ? GONE : VISIBLE);
        emptyTitle.setText(title);
        emptyTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        emptyContent.setText(content);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
