/*
 * Records a voice clip while one button is held down, then turns that button into a play/stop
 * toggle and uploads the clip on request. onTouch drives a three-state machine held in static
 * fields (idle, recording, done): a press starts a RecorderUtil and a timer thread, a release
 * keeps or discards the clip, and an upward drag cancels it. The timer thread counts elapsed time
 * in 0.2 s steps and posts to a handler for the countdown and the 60 s auto-stop. Because the
 * state and elapsed time are static, every instance shares them. onDestory() stops a recording in
 * progress and releases the MediaPlayer.
 */
package com.evtezo.tzx.widget.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Upload;
import com.evtezo.tzx.widget.voice.util.RecorderUtil;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.FileUpLoadActionDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceRecorder extends RelativeLayout implements View.OnTouchListener {

    private ImageView recordAction;
    private TextView recordTime, recordTip;

    /**
     * Static and volatile: written on the touch thread, read by the timer thread, and shared by
     * every VoiceRecorder in the process.
     */
    private static volatile int RECODE_STATE = 0;    //录音的状态，0 未开始，1 录音中，2 录音完成
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECODE_ED = 2;
    /**
     * Advanced by the timer thread and read on the touch thread for the countdown, the
     * minimum-length check and the reported duration.
     */
    private static volatile float recodeTime = 0.0f; //录音的时间
    private static int MAX_TIME = 60;       //录音最长时间，单位s
    private static int MIX_TIME = 1;       //录音最短时间，单位s

    /**
     * Replaced on every fresh press, so it holds only the latest recording; null until the first
     * press.
     */
    private RecorderUtil recorderUtil;
    private boolean playState = false;
    private MediaPlayer media;
    private Context mContext;

    public VoiceRecorder(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VoiceRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void init() {
        media = new MediaPlayer();
        LayoutInflater.from(getContext()).inflate(R.layout.v_voice_recoder, this);
        recordTime = (TextView) findViewById(R.id.record_time);
        recordTip = (TextView) findViewById(R.id.record_tip);
        recordAction = (ImageView) findViewById(R.id.record_action);
        recordAction.setOnTouchListener(this);
        initView();
        initData();
    }

    private void initView() {
        recordTime.setText("00:00");
        recordTip.setText("长按开始录音");
        recordAction.setImageResource(R.mipmap.ic_keyboard_voice);
    }

    /**
     * Resets the shared static state, so constructing another recorder also resets the state seen
     * by one already on screen.
     */
    private void initData() {
        RECODE_STATE = RECORD_NO;
        recodeTime = 0.0f;
        playState = false;
        if (recorderUtil != null && recorderUtil.getAudioFile() != null) {
            recorderUtil.getAudioFile().delete();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true for every event keeps MOVE and UP coming to this listener after DOWN.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (RECODE_STATE == RECORD_NO) {
                    // Each recording gets a new RecorderUtil created with the current time in
                    // milliseconds.
                    recorderUtil = new RecorderUtil("" + System.currentTimeMillis());
                    RECODE_STATE = RECORD_ING;
                    recorderUtil.start();

                    recordTip.setText("上滑取消录音");
                    recordAction.setSelected(true);
                    TakeVoiceThread();
                }
                // A press that has just started recording changed the state above, so it does not
                // also play. Once a clip is kept, only init() returns the state to idle, so later
                // presses only toggle playback.
                if (RECODE_STATE == RECODE_ED) PlayVoice();
                break;
            case MotionEvent.ACTION_UP:
                // A release during recording ends it; releases in other states change nothing.
                if (RECODE_STATE == RECORD_ING) {
                    RECODE_STATE = RECODE_ED;
                    recorderUtil.stop();

                    // Clips shorter than MIX_TIME are thrown away: a release after about 0.8 s
                    // leaves recodeTime near 0.8, below 1, so the file is deleted and the view
                    // returns to idle.
                    if (recodeTime < MIX_TIME) {
                        Toast.makeText(mContext, "时间太短  录音失败", Toast.LENGTH_SHORT).show();
                        RECODE_STATE = RECORD_NO;
                        if (recorderUtil.getAudioFile() != null) {
                            recorderUtil.getAudioFile().delete();
                        }
                        initView();
                        recordAction.setSelected(false);
                        return true;
                    }

                    // Whole seconds, truncated: 12.8 shows as 12.
                    recordTime.setText("录音时长：" + (int) recodeTime + "秒");
                    recordTip.setText("");
                    recordAction.setImageResource(R.mipmap.ic_play_arrow);
                    recordAction.setSelected(false);
                    if (onRecordFinish != null) {
                        onRecordFinish.onRecordFinish(recorderUtil.getAudioFile());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getY() is relative to the button, so this fires when the finger is dragged more
                // than 200 px above its top edge while recording.
                if (motionEvent.getY() < -200 && RECODE_STATE == RECORD_ING) {
                    RECODE_STATE = RECORD_NO;
                    recordAction.setSelected(false);
                    recorderUtil.stop();
                    if (recorderUtil.getAudioFile() != null) {
                        recorderUtil.getAudioFile().delete();
                    }
                    initView();
                    Toast.makeText(mContext, "取消录音", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    private void TakeVoiceThread() {

        // Created on the calling thread, so handleMessage runs there rather than on the timer
        // thread. Message 16 means the time limit was reached and 17 is a countdown tick.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 16:
                        // Auto-stop repeats the release path without the minimum check; the state
                        // test turns any further 16 messages into no-ops once the first has
                        // finished the clip.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            recorderUtil.stop();
                            recordTime.setText("录音时长：" + (int) recodeTime + "秒");
                            recordTip.setText("");
                            recordAction.setImageResource(R.mipmap.ic_play_arrow);
                            recordAction.setSelected(false);
                            if (onRecordFinish != null) {
                                onRecordFinish.onRecordFinish(recorderUtil.getAudioFile());
                            }
                        }
                        break;
                    case 17:
                        // Remaining seconds, truncated: at recodeTime 12.4 the label reads 47.
                        float t = MAX_TIME - recodeTime;
                        recordTime.setText((int) t + "秒");
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs only while the state stays recording; release, cancel, the 16
                // handler and onDestory each change it and so end the thread.
                recodeTime = 0.0f;
                while (RECODE_STATE == RECORD_ING) {
                    // At the limit the loop sends 16 on every pass without sleeping until the
                    // handler changes the state.
                    if (recodeTime >= MAX_TIME) {
                        handler.sendEmptyMessage(16);
                    } else {
                        try {
                            Thread.sleep(200);
                            // 0.2 is a double and += narrows the sum back to float, so after many
                            // ticks the value can differ slightly from an exact multiple of 0.2.
                            recodeTime += 0.2;
                            // Checked again after the sleep so that a stop during it posts no
                            // countdown tick.
                            if (RECODE_STATE == RECORD_ING) {
                                handler.sendEmptyMessage(17);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void PlayVoice() {
        // Toggles playback of the latest clip; the button's selected state marks playback and is
        // cleared on completion or stop.
        if (!playState && recorderUtil != null && recorderUtil.getAudioFile() != null) {
            try {
                media.reset();
                media.setDataSource(recorderUtil.getAudioFile().getAbsolutePath());
                media.prepare();
                media.start();
                playState = true;
                media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playState) {
                            playState = false;
                            recordAction.setSelected(false);
                        }
                    }
                });
                recordAction.setSelected(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (media.isPlaying()) {
            media.stop();
            playState = false;
            recordAction.setSelected(false);
        }
    }

    /**
     * This is null before the first press. After a cancel or a too-short recording, the returned
     * path has already been deleted.
     */
    public File getFile() {
        return recorderUtil != null ? recorderUtil.getAudioFile() : null;
    }

    /**
     * Elapsed seconds from the shared timer, truncated (12.8 gives 12); the count restarts from 0
     * with each new recording.
     */
    public int getTime() {
        return (int) recodeTime;
    }

    /**
     * The listener runs when a clip is kept, on release or at the 60 s auto-stop, and not for
     * cancelled or too-short clips.
     */
    public void setOnRecordFinishListener(onRecordFinishListener onRecordFinish) {
        this.onRecordFinish = onRecordFinish;
    }

    private onRecordFinishListener onRecordFinish;

    public interface onRecordFinishListener {
        void onRecordFinish(File file);
    }

    private GetResult getResult;

    /**
     * Receives the id and path taken from the first Upload result, plus the clip length in whole
     * seconds.
     */
    public interface GetResult {
        void getResult(int id, String url, int time);
    }

    private boolean isLoading = false;

    /**
     * 上传方法
     *
     * @param getResult
     */
    public void upload(VoiceRecorder.GetResult getResult) {
        this.getResult = getResult;
        upLoad();
        isLoading = true;
    }

    /**
     * 上传语音文件
     */
    FileUpLoadActionDeal upLoadActionDeal = new FileUpLoadActionDeal() {

        @Override
        public void getProgress(float sumSize, float progress) {
            // Progress is only logged as a fraction: 30 of 120 logs 0.25.
            L.e("Voice Player", "FILE UPLOAD progress-->" + progress * 1.0 / sumSize);
            isLoading = true;
        }

        @Override
        public void doAction() {
            // 1、准备好参数
            ParameterMap param = new ParameterMap();
            List<File> listFile = new ArrayList<File>();
            listFile.add(recorderUtil.getAudioFile());
            param.setListFile(listFile);
            // 2、执行方法
            ((Controller) mContext).actionPerformed(
                    this, new DynamicDeal(true, Upload.class,
                            "http://api.example/dxxt/api.php?_R=App&_M=Common&_C=User&_A=uploadFile"),
                    new JDIDataParser(), new JDIParamParser(), param);
        }

        @Override
        public void handleResult(ActionBundle acitonBundle) {
            // 处理返回数据
            if (acitonBundle.isNormal) {
                // Only the first Upload item is read; its id and path go to getResult with the
                // duration truncated to whole seconds.
                List<Upload> uploadVoice = (List<Upload>) acitonBundle.data;
                getResult.getResult(uploadVoice.get(0).getId(), uploadVoice.get(0).getPath(), (int) recodeTime);
            } else {
                Toast.makeText(mContext, "音频上传失败", Toast.LENGTH_SHORT).show();
            }
            isLoading = false;
        }

    };

    private void upLoad() {
        // Builds a one-file list from the current recording and sends it through ActionUtils; the
        // callbacks clear isLoading and either pass the first returned Upload to getResult or show
        // a toast.
        List<File> listFile = new ArrayList<File>();
        listFile.add(recorderUtil.getAudioFile());
        ActionUtils.getInstance((Controller) mContext).upload(new ActionUtils.OnFileResponse() {

            @Override
            public void onProgress(float sumSize, float progress) {
            }

            @Override
            public void onSucceed(Object object) {
                List<Upload> uploadVoice = (List<Upload>) object;
                // The length is read from the shared static timer when the response arrives.
                getResult.getResult(uploadVoice.get(0).getId(), uploadVoice.get(0).getPath(), (int) recodeTime);
                isLoading = false;
            }

            @Override
            public void onFailed(String errorMessage, int errorCode) {
                Toast.makeText(mContext, "音频上传失败", Toast.LENGTH_SHORT).show();
                isLoading = false;
            }
        }, Upload.class, "http://api.example/dxxt/api.php?_R=App&_M=Common&_C=User&_A=uploadFile", listFile);
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void onDestory() {
        // Setting the state to idle also ends the timer thread's loop. The player is released
        // either way, so this view must not play afterwards.
        if (RECODE_STATE == RECORD_ING && recorderUtil != null) {
            RECODE_STATE = RECORD_NO;
            recorderUtil.stop();
        }
        media.release();
    }
}
