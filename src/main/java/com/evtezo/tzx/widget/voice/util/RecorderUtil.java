package com.evtezo.tzx.widget.voice.util;

import android.media.MediaRecorder;

import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records one voice clip from the microphone into "<temp folder>/<name>.amr" (AMR narrow band). The
 * file is created when recording starts and the recorder writes into it through its descriptor.
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private String name;
    private MediaRecorder mRecorder;
    private FileOutputStream out;
    private File audioFile;

    public RecorderUtil(String name) {
        this.name = name;
    }

    /**
     * Starts recording. getAudioFile stays null when the recorder cannot start.
     */
    public void start() {
        File file = new File(CacheManager.getTempDic() + "/" + name + ".amr");
        mRecorder = new MediaRecorder();
        try {
            out = new FileOutputStream(file);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(out.getFD());
            mRecorder.prepare();
            mRecorder.start();
            audioFile = file;
        } catch (IOException | RuntimeException e) {
            L.e(TAG, "start failed: " + e.getMessage());
            mRecorder.release();
            mRecorder = null;
            close();
            file.delete();
        }
    }

    /**
     * Stops recording; a second call does nothing. A clip too short to hold any sound is deleted
     * and getAudioFile becomes null.
     */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            L.e(TAG, "stop failed: " + e.getMessage());
            if (audioFile != null) {
                audioFile.delete();
                audioFile = null;
            }
        }
        mRecorder.release();
        mRecorder = null;
        close();
    }

    private void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            L.e(TAG, "close failed: " + e.getMessage());
        }
        out = null;
    }

    public File getAudioFile() {
        return audioFile;
    }
}
