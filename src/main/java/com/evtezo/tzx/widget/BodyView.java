/*
 * A compound view that fills itself from the v_body layout and shows one Notice in one of two
 * modes. A notice whose from value is 1 hides the text fields and renders its decoded HTML in the
 * WebView, with a base URL and JavaScript turned on. Any other notice fills the title, sender,
 * time and plain-text content, then shows images, audio and video only when their fields match the
 * checks below. init runs from both constructors, so child lookups are ready before setData.
 * onDestory passes teardown only to the voice player.
 */
package com.evtezo.tzx.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Notice;
import com.evtezo.tzx.widget.image.ImagesView;
import com.evtezo.tzx.widget.video.VideoPlayer;
import com.evtezo.tzx.widget.voice.VoicePlayer;
import com.tp.evtezo.util.Toolkit;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

public class BodyView extends LinearLayout {
    /**
     * Kept so webViewSetting can build the JavaScript interface with the original context.
     */
    private Context mContext;
    private TextView titleTv, fromTv, timeTv, contentTv;
    private VoicePlayer playerView;
    private WebView contentWeb;
    private ImagesView imagesView;
    private VideoPlayer videoView;

    public BodyView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches v_body's children directly inside this
        // LinearLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.v_body, this);

        titleTv = (TextView) findViewById(R.id.xxt_title);
        fromTv = (TextView) findViewById(R.id.xxt_from);
        timeTv = (TextView) findViewById(R.id.xxt_create_time);
        contentTv = (TextView) findViewById(R.id.xxt_content);
        contentWeb = (WebView) findViewById(R.id.xxt_content_web);
        playerView = (VoicePlayer) findViewById(R.id.xxt_player);
        imagesView = (ImagesView) findViewById(R.id.xxt_images);
        videoView=(VideoPlayer)findViewById(R.id.xxt_video);
    }

    public void setData(Notice notice) {
        // notices of source 1 carry HTML content and are shown in the web view
        if (notice.getFrom() == 1) {
            // Only the header text fields and the voice player are hidden in this branch; the
            // images and video views keep whatever visibility the layout gives them.
            titleTv.setVisibility(View.GONE);
            fromTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
            // Settings are applied before the load, so JavaScript and the interface are active
            // when the page runs.
            webViewSetting();
            String head = "<base href=\"http://www.campus-app.example\"></base>";
            contentWeb.loadDataWithBaseURL("http://www.campus-app.example", head + Toolkit.htmlspecialchars_decode(notice.getContent()), "text/html", "utf-8", null);
            playerView.setVisibility(View.GONE);
        } else {

            titleTv.setText(notice.getTitle());
            fromTv.setText("来自 " + notice.getNickname());
            timeTv.setText(notice.getCreate_time());
            contentTv.setText(notice.getContent());
            contentWeb.setVisibility(View.GONE);

            // Pictures arrive as one comma-separated string, so "a.jpg,b.jpg" becomes two
            // MediaItems of type 1; a null or empty string skips the images view entirely.
            if(notice!=null&&notice.getPictures()!=null&&!notice.getPictures().equals("")){
                List<MediaItem> resultList=new ArrayList<MediaItem>();
                String[] pictureList=notice.getPictures().split(",");
                for(String pic:pictureList){
                    resultList.add(new MediaItem(1, Uri.parse(pic)));
                }
                imagesView.show(resultList);
            }

            // The player is shown only when the audio path contains ".amr", and hidden for
            // anything else.
            if (notice != null && notice.getAudio().contains(".amr")) {
                playerView.show(notice.getAudio(), notice.getAudio_time());
            } else {
                playerView.setVisibility(View.GONE);
            }
            // Video is shown only when the id contains "file"; otherwise the video view is left as
            // the layout set it.
            if (notice != null && notice.getVideo_id().contains("file")) {
                videoView.show(notice.getVideo_id());
            }

        }
    }

    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {
        contentWeb.getSettings().setJavaScriptEnabled(true);
        contentWeb.getSettings().setDefaultTextEncodingName("utf-8");


        // The JavaScript interface is added only on API 17 or newer, under the name returned by
        // getInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            VideoJSInterface jsInterface = new VideoJSInterface(mContext);
            contentWeb.addJavascriptInterface(jsInterface, jsInterface.getInterface());//最后一个参数是js绑定的接口名
        }
    }

    /**
     * Stops only the voice player; the web view and video view are not touched here.
     */
    public void onDestory() {
        playerView.onDestory();
    }
}
