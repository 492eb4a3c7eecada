/*
 * Holds the views of one message row in a RecyclerView list, created through newInstance from an
 * inflated layout. The adapter calls setType to pick which of the extra text and the agree button
 * are visible, then the field setters, and setmItemAgree to put the button in its clickable or
 * already-agreed state. Taps and long presses on the whole row are forwarded with the adapter
 * position to listeners the adapter registers; with none registered, a tap does nothing while a
 * long press is still consumed.
 */
package com.evtezo.tzx.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.ItemClickListener;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.widget.imageview.CircleImageView;

public class MessageItemViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener {

    private CircleImageView mItemHeadPath;
    private TextView mItemFrom;
    private TextView mItemCreateTime;
    private TextView mItemContent;
    private TextView mItemBase;
    private Button mItemAgree;

    private ItemClickListener mItemClick;
    private ItemLongClickListener mItemLongClick;

    public MessageItemViewHolder(View itemView,CircleImageView mItemHeadPath
            ,TextView mItemFrom,TextView mItemCreateTime
            ,TextView mItemContent,TextView mItemBase
            ,Button mItemAgree) {
        super(itemView);
        this.mItemHeadPath = mItemHeadPath;
        this.mItemFrom = mItemFrom;
        this.mItemCreateTime = mItemCreateTime;
        this.mItemContent = mItemContent;
        this.mItemBase = mItemBase;
        this.mItemAgree = mItemAgree;

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public static MessageItemViewHolder newInstance(View view) {
        CircleImageView mItemHeadPath = (CircleImageView) view.findViewById(R.id.item_head_path);
        TextView mItemFrom = (TextView) view.findViewById(R.id.item_from);
        TextView mItemCreateTime = (TextView) view.findViewById(R.id.item_create_time);
        TextView mItemContent = (TextView) view.findViewById(R.id.item_content);
        TextView mItemBase = (TextView) view.findViewById(R.id.item_base);
        Button mItemAgree = (Button) view.findViewById(R.id.item_agree);
        return new MessageItemViewHolder(view, mItemHeadPath, mItemFrom, mItemCreateTime, mItemContent, mItemBase,mItemAgree);
    }

    /**
     * Maps the flag to visibility: 2 shows the base text only, -2 and 1 show only the agree
     * button, 0 hides both. Any other value changes neither view, so a reused row keeps the state
     * of its last bind.
     */
    public void setType(int flag) {
        if(flag == 2) {
            mItemBase.setVisibility(View.VISIBLE);
            mItemAgree.setVisibility(View.GONE);
        } else if(flag == -2 || flag == 1) {
            mItemBase.setVisibility(View.GONE);
            mItemAgree.setVisibility(View.VISIBLE);
        } else if(flag == 0) {
            mItemBase.setVisibility(View.GONE);
            mItemAgree.setVisibility(View.GONE);
        }
    }

    public void setmItemHeadPath(Context context,String path) {
        mItemHeadPath.loadImage((Controller) context, path, R.drawable.library_no_image);
    }

    public void setmItemFrom(String from) {
        mItemFrom.setText(from);
    }

    public void setmItemCreateTime(String create_time) {
        mItemCreateTime.setText(create_time);
    }

    public void setmItemBase(String base) {
        mItemBase.setText(base);
    }

    public void setmItemContent(String content) {
        mItemContent.setText(content);
    }

    /**
     * Disabled buttons get black text on a transparent background; enabled ones get white text on
     * the vw_bar colour and the given click listener. The listener is set only in the enabled
     * branch, so a disabled button keeps any listener from an earlier bind, but a disabled view
     * does not fire clicks.
     */
    public void setmItemAgree(boolean clickable,View.OnClickListener l) {
        mItemAgree.setEnabled(clickable);
        if(!clickable) {
            mItemAgree.setTextColor(Color.BLACK);
            mItemAgree.setBackgroundColor(Color.TRANSPARENT);
            mItemAgree.setText("已同意");
        } else {
            mItemAgree.setTextColor(Color.WHITE);
            mItemAgree.setBackgroundResource(R.color.vw_bar);
            mItemAgree.setText("同意");
            mItemAgree.setOnClickListener(l);
        }
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        this.mItemClick = listener;
    }

    public void setItemOnLongClickListener(ItemLongClickListener listener) {
        this.mItemLongClick = listener;
    }

    @Override
    public void onClick(View v) {
        if (mItemClick != null) {
            mItemClick.onItemClick(v,getPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mItemLongClick != null) {
            mItemLongClick.onItemLongClick(v,getPosition());
        }
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // normal click for it, even when no listener is set.
        return true;
    }

    public interface ItemLongClickListener {
        public void onItemLongClick(View view,int position);
    }
}
