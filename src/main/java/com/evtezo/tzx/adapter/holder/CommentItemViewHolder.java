/*
 * Holds the views of one comment row in a RecyclerView list and lets the adapter fill them one
 * field at a time. newInstance looks up every child view by id and hands them to the constructor,
 * which makes this holder the click listener for the reply view and the whole row. The setters
 * show or hide the picture strip, the voice player and the show-more link, so a reused holder
 * keeps whatever the previous bind left unless the adapter calls the matching setter again.
 * onClick routes each tap by view id to one of three optional callbacks that the adapter
 * registers.
 */
package com.evtezo.tzx.adapter.holder;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.ItemClickListener;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.evtezo.tzx.widget.image.ImagesView;
import com.evtezo.tzx.widget.voice.VoicePlayer;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

public class CommentItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CircleImageView mItemHeadPath;
    private TextView mItemFrom;
    private TextView mItemCreateTime;
    private TextView mItemReply;
    private TextView mItemContent;
    private ImagesView mItemImages;
    private LinearLayout mItemContainer;
    private TextView mItemShow;
    private RelativeLayout mItemContentContainer;

    private ItemClickListener mItemClick;
    private ReplyClickListener mReplyClick;



    /**
     * Only the reply view and the row itself get this holder as click listener here; the show-more
     * view is wired later, in setmItemShow, and only when it is shown.
     */
    public CommentItemViewHolder(View itemView, CircleImageView mItemHeadPath
            , TextView mItemFrom, TextView mItemCreateTime
            , TextView mItemReply, TextView mItemContent
            , ImagesView mItemImages, LinearLayout mItemContainer
            , TextView mItemShow, RelativeLayout mItemContentContainer) {
        super(itemView);
        this.mItemHeadPath = mItemHeadPath;
        this.mItemFrom = mItemFrom;
        this.mItemCreateTime = mItemCreateTime;
        this.mItemReply = mItemReply;
        this.mItemContent = mItemContent;
        this.mItemImages = mItemImages;
        this.mItemContainer = mItemContainer;
        this.mItemShow = mItemShow;
        this.mItemContentContainer = mItemContentContainer;

        mItemReply.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * The layout must contain every id looked up here; a missing item_reply gives null, and the
     * constructor's setOnClickListener call on it then throws a NullPointerException.
     */
    public static CommentItemViewHolder newInstance(View view) {
        CircleImageView mItemHeadPath = (CircleImageView) view.findViewById(R.id.item_head_path);
        TextView mItemFrom = (TextView) view.findViewById(R.id.item_from);
        TextView mItemCreateTime = (TextView) view.findViewById(R.id.item_create_time);
        TextView mItemReply = (TextView) view.findViewById(R.id.item_reply);
        TextView mItemContent = (TextView) view.findViewById(R.id.item_content);
        ImagesView mItemImages = (ImagesView) view.findViewById(R.id.item_images);
        LinearLayout mItemContainer = (LinearLayout) view.findViewById(R.id.item_container);
        TextView mItemShow = (TextView) view.findViewById(R.id.item_show);
        RelativeLayout mItemContentContainer = (RelativeLayout) view.findViewById(R.id.item_content_container) ;
        return new CommentItemViewHolder(view, mItemHeadPath, mItemFrom, mItemCreateTime, mItemReply, mItemContent, mItemImages, mItemContainer, mItemShow, mItemContentContainer);
    }

    public void setmItemHeadPath(Context context, String path) {
        // The context is cast to Controller, so it must be a Controller instance or a
        // ClassCastException is thrown.
        mItemHeadPath.loadImage((Controller) context, path, R.drawable.library_no_image);
    }

    public void setmItemFrom(String from) {
        mItemFrom.setText(from);
    }

    public void setmItemCreateTime(String create_time) {
        mItemCreateTime.setText(create_time);
    }

    public void setmItemContent(Context context, String content) {
        mItemContent.setText(FaceConversionUtil.getInstace().
                getExpressionString(context, content));
    }

    public void setmItemContainer(FillItemContainer fillItemContainer) {
        // The holder does not clear the container itself; the callback decides what it holds on
        // each bind.
        fillItemContainer.fillItemContainer(mItemContainer);
    }

    /**
     * Splits a comma-separated list into one MediaItem per entry, each built with 1 as its first
     * argument; for example "a.jpg,b.jpg" gives two items. String.split drops trailing empty
     * pieces, so "a.jpg," still gives one item, an empty string gives one item with an empty Uri,
     * and null throws.
     */
    public void setmItemImages(String pictures) {
        // Made visible on every call because setmItemImagesNull hides it, and the same holder is
        // reused for rows with and without pictures.
        this.mItemImages.setVisibility(View.VISIBLE);
        String[] pictureList = pictures.split(",");
        List<MediaItem> resultList = new ArrayList<MediaItem>();
        for(String pic : pictureList) {
            resultList.add(new MediaItem(1, Uri.parse(pic)));
        }
        this.mItemImages.show(resultList);
    }

    public void setmItemImagesNull() {
        mItemImages.setVisibility(View.GONE);
    }

    ShowItemContainer showItemContainer;
    /**
     * When hidden, the callback from an earlier bind stays in showItemContainer, but the link
     * cannot be tapped while it is GONE.
     */
    public void setmItemShow(boolean isShow,ShowItemContainer showItemContainer) {
        if(isShow) {
            mItemShow.setVisibility(View.VISIBLE);
            mItemShow.setText("查看更多");
            mItemShow.setOnClickListener(this);
            this.showItemContainer = showItemContainer;
        } else {
            mItemShow.setVisibility(View.GONE);
        }
    }

    public void setmItemVoice(Context context,String url,int time) {
        // Clears the previous player first; otherwise a reused holder would stack one more
        // VoicePlayer on each bind.
        mItemContentContainer.removeAllViews();
        VoicePlayer voicePlayer = new VoicePlayer(context);
        voicePlayer.setVisibility(View.VISIBLE);
        voicePlayer.show(url, time);
        mItemContentContainer.addView(voicePlayer);
    }

    public void setmItemVoiceNull() {
        mItemContentContainer.removeAllViews();
    }

    public void setItemOnClickListener(ItemClickListener listenner) {
        this.mItemClick = listenner;
    }

    public void setmReplyClick(ReplyClickListener replyClickListener) {
        this.mReplyClick = replyClickListener;
    }

    @Override
    public void onClick(View v) {

        // The view id decides the route: item_reply and item_show go to their own callbacks, and
        // every other id, which from the listeners set here is the row itself, counts as an item
        // click with the position from getPosition.
        switch (v.getId()) {
            case R.id.item_reply:
                if (mReplyClick != null) {
                    mReplyClick.onReplyClick(v,getPosition());
                }
                break;
            case R.id.item_show:
                if (showItemContainer != null) {
                    // The cast holds because the view with id item_show is the TextView found in
                    // newInstance.
                    showItemContainer.showItemContainer((TextView) v,mItemContainer);
                }
                break;
            default:
                if (mItemClick != null) {
                    mItemClick.onItemClick(v,getPosition());
                }
                break;
        }

    }


    /**
     * Callbacks the adapter supplies: reply taps with the row position, filling of the nested
     * container, and the show-more tap together with that container.
     */
    public interface ReplyClickListener {
        public void onReplyClick(View v, int postion);
    }
    public interface FillItemContainer {
        public void fillItemContainer(LinearLayout mItemContainer);
    }
    public interface ShowItemContainer {
        public void showItemContainer(TextView v, LinearLayout container);
    }
}
