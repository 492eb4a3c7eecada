/*
 * Collects a post's title and content plus optional pictures, one voice recording and one video,
 * then hands everything to a background service and closes the screen. Listeners set up in init
 * open the picture picker or the system content chooser, or show and hide the recorder. Results
 * come back through onActivityResult, which fills the shared fields pic_paths and video_path; the
 * recorder callback fills voice_path and voice_time. send reads these fields at the moment of
 * sending, and the picture and video delete callbacks edit the same fields.
 */
package com.evtezo.tzx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.service.PublishService;
import com.evtezo.tzx.widget.image.ImagesView;
import com.evtezo.tzx.widget.video.VideoPlayer;
import com.evtezo.tzx.widget.voice.VoiceRecorder;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 发布动态：标题、内容，可附图片、一段录音和一段视频。发送时交给 PublishService
 * 在后台上传并发布 (extras "circle" 与 "file_paths")，界面随即关闭。
 */
@C(Layout = R.layout.c_publish)
public class PublishController extends BaseController {

    public static final String TAG = "PublishController";
    /**
     * Request codes that onActivityResult uses to tell a picture result from a video result.
     */
    private static final int PICK_PICTURE = 100;
    private static final int PICK_VIDEO = 101;

    /** 控件 */
    private EditText TT_title;
    private EditText TT_content;
    private TextView TT_send;
    private ImagesView TT_images;
    private VideoPlayer TT_video;
    private VoiceRecorder TT_recorder;
    private Button TT_add_pic, TT_add_voice, TT_add_video;

    /** 选中的附件 */
    private List<MediaItem> picItems = new ArrayList<>();
    /**
     * Original file paths of the chosen pictures. They are rebuilt from picItems after each pick
     * and shrunk by the delete callback, and send uploads this list, not picItems.
     */
    private ArrayList<String> pic_paths = new ArrayList<>();
    /**
     * Null means nothing has been recorded; each finished recording replaces the previous path.
     */
    private String voice_path = null;
    /**
     * Recorder time read when recording finishes; send uses it only while voice_path is set.
     */
    private int voice_time = 0;
    /**
     * Local path of the chosen video, or null when there is none, so send then skips it.
     */
    private String video_path = null;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "发布动态");

        TT_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带上已选的图片，选择器在其上继续选择
                MediaOptions mediaOptions = new MediaOptions.Builder().canSelectMultiPhoto(true).selectPhoto().setMediaListSelected(picItems).build();
                MediaPickerActivity.open(PublishController.this, PICK_PICTURE, mediaOptions);
            }
        });

        TT_add_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows or hides the recorder panel; hiding it does not clear voice_path, so
                // a finished recording is still sent.
                TT_recorder.setVisibility(TT_recorder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        TT_recorder.setOnRecordFinishListener(new VoiceRecorder.onRecordFinishListener() {
            @Override
            public void onRecordFinish(File file) {
                voice_path = file.getAbsolutePath();
                voice_time = TT_recorder.getTime();
            }
        });

        TT_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_CONTENT lets any app supply the video; the returned Uri may use the file or
                // content scheme, and getVideoPath handles both.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

        TT_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Checks title, then content, and shows only the first failure. It builds the Circle with the
     * current user's school id and sends attachments in a fixed order: pictures, then voice, then
     * video.
     */
    private void send() {
        String title = TT_title.getText().toString();
        String content = TT_content.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.toast(this, "标题不能为空", Gravity.CENTER);
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.toast(this, "内容不能为空", Gravity.CENTER);
        } else {
            Circle circle = new Circle();
            circle.setSchool_id(AppContext.getInstance().getCurrentUser().getSchool_id());
            circle.setTitle(title);
            circle.setContent(content);
            // PublishService 取内容的前30个字作为摘要
            circle.setDes(content);
            // An audio time of 0 marks a post without voice, even if voice_time still holds an
            // older value.
            circle.setAudio_time(voice_path == null ? 0 : voice_time);

            // Copied so that adding the voice and video paths does not grow pic_paths; for
            // example, two pictures with voice and video give [p1, p2, voice, video].
            ArrayList<String> file_paths = new ArrayList<>(pic_paths);
            if (voice_path != null) {
                file_paths.add(voice_path);
            }
            if (video_path != null) {
                file_paths.add(video_path);
            }

            Intent intent = new Intent(this, PublishService.class);
            intent.putExtra("circle", circle);
            intent.putStringArrayListExtra("file_paths", file_paths);
            // Everything the service needs travels in the intent extras, so closing the screen
            // right after does not lose the data.
            startService(intent);
            popController();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the current attachments as they are.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PICTURE) {
            // 结果是包括先前所选在内的全部图片
            picItems = MediaPickerActivity.getMediaItemSelected(data);
            // Cleared and rebuilt so that the paths match the picker's full selection rather than
            // adding duplicates.
            pic_paths.clear();
            for (MediaItem item : picItems) {
                pic_paths.add(item.getPathOrigin(this));
            }
            // The grid is hidden when the picker returns an empty selection.
            TT_images.setVisibility(picItems.size() > 0 ? View.VISIBLE : View.GONE);
            TT_images.publish(picItems, new ImagesView.DeleteClickListener() {
                @Override
                public void deleteImage(String path) {
                    pic_paths.remove(path);
                }
            });
        } else if (requestCode == PICK_VIDEO) {
            // Assigned before the null check, so a failed read also removes any earlier video from
            // what send uploads.
            video_path = getVideoPath(data.getData());
            if (video_path == null) {
                ToastUtil.toast(this, "无法读取该视频", Gravity.CENTER);
                return;
            }
            TT_video.setVisibility(View.VISIBLE);
            // The cover is a file Uri string, or null when no frame could be read.
            TT_video.publish(getVideoCover(video_path), video_path, new VideoPlayer.DeleteClickListener() {
                @Override
                public void deleteVideo() {
                    // Clearing the path is what stops send from uploading the video.
                    video_path = null;
                    TT_video.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 选中视频的本地路径。file 地址直接用其路径；其他 (content) 地址复制到临时目录，
     * 文件名带上视频的扩展名，上传时据此认出视频。
     */
    private String getVideoPath(Uri uri) {
        // No Uri in the result gives null, which the caller reports as an unreadable video.
        if (uri == null) {
            return null;
        }
        // A file Uri already names a local path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The extension comes from the provider's MIME type, falling back to the extension in the
        // Uri text, so the copy keeps a video file ending.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (ext == null) {
            ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        // The name is the current time in milliseconds plus the extension, for example
        // "<millis>.mp4", in the temp folder.
        File file = new File(CacheManager.getTempDic(), System.currentTimeMillis() + "." + ext);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read reports the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // Any IOException, including failing to open the Uri, returns null instead.
            return file.getAbsolutePath();
        } catch (IOException e) {
            L.e(TAG, "Video copy failed " + e.getMessage());
            return null;
        }
    }

    /**
     * 视频第一帧存成图片作封面，取不到时没有封面。
     */
    private String getVideoCover(String path) {
        Bitmap bitmap = TT_video.getVideoThumbnail(path);
        if (bitmap == null) {
            return null;
        }
        // Saved as JPEG at quality 80; the caller gets a file Uri string, not a plain path.
        File cover = new File(CacheManager.getTempDic(), System.currentTimeMillis() + "_cover.jpg");
        try {
            OutputStream out = new FileOutputStream(cover);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return Uri.fromFile(cover).toString();
        } catch (IOException e) {
            L.e(TAG, "Cover save failed " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recorder together with the screen.
        TT_recorder.onDestory();
    }
}
