/*
 * Shows one video tile in one of two modes. publish shows a cover image and a delete button and
 * records a local path. show hides delete, shows the play icon and downloads the remote file into
 * external storage on a thread pool. Download callbacks post to a Handler, which then sets a
 * thumbnail taken from the downloaded file and turns tapping back on. A tap on the tile opens
 * VideoController with the current path, and a tap on delete hides the tile and notifies the
 * listener.
 */
package com.evtezo.tzx.widget.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtezo.tzx.R;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.http.OnLoadListener;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;

import java.io.File;

/**
 * 视频播放控件
 */
public class VideoPlayer extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout videoContainer;
	private ImageView vidoeImg;
	private ImageView vidoeDelete;
	private ImageView videoIco;
	private ProgressBar videoProgress;

	private Context mContext;

	/**
	 * Path handed to the player: set directly by publish, or replaced by the downloaded file's
	 * path once show's download finishes.
	 */
	private String path;

	/**
	 * Message codes the download callbacks send to the handler below.
	 */
	private static int STOP_PROGRESS = 1;
	private static int LOAD_FAIL = 2;

	private DeleteClickListener deleteClickListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so these
	 * view updates run there and not on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STOP_PROGRESS) {
				vidoeImg.setImageBitmap(getVideoThumbnail(path));
				videoProgress.setVisibility(GONE);
				// Turns tapping back on after downloadFile disabled it, so the player can only
				// open once the local file exists.
				videoContainer.setClickable(true);
			} else if (msg.what == LOAD_FAIL) {
				videoProgress.setVisibility(GONE);
				Toast.makeText(mContext, "视频下载失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	public VideoPlayer(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 方法描述：查找view
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.v_video_player, this);

		videoContainer = (RelativeLayout) findViewById(R.id.video_item_container);
		vidoeImg = (ImageView) findViewById(R.id.video_item_image);
		vidoeDelete = (ImageView) findViewById(R.id.video_item_delete);
		videoIco = (ImageView) findViewById(R.id.video_item_ico);
		videoProgress = (ProgressBar) findViewById(R.id.video_item_progressbar);

		videoContainer.setOnClickListener(this);
		vidoeDelete.setOnClickListener(this);
	}

	/**
	 * 方法描述：作为发表界面的显示
	 * 
	 * @param cover
	 *            封面
	 * @param path
	 *            绝对路径
	 * @param listener
	 *            点击回调
	 */
	public void publish(String cover, String path,
			DeleteClickListener listener) {
		this.path = path;

		videoContainer.setVisibility(VISIBLE);
		videoIco.setVisibility(GONE);
		ImageLoader.getInstance().displayImage(cover, vidoeImg);
		vidoeDelete.setVisibility(VISIBLE);
		// Same click listener already set in init.
		vidoeDelete.setOnClickListener(this);
		deleteClickListener = listener;
	}

	/**
	 * 方法描述：作为展示界面展示
	 * 
	 * @param url
	 *            网络地址
	 */
	public void show(String url) {
		videoContainer.setVisibility(VISIBLE);
		vidoeDelete.setVisibility(GONE);
		videoIco.setVisibility(VISIBLE);

		// The download also assigns path, so show needs no local path of its own.
		downloadFile(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_item_container:
			Intent intent = new Intent(mContext, VideoController.class);
			// In show mode the tile stays unclickable until the download succeeds, so path is set
			// by the time this runs.
			intent.putExtra("path", path);
			mContext.startActivity(intent);
			break;
		case R.id.video_item_delete:
			videoContainer.setVisibility(GONE);
			// The listener comes only from publish, and the delete button is visible only in that
			// mode.
			deleteClickListener.deleteVideo();
			break;
		}
	}

	public interface DeleteClickListener {
		void deleteVideo();
	}

	/**
	 * 方法描述：下载文件
	 */
	public void downloadFile(String url) {

		videoProgress.setVisibility(VISIBLE);
		videoContainer.setClickable(false);

		String path = Environment.getExternalStorageDirectory()
				+ "/mediastore/file"
				+ url.substring(url.lastIndexOf("/"), url.length());

		L.e("VideoPlayer", "url--->" + url);
		FileLoadInfo fileLoadInfo = new FileLoadInfo((Controller) mContext,
				url, path, new OnLoadListener<File>() {

					@Override
					public void loading(float total, float prorgess) {
						// Logs the percentage, e.g. 512 of 2048 gives 25.0.
						L.e("VideoPlayer", "progress--->" + prorgess / total
								* 100.0);
					}

					// On failure the spinner is hidden and a notice shown; taps stay disabled.
					@Override
					public void loadFail(com.tp.evtezo.common.http.Message message) {
						// 请求失败
						handler.sendEmptyMessage(LOAD_FAIL);
					}

					@Override
					public void loaded(File file, String extra) {
						// 请求成功
						VideoPlayer.this.path = file.getAbsolutePath();
						handler.sendEmptyMessage(STOP_PROGRESS);
					}
				});

		// Runs the download off the calling thread; the results come back only through the
		// listener above.
		ThreadPoolManager.getInstance().execFileDownload(fileLoadInfo);

	}

	/**
	 * 方法描述：根据视频的绝对路径,获取视频文件第一帧图片
	 * 
	 * @param filePath
	 *            视频的绝对路径
	 * @return 视频的第一帧Bitmap
	 */
	public Bitmap getVideoThumbnail(String filePath) {
		// Stays null if the source cannot be opened or no frame is returned, so callers get null
		// rather than an exception.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs in finally so the retriever is released even after a failed setDataSource.
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
}
