/*
 * Shows a list of tags as rows, each with an icon resource and a name, and gives selected tags a
 * light gray background.
 */
package com.evtezo.tzx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Tag;
import com.tp.evtezo.widget.imageview.CircleImageView;

import java.util.List;

public class TagAdapter extends BaseAdapter{
    private Context mContext;
    private List<Tag> tagList;

    public TagAdapter(Context context, List<Tag> tagList) {
        this.mContext = context;
        // The list is kept by reference, so changes the caller makes to it, such as selection
        // flags, appear when the rows are next drawn; it must not be null, as getCount reads its
        // size.
        this.tagList = tagList;

    }

    @Override
    public int getCount() {
        return tagList.size();
    }

    @Override
    public Object getItem(int i) {
        return tagList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        Tag tag = tagList.get(i);
        // Each call inflates a new row without reusing convertView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.i_tag,null);

        LinearLayout circleContainer = (LinearLayout) itemView.findViewById(R.id.tag_item_container);
        if (tag.isSelected()){
            circleContainer.setBackgroundColor(Color.LTGRAY);
        }else{
            circleContainer.setBackgroundColor(Color.WHITE);
        }

        CircleImageView tagIcon = (CircleImageView) itemView.findViewById(R.id.tag_item_tag);
        TextView textView = (TextView) itemView.findViewById(R.id.tag_item_tv);

        tagIcon.setImageResource(tag.getRes());
        textView.setText(tag.getName());
        return itemView;
    }
}
