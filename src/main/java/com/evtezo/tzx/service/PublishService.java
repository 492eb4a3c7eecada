/*
 * Runs in the background to publish a Circle post, uploading any attached files first and showing
 * progress in one notification. onStartCommand reads the circle and file paths from the intent and
 * builds the notification. It then either posts straight away through actionDeal or starts
 * upLoadActionDeal, whose success handler fills image_id, audio_id and video_id and then calls
 * actionDeal.doAction. Both handlers and the progress callback draw on mViews, notification and
 * notificationManager, so createNotification has to run before any request starts.
 */
package com.evtezo.tzx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.evtezo.tzx.App;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.bean.Upload;
import com.evtezo.tzx.utils.ImageUtils;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.FileUpLoadActionDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.file.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishService extends Service
{
	private Circle circle;
	private List<String> file_paths = new ArrayList<>();
	/**
	 * Progress, success and failure are all posted or cancelled under this one id, so they replace
	 * the same notification.
	 */
	private final int notification_id = 1;
	private Intent mPublishIntent;
	private PendingIntent mPendingIntent;
	private Notification notification;
	RemoteViews mViews;
	private NotificationManager notificationManager;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) { return null; }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent == null) {
			stopSelf();
		}
		try {
			// circle must be read before createNotification, which puts the circle title into the
			// notification.
			file_paths = intent.getStringArrayListExtra("file_paths");
			circle = (Circle) intent.getSerializableExtra("circle");
			createNotification();
			// With no files the post goes out at once with empty id strings; otherwise the post is
			// sent from the upload's result handler.
			if(file_paths == null || file_paths.size() == 0) {
				actionDeal.doAction();
			} else {
				upLoadActionDeal.doAction();
			}
		} catch (Exception e) {
			stopSelf();
		}
		// The superclass result decides how the system restarts the service if its process is
		// killed.
		return super.onStartCommand(intent, flags, startId);
	}




	/**
	 * Builds the post request from circle and the uploaded ids and passes this deal to
	 * actionPerformed; handleResult below deals with the response.
	 */
	public ActionDeal actionDeal = new ActionDeal() {
		@Override
		public void doAction()
		{
			ParameterMap parameterMap = new ParameterMap();
			parameterMap.put("school_id",""+circle.getSchool_id());
			parameterMap.put("title",circle.getTitle());
			parameterMap.put("content",circle.getContent());
			// des is cut to its first 30 characters, e.g. a 45-character description keeps
			// characters 0 to 29.
			if(circle.getDes().length() > 30) {
				parameterMap.put("des",circle.getDes().substring(0,30));
			} else {
				parameterMap.put("des",circle.getDes());
			}
			// pictures carries the comma-ended list built during upload, e.g. "12,15,"; audio and
			// video carry a single id or an empty string.
			parameterMap.put("pictures",image_id);
			parameterMap.put("audio",audio_id);
			parameterMap.put("audio_time",""+circle.getAudio_time());
			parameterMap.put("video_id",video_id);
			parameterMap.put("allow_comment","1");
			parameterMap.put("from","2");

			App.getInstance().actionPerformed(this,
					new DynamicDeal(false,NoData.class,"http://www.api-host.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Quan&_A=addQuan"),
					new JDIDataParser(),new JDIParamParser(),parameterMap
			);
		}

		@Override
		public void handleResult(ActionBundle acitonBundle)
		{
			// On success the notification is removed, and one second later Item1_1Controller is
			// sent a signal with intValue -1.
			if(acitonBundle.isNormal) {
				mViews.setTextViewText(R.id.notificationTitle, "发送成功");
				notificationManager.cancel(notification_id);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run()
					{
						SignalManager.sendSignal(new Signal.Bulider().setTarget("Item1_1Controller").setIntValue(-1).Build());
					}
				},1000);
			} else {
				mViews.setTextViewText(R.id.notificationTitle, "发送失败");
				notificationManager.notify(notification_id, notification);
			}
			// Stopping runs onDestroy, which clears circle and the uploaded ids so the next start
			// begins with empty values.
			stopSelf();
		}
	};

	private String audio_id = "";
	private String video_id = "";
	private String image_id = "";

	/**
	 * Uploads every path in file_paths in one request and reports progress through getProgress.
	 */
	FileUpLoadActionDeal upLoadActionDeal = new FileUpLoadActionDeal() {

		// uploadCount is the current percentage from 0 to 100; lastShownPercent is the last one
		// shown.
		private int uploadCount = 0;
		private int lastShownPercent = 0;
		@Override
		public void getProgress(float size, float finished)
		{
			// Progress is the finished share of the total as a whole percentage, e.g. finished
			// 1500 of size 6000 gives (1500/6000)*100 = 25.
			uploadCount = (int) ((finished * 1.0 / size) * 100);
			L.e(L.TAG,"PublishService uploadCount --> " + uploadCount);
			// The notification is redrawn only when the percentage is at least 3 above the last
			// shown value, which keeps notify calls few.
			if(uploadCount - lastShownPercent >= 3) {
				lastShownPercent = uploadCount;
				mViews.setTextViewText(R.id.notificationPercent,uploadCount + "%");
				mViews.setProgressBar(R.id.notificationProgress, 100, uploadCount, false);
				notificationManager.notify(notification_id, notification);
			}
		}

		@Override
		public void doAction()
		{
			// Both counters reset so a new upload counts its 3-point steps from zero.
			uploadCount = 0;
			lastShownPercent = 0;
			ParameterMap parameterMap = new ParameterMap();
			List<File> listFile = new ArrayList();
			for(String path : file_paths) {
				// Image paths go through ImageUtils.getImageFile, while any other media is sent as
				// the file at its path.
				if(MediaFile.isImageFileType(path)) {
					listFile.add(ImageUtils.getImageFile(path));
				} else {
					listFile.add(new File(path));
				}
			}
			parameterMap.setListFile(listFile);
			App.getInstance().actionPerformed(this,
					new DynamicDeal(true, Upload.class, "http://www.api-host.example/dxxt/api.php?_R=App&_M=Common&_C=User&_A=uploadFile"),
					new JDIDataParser(),new JDIParamParser(),parameterMap
			);
		}

		@Override
		public void handleResult(ActionBundle acitonBundle)
		{
			if(acitonBundle.isNormal) {
				// data is cast to a list of Upload, and each entry is sorted by the media type of
				// its path.
				List<Upload> uploadResult = (List<Upload>) acitonBundle.data;
				for(Upload upload : uploadResult) {
					if(MediaFile.isImageFileType(upload.getPath())) {
						// Image ids pile up comma-ended, e.g. ids 4 then 9 give "4,9,", while
						// audio and video keep only the last id of their type.
						image_id += upload.getId() + ",";
					} else if(MediaFile.isAudioFileType(upload.getPath())) {
						audio_id = "" + upload.getId();
					} else if(MediaFile.isVideoFileType(upload.getPath())) {
						video_id = "" + upload.getId();
					}
					L.e(L.TAG,"UpLoad Service " + upload.getId());
				}
				// The post is sent only after every returned id is stored, chaining the upload
				// into actionDeal.
				actionDeal.doAction();
			} else {
				// On failure the notification shows it, nothing is posted and the service stops.
				mViews.setTextViewText(R.id.notificationTitle, "发送失败");
				notificationManager.notify(notification_id, notification);
				stopSelf();
			}
		}
	};



	/**
	 * Creates the notification with a custom layout showing the title and a progress bar at 0 of
	 * 100; it reads circle, so circle must be set first.
	 */
	public void createNotification()
	{
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		mViews = new RemoteViews(getPackageName(), R.layout.v_publish);
		mViews.setImageViewResource(R.id.notificationImage, R.mipmap.ic_launcher);
		mViews.setTextViewText(R.id.notificationTitle, "发布动态：" + circle.getTitle());
		mViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		builder.setContent(mViews);
		// setAutoCancel(false) keeps the notification in place when it is tapped.
		builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).setAutoCancel(false);
		notification = builder.getNotification();
		notificationManager.notify(notification_id, notification);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(circle != null) {
			circle = null;
		}
		audio_id = "";
		video_id = "";
		image_id = "";
	}
}
