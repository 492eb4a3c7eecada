/*
 * Feeds a RecyclerView with comments that come after any number of fixed header views. View types
 * encode position: headers get negative types counting up from HEADER_VIEW_TYPE, and comments get
 * their data index, so onCreateViewHolder can pick the header view back out of mHeaders. Binding
 * fills a CommentItemViewHolder with the author, time, an optional voice clip and images.
 * SetCommentItem then builds the nested reply rows, showing at most five plus an expand toggle
 * when there are more. Reply taps go to the registered OnCommentSelectedItemListener, while
 * tapping the comment itself sends a Signal carrying it and opens CommentController.
 */
package com.evtezo.tzx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.holder.CommentItemViewHolder;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.ui.CommentController;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.evtezo.tzx.widget.voice.VoicePlayer;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.controller.AController;
import com.tp.evtezo.widget.recycler.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Header n gets HEADER_VIEW_TYPE + n, which stays negative for fewer than 1000 headers, so it
     * cannot clash with the non-negative data-index types.
     */
    private static final int HEADER_VIEW_TYPE = -1000;
    private final List<View> mHeaders = new ArrayList<>();
    private Context context;
    private OnCommentSelectedItemListener onCommentSelectedItemListener;

    /**
     * Sent as the Signal action when a comment row is tapped.
     */
    private String type;

    public interface OnCommentSelectedItemListener {
        /**
         * id is the tapped comment or reply, pid is the top-level comment it belongs to, and
         * position is that comment's index in the data list.
         */
        void getSelectedItem(int id, int pid, String commentName, int position);
    }

    public CommentAdapter(Context context, String type) {
        super(context, R.layout.i_comment, Comment.class);
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (isHeader(viewType)) {
            // Reverses getItemViewType: with two headers, type -999 gives |(-999) - (-1000)| = 1,
            // the second header.
            int whichHeader = Math.abs(viewType - HEADER_VIEW_TYPE);
            View headerView = mHeaders.get(whichHeader);
            // Headers are shown as they are, so a plain anonymous holder around the stored view is
            // enough.
            holder = new RecyclerView.ViewHolder(headerView) {
            };
        } else {
            Context c = parent.getContext();
            View v = LayoutInflater.from(c).inflate(R.layout.i_comment, parent, false);
            holder = CommentItemViewHolder.newInstance(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only positions past the headers are bound here; index turns the adapter position into a
        // data-list index, so position 3 with two headers is comment 1.
        super.onBindViewHolder(holder, position);
        if (position >= mHeaders.size() && position < mHeaders.size() + getItemCount()) {
            final int index = position - mHeaders.size();
            CommentItemViewHolder commentItemViewHolder = (CommentItemViewHolder) holder;
            final Comment comment = (Comment) dataList.get(index);
            commentItemViewHolder.setmItemHeadPath(context, comment.getUser_head());
            commentItemViewHolder.setmItemFrom(comment.getUser_name());
            commentItemViewHolder.setmItemCreateTime(comment.getCreate_time());
            // A voice clip is shown only when it has a non-zero duration and its path contains
            // ".amr".
            if (comment.getAudio_time() != 0 && comment.getAudio().contains(".amr")) {
                commentItemViewHolder.setmItemVoice(context, comment.getAudio(), comment.getAudio_time());
            } else {
                commentItemViewHolder.setmItemVoiceNull();
            }
            if (comment.getPic_id() != null && !comment.getPic_id().equals("")) {
                commentItemViewHolder.setmItemImages(comment.getPic_id());
            } else {
                commentItemViewHolder.setmItemImagesNull();
            }
            commentItemViewHolder.setmItemContent(context, comment.getContent());
            // The holder calls this back to fill the reply container, first with at most five
            // replies.
            commentItemViewHolder.setmItemContainer(new CommentItemViewHolder.FillItemContainer() {
                @Override
                public void fillItemContainer(LinearLayout container) {
                    SetCommentItem(context, comment, container, 5, index);
                }
            });
            // The toggle is offered only for more than five replies. Each press switches between
            // all replies and the first five, judged by how many rows the container holds now.
            if (comment.getData() != null && comment.getData().size() > 5) {
                commentItemViewHolder.setmItemShow(true, new CommentItemViewHolder.ShowItemContainer() {
                    @Override
                    public void showItemContainer(TextView showBtn, LinearLayout container) {
                        if (container.getChildCount() == comment.getData().size()) {
                            showBtn.setText("查看更多");
                            SetCommentItem(context, comment, container, 5, index);
                        } else {
                            showBtn.setText("收起回复");
                            SetCommentItem(context, comment, container, comment.getData().size(), index);
                        }
                    }
                });
            } else {
                commentItemViewHolder.setmItemShow(false, null);
            }
            commentItemViewHolder.setmReplyClick(new CommentItemViewHolder.ReplyClickListener() {
                @Override
                public void onReplyClick(View v, int position) {
                    // Replying to the top-level comment passes its own id as both id and pid.
                    onCommentSelectedItemListener.getSelectedItem(comment.getId(), comment.getId(), comment.getUser_name(), index);
                }
            });
            commentItemViewHolder.setItemOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The comment goes to CommentController as a Signal before that controller is
                    // pushed; context must be an AController, since it is cast for the push.
                    SignalManager.sendSignal(new Signal.Bulider()
                            .setTarget("CommentController")
                            .setObjectValue(comment)
                            .setAction(type)
                            .Build());
                    ((AController) context).pushController(CommentController.class);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + dataList.size();
    }

    /**
     * Rebuilds the container with up to maxReplies replies, and hides it when there are none. Span offsets
     * are computed from string lengths, so the text built below and the offsets must change
     * together.
     */
    private void SetCommentItem(Context context, final Comment comment, LinearLayout container, int maxReplies, final int pos) {
        if (comment.getData() != null && comment.getData().size() > 0) {
            container.setVisibility(View.VISIBLE);
            // Cleared before filling, so repeated calls from the toggle replace the rows rather
            // than add to them.
            container.removeAllViews();
            // Stops at whichever is smaller, the reply count or maxReplies.
            for (int j = 0; j < comment.getData().size() && j < maxReplies; j++) {
                final Comment c = comment.getData().get(j);
                View view = LayoutInflater.from(context).inflate(R.layout.v_comment_comment, null);
                TextView title = (TextView) view.findViewById(R.id.item_title);
                TextView time = (TextView) view.findViewById(R.id.item_time);

                RelativeLayout voice = (RelativeLayout) view.findViewById(R.id.item_voice);
                voice.removeAllViews();

                // cS and pnS stay zero when their span is not wanted; the author-name span from 0
                // to unE is always applied.
                int cS = 0;
                int pnS = 0;
                int pnE = 0;

                int unS = 0;
                int unE = c.getUser_name().length();
                String text;
                // A reply with no text is a voice reply: its time goes into the separate time
                // view, and the title carries only the names.
                if (c.getContent() == null || TextUtils.isEmpty(c.getContent())) {
                    VoicePlayer voicePlayer = new VoicePlayer(context);
                    voicePlayer.show(c.getAudio(), c.getAudio_time());
                    voice.addView(voicePlayer);
                    // The player is added and then removed again when the clip has no duration or
                    // no ".amr" in its path, which leaves the voice area empty.
                    if (c.getAudio_time() == 0 || !c.getAudio().contains(".amr")) {
                        voice.removeAllViews();
                    }
                    // A reply whose pid equals the top-level comment's id answers that comment
                    // directly and names no target.
                    if (c.getPid() == comment.getId()) {
                        text = c.getUser_name() + "："
                                + (c.getContent() == null ? "" : c.getContent());
                    } else {
                        // " 回复" is three characters long, so the target name starts at unE + 3;
                        // for author "Ann" and target "Bob", pnS = 6 and pnE = 9.
                        pnS = unE + 3;
                        pnE = pnS + c.getPid_name().length();
                        text = c.getUser_name() + " 回复" + c.getPid_name() + "："
                                ;
                    }
                    time.setText(Html.fromHtml("<font color='#555555'>&nbsp;" + c.getCreate_time() + "</font>"));
                } else {
                    voice.setVisibility(View.GONE);
                    time.setVisibility(View.GONE);

                    if (c.getPid() == comment.getId()) {
                        // cS falls just after the content, on the three spaces before the time;
                        // for "Ann：hi   time", cS = 2 + 3 + 1 = 6, so the grey span covers the
                        // spaces and the time.
                        cS = c.getContent().length() + unE + 1;
                        text = c.getUser_name() + "："
                                + c.getContent()
                                + "   "
                                + c.getCreate_time();
                    } else {
                        pnS = unE + 3;
                        pnE = pnS + c.getPid_name().length();
                        // Same rule after the target name: in "Ann 回复Bob：hi   time", cS = 2 + 9 +
                        // 1 = 12, which is where the spaces start.
                        cS = c.getContent().length() + pnE + 1;
                        text = c.getUser_name() + " 回复" + c.getPid_name() + "："
                                + c.getContent()
                                + "   "
                                + c.getCreate_time();
                    }


                }
                SpannableString styledText = new SpannableString(text);
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#1976d1")),
                        unS, unE,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Skipped for direct replies, where pnS is left at zero.
                if (pnS != 0 && pnE > pnS) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#1976d1")),
                            pnS, pnE,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Voice replies leave cS at zero, so their title gets no grey span.
                if (cS != 0) {
                    styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#555555")),
                            cS, text.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Expressions are converted on the styled text, after every span has been set.
                title.setText(FaceConversionUtil.getInstace().getExpressionString(context, styledText));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a reply row passes that reply's id and author, with the
                        // top-level comment's id as pid.
                        onCommentSelectedItemListener.getSelectedItem(c.getId(), comment.getId(), c.getUser_name(), pos);
                    }
                });
                container.addView(view);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before any reply is tapped, since the click handlers call it directly.
     */
    public void setOnCommentSelectedItemListener(OnCommentSelectedItemListener onCommentSelectedItemListener) {
        this.onCommentSelectedItemListener = onCommentSelectedItemListener;
    }

    /**
     * Headers are shown in the order they are added, ahead of all comments; each one added moves
     * every comment position down by one.
     */
    public void addHeader(@NonNull View headerView) {
        if (null == headerView) {
            throw new IllegalArgumentException("You can't have a null header!");
        }
        mHeaders.add(headerView);
    }

    /**
     * Matches the types getItemViewType gives headers: from HEADER_VIEW_TYPE up to
     * HEADER_VIEW_TYPE plus the header count, minus one.
     */
    private boolean isHeader(int viewType) {
        return viewType >= HEADER_VIEW_TYPE && viewType < mHeaders.size() + HEADER_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // With two headers and three comments, positions 0 and 1 map to -1000 and -999, and
        // positions 2 to 4 map to data indexes 0 to 2.
        return
                position < mHeaders.size()
                        ? position + HEADER_VIEW_TYPE
                        : position < (mHeaders.size() + dataList.size())
                        ? position - mHeaders.size()
                        : position - mHeaders.size() - dataList.size();
    }
}
