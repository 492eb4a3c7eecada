/*
 * Supplies the cells of one face-panel page. Each position maps to the ChatEmoji at that index of
 * the list given at construction. getView reuses or inflates an i_face cell and shows that emoji's
 * drawable, or clears it when the id is 0.
 */
package com.evtezo.tzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.ChatEmoji;

import java.util.List;

/**
 * One page of the face panel: a key per ChatEmoji showing its picture (none for an empty key).
 */
public class FaceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChatEmoji> emojis;

    public FaceAdapter(Context context, List<ChatEmoji> emojis) {
        this.mContext = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.i_face, parent, false);
        }
        ImageView faceImage = (ImageView) convertView.findViewById(R.id.face_image);
        ChatEmoji emoji = emojis.get(position);
        // Id 0 is a filler key. The drawable must be cleared because a recycled cell may still
        // show the picture of the key it last held.
        if (emoji.getId() == 0) {
            faceImage.setImageDrawable(null);
        } else {
            faceImage.setImageResource(emoji.getId());
        }
        return convertView;
    }
}
