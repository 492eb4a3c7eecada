package com.evtezo.tzx.widget.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.signal.Signal;

import java.io.File;

@C(Layout = R.layout.c_video)
public class VideoController extends BaseController {
    public static final String TAG = "VideoController";

    private FullScreenVideoView TT_video;

    private MediaController mController;

    @Override
    @S(name = "VideoController")
    public boolean handleSignal(Signal signal) {
        // Adds no handling of its own; playback input comes only from the intent extra.
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "");

        // The extra must be present, because the contains check below dereferences it.
        String path = getIntent().getStringExtra("path");

        mController = new MediaController(this);
        TT_video.setMediaController(mController);
        mController.setMediaPlayer(TT_video);

        TT_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                popController();
            }
        });

        if (path.contains("http://")) {
            TT_video.setVideoURI(Uri.parse(path));
            TT_video.start();
        } else {
            File file = new File(path);
            // If the local file is missing nothing is started, and the screen stays open with an
            // idle player.
            if (file.exists()) {
                TT_video.setVideoPath(file.getAbsolutePath());
                TT_video.start();
            }
        }
    }
}
