package com.evtezo.tzx.widget;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.evtezo.tzx.widget.video.VideoController;
import com.tp.evtezo.util.L;

public class VideoJSInterface {
    private Context mContext;

    public VideoJSInterface(Context context) {
        mContext = context;
    }

    /**
     * 点击视频开始播放
     */
    @JavascriptInterface
    public void startVideo(String path) {
        L.e("VideoJSInterface","path"+path);
        if (path == null || !path.startsWith("/")) {
            return;
        }
        Intent intent = new Intent(mContext, VideoController.class);
        // Called from page script. path is appended to a fixed host with no separator, so it must
        // begin with "/": any other path is refused above.
        intent.putExtra("path","http://www.video-site.example"+path);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public String getInterface() {
        return "video_js_interface";
    }
}
