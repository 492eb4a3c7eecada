/*
 * Downloads and installs the newest app version in the background. onStartCommand posts a progress
 * notification, then asks the server for the newest AppVersion. On success, download saves that
 * version's apk to the temp directory and updates the same notification with a percentage. When
 * the file arrives, install opens the package installer and makes the notification tappable. A
 * failure of either the version request or the download goes to failed, which marks the
 * notification; both failed and install stop the service.
 */
package com.evtezo.tzx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evtezo.tzx.App;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.AppVersion;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.common.http.Message;
import com.tp.evtezo.common.http.OnLoadListenerAdapter;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.common.http.util.ActionUtils;

import java.io.File;

/**
 * 下载新版本：CheckUpdate 不带参数启动本服务，服务再向服务器取一次最新版本，
 * 下载其安装包，在通知栏显示进度，下载完成后打开安装界面 (通知也可点击安装)。
 */
public class UpdateService extends Service
{
	/**
	 * Every update passes this same id, so progress, completion and failure replace one
	 * notification rather than adding new ones.
	 */
	private final int notification_id = 2;
	private NotificationManager notificationManager;
	private Notification.Builder builder;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("正在下载新版本")
				.setProgress(100, 0, false).setWhen(System.currentTimeMillis()).setAutoCancel(false);
		notificationManager.notify(notification_id, builder.build());

		ActionUtils.getInstance(App.getInstance()).request(new ActionUtils.OnResponse<AppVersion>() {
			@Override
			public void onSucceed(AppVersion data)
			{
				download(data);
			}

			@Override
			public void onFailed(String msg, int code)
			{
				failed();
			}
		}, AppVersion.class, false, "http://www.campus-app.example/dxxt/api.php?_R=Modules&_M=AppClient&_C=AppClient&_A=checkUpdate&type=1");
		// If the system kills the service, it is not recreated, so an interrupted download does
		// not start again on its own.
		return START_NOT_STICKY;
	}

	private void download(AppVersion appVersion)
	{
		// The file name carries the version code, e.g. code 12 gives tzx_12.apk.
		File apk = new File(CacheManager.getTempDic(), "tzx_" + appVersion.getCode() + ".apk");
		FileLoadInfo fileLoadInfo = new FileLoadInfo(App.getInstance(), appVersion.getUrl(), apk.getAbsolutePath(),
				new OnLoadListenerAdapter<File>() {
					@Override
					public void Loading(float total, float progress)
					{
						// Progress and total are in the same units, e.g. 512 of 2048 gives 25.
						int percent = (int) (progress * 100 / total);
						builder.setProgress(100, percent, false).setContentText(percent + "%");
						notificationManager.notify(notification_id, builder.build());
					}

					@Override
					public void LoadSuccess(File file)
					{
						install(file);
					}

					@Override
					public void LoadFailed(Message e)
					{
						failed();
					}
				});
		ThreadPoolManager.getInstance().execFileDownload(fileLoadInfo);
	}

	/**
	 * 打开安装界面；通知改为“下载完成”，点击同样打开安装界面。
	 */
	private void install(File apk)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A Service is not an Activity, so starting the installer from it, directly or through the
		// notification, needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle("下载完成").setContentText("点击安装").setProgress(0, 0, false)
				.setContentIntent(pendingIntent).setAutoCancel(true);
		notificationManager.notify(notification_id, builder.build());
		startActivity(intent);
		stopSelf();
	}

	private void failed()
	{
		builder.setContentTitle("下载失败").setContentText("").setProgress(0, 0, false).setAutoCancel(true);
		notificationManager.notify(notification_id, builder.build());
		stopSelf();
	}
}
