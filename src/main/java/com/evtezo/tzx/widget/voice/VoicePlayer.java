/*
 * Shows a voice clip as a tappable row that plays an audio file with a four-frame speaker
 * animation. publish() sets the row up for a local clip with a delete button, while show() hides
 * those extras and fetches the clip through the thread-pool manager's file download, keeping the
 * row unclickable until the download callback posts STOP_PROGRESS. Taps go through onClick to
 * PlayVoice(), which toggles a single MediaPlayer. onDestory() stops the animation and releases
 * that player.
 */
package com.evtezo.tzx.widget.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtezo.tzx.R;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.http.OnLoadListener;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;

import java.io.File;

public class VoicePlayer extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout voiceContainer;
    private TextView voiceTag, voiceTime;
    private ImageView voiceImg, voiceDelete;

    /**
     * Set by publish() from a local path, or by the download callback after show(). While it is
     * null a tap only reaches the isPlaying check and does nothing.
     */
    private File playFile;
    private MediaPlayer media;
    /**
     * True from a successful start until the clip ends or a second tap stops it; the animation
     * runnable reposts itself only while this holds.
     */
    private boolean playState = false;
    /**
     * Animation frames, indexed by voiceIndex in the range 0..3.
     */
    private int[] voiceImgRes = {
            R.mipmap.voice_play_0, R.mipmap.voice_play_1, R.mipmap.voice_play_2, R.mipmap.voice_play_3
    };
    private int voiceIndex = 0;
    private Handler playHandle = new Handler();
    /**
     * Advances one frame every 500 ms while playing; index 3 wraps to 0, so from a fresh start the
     * frames run 1, 2, 3, 0, and so on. Once playState is false the next run neither changes the
     * image nor reposts, which ends the loop.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (playState) {
                voiceIndex++;
                if (voiceIndex > 3) voiceIndex = 0;
                voiceImg.setImageResource(voiceImgRes[voiceIndex]);
                playHandle.postDelayed(this, 500);
            }
        }
    };

    private ProgressBar voiceProgress;
    private Context mContext;
    private static int STOP_PROGRESS = 1;
    private static int LOAD_FAIL = 2;
    private DeleteClickListener deleteClickListener;
    /**
     * The handler binds to the thread that constructs the view. Download callbacks post
     * STOP_PROGRESS or LOAD_FAIL so the view changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STOP_PROGRESS) {
                voiceProgress.setVisibility(View.GONE);
                voiceContainer.setClickable(true);
            } else if (msg.what == LOAD_FAIL) {
                voiceProgress.setVisibility(View.GONE);
                Toast.makeText(mContext, "语音下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public VoicePlayer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VoicePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        media = new MediaPlayer();
        LayoutInflater.from(getContext()).inflate(R.layout.v_voice_player, this);
        voiceContainer = (RelativeLayout) findViewById(R.id.voice_container);
        voiceTag = (TextView) findViewById(R.id.voice_tag);
        voiceTime = (TextView) findViewById(R.id.voice_time);
        voiceImg = (ImageView) findViewById(R.id.voice_img);
        voiceDelete = (ImageView) findViewById(R.id.voice_delete);
        voiceProgress = (ProgressBar) findViewById(R.id.voice_progressbar);
        voiceContainer.setOnClickListener(this);
        voiceDelete.setOnClickListener(this);
    }

    /**
     * PublishView
     */
    public void publish(String filePath, int time, DeleteClickListener deleteClickListener) {
        voiceContainer.setVisibility(VISIBLE);
        voiceTag.setVisibility(VISIBLE);
        voiceDelete.setVisibility(VISIBLE);

        voiceTime.setText(time + "s");
        playFile = new File(filePath);
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * DetailView
     */
    public void show(String filePath, int time) {
        voiceContainer.setVisibility(VISIBLE);
        voiceTag.setVisibility(View.GONE);
        voiceDelete.setVisibility(View.GONE);

        voiceTime.setText(time + "s");
        downloadFile(filePath);
    }


    @Override
    public void onClick(View v) {
        // Delete removes the local file and hides the whole widget, then notifies the listener
        // given to publish() even when there was no file.
        switch (v.getId()) {
            case R.id.voice_container:
                PlayVoice();
                break;
            case R.id.voice_delete:
                if (playFile != null) {
                    playFile.delete();
                    this.setVisibility(GONE);
                }
                deleteClickListener.deleteVoice();
                break;
        }
    }

    private void PlayVoice() {
        L.e(L.TAG, "PlayVoice " + playFile);
        // A tap while idle starts playback and a tap while playing stops it. reset() comes first
        // so the same MediaPlayer can take a new data source on every play.
        if (!playState && playFile != null) {
            try {
                media.reset();
                media.setDataSource(playFile.getAbsolutePath());
                // prepare() is synchronous, so start() can follow at once; any failure lands in
                // the catch and leaves playState false.
                media.prepare();
                media.start();
                playState = true;
                // When the clip ends, clearing the flag stops the animation, and frame 0 is shown
                // again.
                media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playState) {
                            playState = false;
                            voiceImg.setImageResource(voiceImgRes[0]);
                        }
                    }
                });
                // Shows the first frame now; later frames come from the runnable reposting itself
                // on playHandle.
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (media.isPlaying()) {
            media.stop();
            playState = false;
        }
    }

    public void downloadFile(String filePath) {
        voiceProgress.setVisibility(View.VISIBLE);
        voiceContainer.setClickable(false);

        // The local name is the last path segment of filePath, slash included: a filePath ending
        // in "/a/b.amr" appends "/b.amr" to the download folder. filePath must contain a slash, or
        // substring receives index -1.
        String path = Environment.getExternalStorageDirectory() + "/sampleapp/file" + filePath.substring(filePath.lastIndexOf("/"), filePath.length());
        // mContext must be a Controller; the cast fails for any other Context.
        FileLoadInfo fileLoadInfo = new FileLoadInfo((Controller) mContext, filePath,
                path, new OnLoadListener<File>() {
            @Override
            public void loading(float count, float prorgess) {
                // Progress is only logged, as a percentage: 30 of 120 units logs 25.0.
                L.e("VoicePlayer", "progress ----->" + (prorgess / count) * 100.0);
            }

            @Override
            public void loaded(File f, String url) {
                // Playback becomes possible only from here; the message hides the spinner and
                // makes the row clickable again.
                playFile = f;
                handler.sendEmptyMessage(STOP_PROGRESS);
            }

            @Override
            public void loadFail(com.tp.evtezo.common.http.Message msg) {
                // Only the spinner is hidden; the row stays unclickable because only STOP_PROGRESS
                // re-enables it.
                handler.sendEmptyMessage(LOAD_FAIL);
            }
        });
        ThreadPoolManager.getInstance().execFileDownload(fileLoadInfo);
    }


    /**
     * Ends the animation loop and frees the player; after release, PlayVoice's reset() would
     * throw, so the view must not be played afterwards.
     */
    public void onDestory() {
        playState = false;
        playHandle.removeCallbacks(runnable);
        media.release();
    }

    /**
     * Called after the delete button is tapped, with the listener passed to publish().
     */
    public interface DeleteClickListener {
        void deleteVoice();
    }
}
