/*
 * Shows one comment with its replies and posts new replies to it. The comment comes from a signal,
 * either as a ready object or as an id that is fetched from the server. handleSignal keeps the
 * signal in a static field that init later reads. fillData fills the header, voice player, images
 * and reply rows. Tapping a reply row retargets pid before sending. After a successful send,
 * addComment resets pid and fid to the main comment and reloads it through getContent.
 */
package com.evtezo.tzx.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.evtezo.tzx.widget.InputView;
import com.evtezo.tzx.widget.image.ImagesView;
import com.evtezo.tzx.widget.voice.VoicePlayer;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

@C(Layout = R.layout.c_comment)
public class CommentController extends BaseController {


    public static final String TAG = "CommentController";

    private CircleImageView TT_head_path;
    private TextView TT_from;
    private TextView TT_create_time;
    private TextView TT_content;
    private RelativeLayout TT_content_container;
    private LinearLayout TT_container;
    private InputView TT_input;
    private ImagesView TT_images;

    private Comment comment;


    /**
     * Static, so every instance shares it. It keeps the last signal passed to handleSignal until
     * another one replaces it, and init reads whatever is stored here.
     */
    private static Signal signal = null;

    /**
     * Replaced by signal.action when a signal exists. It is sent as topic_table and chooses which
     * controller the menu opens.
     */
    private String type = "gonggao";
    private int schoolId = 0;
    private int commentId;
    private int topic_id = 0;
    /**
     * pid is the comment being replied to and fid the main comment. fillData sets both to the main
     * comment id, and a reply row click changes pid only.
     */
    private int pid = 0;
    private int fid = 0;
    /**
     * Filled from the InputView send callback just before addComment reads them.
     */
    private int audio_id = 0;
    private int audio_time = 0;
    private String content = "";
    @Override
    @S(name = "CommentController")
    public boolean handleSignal(Signal signal) {
        CommentController.signal = signal;
        return true;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, " ");
        // A passed Comment object is shown right away, with no request.
        if (signal != null) {
            type = signal.action;
            if (signal.objectValue != null) {
                comment = (Comment) signal.objectValue;
                commentId = comment.getId();
                fillData();
            }

        }
        // Fallback when no object came: intValue is the comment id and intValue2 the school. An
        // intValue of 0 means nothing is loaded.
        if (comment == null && signal != null && signal.intValue != 0) {
            commentId = signal.intValue;
            schoolId = signal.intValue2;
            getContent();
        }

        TT_input.setPicContainerGone();
        TT_input.setOnSendListener(new InputView.OnSendListener() {
            @Override
            public void onSend(String c,int id,int time) {
                audio_id = id;
                audio_time = time;
                content = c;
                // The fields are assigned before this check, so a rejected text still overwrites
                // content. Length counts UTF-16 chars: 101 shows the toast and sends nothing, 100
                // is sent.
                if(c.length()>100){
                    ToastUtil.toast(CommentController.this, "评论内容不可以超过100字符", Gravity.CENTER);
                }else{
                    addComment();
                }

            }
        });

    }

    /**
     * Setting pid and fid to the same id makes a send with no row tapped a direct reply to this
     * comment. Every reload resets the target this way.
     */
    private void fillData() {
        topic_id = comment.getTopic_id();
        pid = comment.getId();
        fid = comment.getId();
        schoolId = comment.getSchool_id();
        if (comment.getUser_head() != null) {
            TT_head_path.loadImage(this, comment.getUser_head(), R.drawable.library_no_image);
        }

        TT_from.setText(comment.getUser_name());
        TT_create_time.setText(comment.getCreate_time());
        TT_content.setText(FaceConversionUtil.getInstace().getExpressionString(this, comment.getContent()));

        // Audio is shown only when the URL contains ".amr". The container's existing children are
        // cleared so the player takes their place.
        if(comment.getAudio() != null && comment.getAudio().contains(".amr")){
            TT_content_container.removeAllViews();
            VoicePlayer voicePlayer = new VoicePlayer(this);
            voicePlayer.setVisibility(View.VISIBLE);
            voicePlayer.show(comment.getAudio(),comment.getAudio_time());
            TT_content_container.addView(voicePlayer);
        }

        // pic_id is a comma-separated list of URIs. For example "a.jpg,b.jpg" becomes two
        // MediaItems of kind 1.
        if (comment.getPic_id() != null && !comment.getPic_id().equals("")) {
            String[] pictureList = comment.getPic_id().split(",");
            List<MediaItem> resultList = new ArrayList<MediaItem>();
            for (String pic : pictureList) {
                resultList.add(new MediaItem(1, Uri.parse(pic)));
            }
            TT_images.show(resultList);
        }



        // The reply area is hidden entirely when there are no replies.
        if (comment.getData() != null && comment.getData().size() > 0) {
            TT_container.setVisibility(View.VISIBLE);
            fillComment();
        } else {
            TT_container.setVisibility(View.GONE);
        }

    }


    /**
     * Rebuilds one row per reply. The text is coloured by offsets: the author name is blue from 0
     * to unE, and the replied-to name is blue from pnS to pnE. The trailing time is grey from cS
     * to the end, and the content itself keeps the default colour.
     */
    private void fillComment() {
        TT_container.removeAllViews();
        for (int i = 0; i < comment.getData().size(); i++) {
            final Comment c = comment.getData().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.v_comment_comment, null);
            TextView title = (TextView) view.findViewById(R.id.item_title);
            TextView time = (TextView) view.findViewById(R.id.item_time);
            RelativeLayout voice = (RelativeLayout) view.findViewById(R.id.item_voice);

            voice.removeAllViews();

            String text;

            // Span offsets: user name, replied-to name and content text
            int unS = 0;
            // Calls length() on the name, so every reply needs a non-null user name.
            int unE = c.getUser_name().length();
            int pnS = 0;
            int pnE = 0;
            int cS = 0;

            // A reply with no text is treated as a voice reply. Its time goes into the separate
            // grey time view, and cS stays 0, so no grey span is added.
            if(c.getContent()==null||TextUtils.isEmpty(c.getContent())){

                VoicePlayer voicePlayer = new VoicePlayer(this);
                voicePlayer.show(c.getAudio(), c.getAudio_time());
                voice.addView(voicePlayer);
                // A reply whose pid is the main comment shows only "name：". Any other reply shows
                // "name 回复target：".
                if(c.getPid() == comment.getId()){
                    text = c.getUser_name() + "：";
                }else{
                    // The three chars " 回复" sit between the names. With user "Li" (unE=2), the
                    // target name starts at index 5.
                    pnS = unE + 3;
                    pnE = pnS + c.getPid_name().length();
                    text = c.getUser_name() + " 回复" + c.getPid_name() + "："   ;
                }

                time.setText(Html.fromHtml("<font color='#555555'>&nbsp;" + c.getCreate_time() + "</font>"));
            }else {
                voice.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                if (c.getPid() == comment.getId()) {
                    // cS is the index just after the content, where the "   time" suffix begins.
                    // For "Li：hi   12:00", unE=2 gives cS=2+2+1=5, the first space.
                    cS = c.getContent().length() + unE + 1;
                    text = c.getUser_name() + "：" + c.getContent() + "   " + c.getCreate_time();
                } else {
                    pnS = unE + 3;
                    pnE = pnS + c.getPid_name().length();
                    // Continuing the example with target "Wang": pnS=5 and pnE=9. "：" is at 9 and
                    // the content starts at 10, so content "hi" gives cS=2+9+1=12.
                    cS = c.getContent().length() + pnE + 1;
                    text = c.getUser_name() + " 回复" + c.getPid_name() + "："
                            + c.getContent() + "   " + c.getCreate_time();
                }

            }

            SpannableString styledText = new SpannableString(text);
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#1976d1")), unS, unE, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // pnS stays 0 unless a replied-to name was placed, so this span is added only in that
            // case.
            if (pnS != 0 && pnE > pnS)
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#1976d1")), pnS, pnE, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (cS != 0)
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#555555")), cS, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Emoticon codes are converted after the colour spans are set on the plain text.
            title.setText(FaceConversionUtil.getInstace().getExpressionString(this, styledText));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next send replies to this row, and fid stays the main comment. startSend
                    // receives the row author's name.
                    pid = c.getId();
                    fid = comment.getId();
                    TT_input.startSend(c.getUser_name());
                }
            });
            TT_container.addView(view);
        }

    }

    /**
     * Loads the comment by commentId and schoolId. On success it replaces comment and re-renders
     * through fillData, which also resets pid and fid.
     */
    private void getContent() {

        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<Comment>() {
            @Override
            public void onSucceed(Comment data) {

                comment = data;
                fillData();
            }

            @Override
            public void onFailed(String msg, int code) {
                ToastUtil.toast(CommentController.this, msg, Gravity.CENTER);
            }
        }, Comment.class, false, Api.API_URL + Api.GET_COMMENT,
                "id", "" + commentId,"school_id",""+schoolId);
    }


    /**
     * Sends the reply using the current type, topic_id, schoolId, pid and fid, plus the logged-in
     * user's uid. An audio_id of 0 is sent as "0".
     */
    private void addComment() {
        ParameterMap parameterMap = new ParameterMap();
        parameterMap.put("topic_table", type);
        parameterMap.put("topic_id", "" + topic_id);
        parameterMap.put("school_id", "" + schoolId);
        parameterMap.put("uid", "" + AppContext.getInstance().getCurrentUser().getUid());
        parameterMap.put("pid", "" + pid);
        parameterMap.put("fid", "" + fid);
        parameterMap.put("content", content);
        parameterMap.put("audio", "" + audio_id);
        parameterMap.put("audio_time", "" + audio_time);
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse() {
            @Override
            public void onSucceed(Object data) {
                hideWaitDialog();
                // comment can still be null here if the first fetch failed. In that case the
                // targets are left as they were.
                if (comment != null) {
                    pid = comment.getId();
                    fid = comment.getId();
                }
                // Reloading the whole comment is how the new reply appears in the list.
                getContent();
                ToastUtil.toast(CommentController.this, "发送成功", Gravity.CENTER);
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                ToastUtil.toast(CommentController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, Api.API_URL + Api.ADD_COMMENT, parameterMap);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_get_notice:
                // "quan" topics open CircleController, and every other type opens
                // NoticeController. Each gets topic_id, schoolId and type, and the signal is sent
                // before the push.
                if(type.equals("quan")){
                    SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController")
                            .setIntValue(topic_id).setIntValue2(schoolId).setAction(type).Build());
                    pushController(CircleController.class);
                }else {
                    SignalManager.sendSignal(new Signal.Bulider().setTarget("NoticeController")
                            .setIntValue(topic_id).setIntValue2(schoolId).setAction(type).Build());
                    pushController(NoticeController.class);
                }
                break;
        }
        // The superclass result is returned even after the item was handled here.
        return super.onOptionsItemSelected(item);
    }
}
