/*
 * Builds a horizontal bar of equal-width tabs from two XML attributes, a string array of names and
 * a typed array of icons matched by position. Each tab shows an icon, its name below it and a
 * small red dot to its right that starts hidden. Tapping a tab selects it, hides its dot and
 * reports its index to the listener; selectItem recolours the titles and makes only the selected
 * tab unclickable. Three lists hold one entry per tab in the same order, so an index means the
 * same tab in each.
 */
package com.evtezo.tzx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.tp.evtezo.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTabView extends LinearLayout {

    /**
     * Optional; a tap with no listener still selects the tab and hides its dot.
     */
    private OnMainTabItemListener listener = null;

    /**
     * itemViews, itemTitles and itemDian are only filled together in addItem, so their entries
     * line up by tab index.
     */
    private List<View> itemViews;
    private List<TextView> itemTitles;
    private List<View> itemDian;

    public MainTabView(Context context) {
        super(context);
        init(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Without attributes no tabs are built and the lists stay null, so selectItem and
        // setDianVis need a view built from XML attributes.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainTabView);
            String[] txts = getResources().getStringArray(typedArray.getResourceId(R.styleable.MainTabView_item_names,0));
            itemTitles = new ArrayList<>();
            itemViews = new ArrayList<>();
            itemDian = new ArrayList<>();
            // Icons are read by the same index as the names; an entry with no resource gives 0,
            // which leaves the icon without a background.
            TypedArray icos = getResources().obtainTypedArray(typedArray.getResourceId(R.styleable.MainTabView_item_icos, 0));
            for (int i = 0; i < txts.length; i++) {
                addItem(context, i, icos.getResourceId(i, 0), txts[i]);
            }
            // Both typed arrays are recycled once all items are built, since nothing reads them
            // afterwards.
            icos.recycle();
            typedArray.recycle();
        }
    }

    private void addItem(Context context, final int index, int ico, String txt) {
        //父布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);// 创建布局参数
        // Weight 1 on every container gives each tab an equal share of the bar's width.
        LinearLayout itemContainer = new LinearLayout(context);
        itemContainer.setLayoutParams(layoutParams);
        itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        //相对布局
        RelativeLayout itemView = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 创建布局参数
        itemView.setLayoutParams(lp);

        // 图片
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams lp_child = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 创建布局参数
        ImageView imageView = new ImageView(context);
        // Id 1 is the anchor that the title (BELOW) and the dot (RIGHT_OF) are placed against
        // inside the item's RelativeLayout.
        imageView.setId(1);
        // addView below is given its own params, and those replace these, so they are the ones
        // that apply.
        imageView.setLayoutParams(lp_child);
        imageView.setBackgroundResource(ico);

        itemView.addView(imageView, iconParams);


        // 描述
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, 1);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView titleTxt = new TextView(context);
        titleTxt.setLayoutParams(lp_child);
        titleTxt.setText(txt);
        titleTxt.setTextSize(12f);


        itemView.addView(titleTxt, titleParams);

        RelativeLayout.LayoutParams dianParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        dianParams.addRule(RelativeLayout.RIGHT_OF, 1);
        // The dot is 10 dp square, converted to pixels for the current screen.
        dianParams.height = DisplayUtils.dip2px(context,10);
        dianParams.width = DisplayUtils.dip2px(context,10);
        View dianView = new View(context);
        dianView.setBackground(getResources().getDrawable(R.drawable.red_radius));
        dianView.setVisibility(GONE);
        itemView.addView(dianView, dianParams);

        itemContainer.addView(itemView);

        // index is final, so each tab's listener keeps its own number; the tap selects the tab,
        // clears its dot, then notifies.
        itemContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(index);
                itemDian.get(index).setVisibility(GONE);
                if (listener != null)
                    listener.onMainTabItemClick(index);
            }
        });
        itemViews.add(itemContainer);
        itemTitles.add(titleTxt);
        itemDian.add(dianView);
        addView(itemContainer);
    }

    /**
     * Showing a dot makes its tab clickable again even when it is selected, so a tap on the
     * current tab clears the dot and reports it once more. After selectItem(0), setDianVis(0,
     * true) lets a tap on tab 0 run selectItem(0) and report 0.
     */
    public void setDianVis(int index,boolean vis){
        if(vis) itemViews.get(index).setClickable(true);
        itemDian.get(index).setVisibility(vis?VISIBLE:GONE);
    }

    /**
     * First resets every tab to clickable, unselected and secondary_text, then marks the given tab
     * selected, unclickable and second_color; an index out of range throws only after the other
     * tabs have been reset.
     */
    public void selectItem(int index) {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setClickable(true);
            itemViews.get(i).setSelected(false);
            itemTitles.get(i).setTextColor(getResources().getColor(R.color.secondary_text));
        }

        itemViews.get(index).setSelected(true);
        itemViews.get(index).setClickable(false);
        itemTitles.get(index).setTextColor(getResources().getColor(R.color.second_color));
    }

    public void setOnMainTabItemListener(OnMainTabItemListener listener) {
        this.listener = listener;
    }

    public interface OnMainTabItemListener {
        void onMainTabItemClick(int index);
    }

}
