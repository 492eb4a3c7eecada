/*
 * Fills each row by reflection: for every name in dataBind it finds a view id registered under
 * "item_" plus the name, reads the same-named declared field of the row object and shows the value
 * according to the view's type. Flag-like views treat a value as false when its text is "false",
 * "0" or "null". After each view is filled, the optional DoSomeForView hook gets the position, the
 * view and the row root. A failure on one name is printed and the loop moves on, so the other
 * names of the row still bind.
 */
package com.tp.evtezo.widget.recycler;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.widget.LabelView;
import com.tp.evtezo.widget.imageview.AsyImageView;

import java.lang.reflect.Field;

public class BindAdapter extends BaseAdapter {

    private String[] dataBind;
    /**
     * Shadows BaseAdapter's dataClass; the constructor gives both fields the same class.
     */
    private Class dataClass;

    private DoSomeForView doSomeForView;

    /**
     * Per-view hook for work the type rules below cannot express, run after each view is filled.
     */
    public interface DoSomeForView {
        /**
         * @param position
         * @param view     特殊View
         * @param viewroot 根View
         */
        void doSome(int position, View view, View viewroot);
    }

    public void setDoSomeForView(DoSomeForView doSomeForView) {
        this.doSomeForView = doSomeForView;
    }

    /**
     * Each dataBind name must be a field declared on dataClass itself, since getDeclaredField does
     * not see inherited fields.
     */
    public BindAdapter(Context mContext, int layoutId, Class dataClass, String[] dataBind) {
        super(mContext, layoutId, dataClass);
        this.dataClass = dataClass;
        this.dataBind = dataBind;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The super call runs the load-more check on the last position before the row is filled.
        super.onBindViewHolder(viewHolder, position);
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        bindView(position, holder.getView());
    }

    private void bindView(int position, View parent) {
        // The position is used straight as the list index; a null row leaves the recycled views as
        // they were.
        Object itemData = dataList.get(position);
        if (itemData != null) {
            for (String field : dataBind) {
                // For example, the field name "title" is looked up under the key "item_title".
                Integer resId = DynamicCode.customViewIdMap.get("item_" + field);
                if (resId == null) {
                    // Only this name is skipped; the names after it are still bound.
                    continue;
                }
                // A name whose view is not in this row's layout is skipped without error.
                View v = parent.findViewById(resId);
                try {
                    if (v != null) {
                        Field fd = dataClass.getDeclaredField(field);
                        fd.setAccessible(true);
                        Object data = fd.get(itemData);
                        // VisibleAndGone and Checkable are tested before TextView because a view
                        // can be both, such as a CheckBox, which is a TextView that is Checkable.
                        if (v instanceof VisibleAndGone) {
                            // Boolean false, Integer 0 and null hide the view; "true", "1" or any
                            // other text, even "", shows it.
                            String ds = data == null ? "null" : data.toString();
                            v.setVisibility((!ds.equals("false") && !ds.equals("0") && !ds.equals("null")) ? View.VISIBLE : View.GONE);
                        } else if (v instanceof Checkable) {
                            String ds = data == null ? "null" : data.toString();
                            ((Checkable) v).setChecked((!ds.equals("false") && !ds.equals("0") && !ds.equals("null")));
                        } else if (v instanceof TextView) {
                            // A null value shows the literal text "null".
                            String s = data == null ? "null" : data.toString();
                            setViewText((TextView) v, s);
                        } else if (v instanceof AsyImageView) {// must be before imageview
                            // An Integer is taken as a drawable resource id.
                            if (data instanceof Integer) {
                                setViewImage((ImageView) v, (Integer) data);
                            } else {
                                AsyImageView imageView = (AsyImageView) v;
                                // A null or empty value falls back to the view's default_image.
                                if (data == null || data.equals(""))
                                    setViewImage(imageView, imageView.default_image);
                                else {
                                    imageView.setTag(data.toString());
                                    // mContext must be a Controller here, otherwise the cast
                                    // throws and the catch below only prints it.
                                    imageView.loadImage((Controller) mContext, data.toString(), imageView.default_image);
                                }
                            }
                        } else if (v instanceof ImageView) {
                            if (data instanceof Integer) {
                                setViewImage((ImageView) v, (Integer) data);
                            } else if (data == null) {
                                // A null value clears the image left by a recycled row.
                                setViewImage((ImageView) v, 0);
                            } else {
                                // Strings go to setViewImage(ImageView, String), which tries them
                                // as a resource id first.
                                setViewImage((ImageView) v, data.toString());
                            }
                        } else if (v instanceof RelativeLayout) {
                            // 在左上角添加角标标签
                            LabelView labelView = new LabelView(mContext);
                            labelView.setText("推荐");
                            labelView.setTextSize(16);
                            labelView.setBackgroundColor(Color.RED);
                            labelView.setTargetView(v, 5, LabelView.Gravity.LEFT_TOP);
                            // The label shows or hides by the same rule as a VisibleAndGone view.
                            String ds = data == null ? "null" : data.toString();
                            labelView.setVisibility((!ds.equals("false") && !ds.equals("0") && !ds.equals("null")) ? View.VISIBLE : View.GONE);
                        } else {
                            // This throw is caught below and only printed, so the rest of the row
                            // still binds and doSomeForView is not called for this view.
                            throw new IllegalStateException(v.getClass().getName()
                                    + " is not a  view that can be bounds by this XListAdapter");
                        }
                        if (doSomeForView != null) {
                            doSomeForView.doSome(position, v, parent);
                        }
                    }
                } catch (Exception e) {
                    // A name that is not a field of dataClass raises NoSuchFieldException, which
                    // lands here.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Public so a subclass can change how resource ids are shown.
     */
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public void setViewImage(ImageView v, String value) {
        try {
            // For example, "2130837504" is used as a resource id, while text that is not an int,
            // such as a file path, is parsed as a Uri.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }

    /**
     * Public so a subclass can format text before it is shown.
     */
    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * Declares the same signature as View.setVisibility, so a View subclass satisfies it just by
     * naming the interface.
     */
    public interface VisibleAndGone {
        void setVisibility(int n);
    }
}
