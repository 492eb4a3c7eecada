package com.tp.evtezo.common.http;

import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.common.http.bean.JDIInfo;
import com.tp.evtezo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 负责下载文件的线程类,从网络下载文件并保存到指定位置
 */
public class FileLoadService implements Runnable {
	private FileLoadInfo fileLoadInfo;

	public FileLoadService(FileLoadInfo fileLoadInfo) {
		this.fileLoadInfo = fileLoadInfo;
	}

	@Override
	public void run() {
		L.d(L.TAG, "开始下载" + fileLoadInfo.getUrl());
		try {
			// An empty URL is reported to the listener as a failure.
			if (fileLoadInfo.getUrl().equals("")) {
				L.e(L.TAG, "文件下载地址为空!不去下载");
				throw new Exception("文件下载地址为空!");
			}
			boolean hasProgress = fileLoadInfo.hasProgress();
			downLoadFile(hasProgress);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure is reported only while the host controller is still alive; otherwise it is
			// just logged.
			if (fileLoadInfo.controllerStatus == JDIInfo.CONTROLLER_STATUS_HOLDER) {
				fileLoadInfo.getOnFileLoadListener().loadFail(
						Message.obtainMessage(e.getMessage()));
			} else {
				L.d(L.TAG, fileLoadInfo.getUrl() + "宿主控制器destroy!");
			}
		}
		ThreadPoolManager
				.removeFileTask(fileLoadInfo);
	}

	/**
	 * 下载文件
	 * @param hasProgress 是否回调下载进度
	 */
	private void downLoadFile(boolean hasProgress) throws Exception {
		L.e(L.TAG, "下载文件:" + fileLoadInfo.getUrl());
		URL url = new URL(fileLoadInfo.getUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5 * 1000);
		// 文件长度
		float lenghtOfFile = conn.getContentLength();
		L.i(L.TAG, lenghtOfFile + "长度");
		// 本地文件
		// 先保存到智能手机中的一个临时路径中,等下载完毕后,再移动到设定的路径中
		File tempFile = new File(CacheManager.getTempDic(),
				new Date().getTime() + "");
		// The temp name is the current time in milliseconds, so two downloads started in the same
		// millisecond make this return false.
		if (!tempFile.createNewFile()) {
			conn.disconnect();
			throw new Exception("文件下载失败,创建文件失败!");
		}
		FileOutputStream out = new FileOutputStream(tempFile);
		InputStream in = null;
		try {
			// 已下载长度
			long total = 0;
			in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// 每下载30k更新一下进度
			int increament = 0;
			while ((len = in.read(buffer)) > 0) {
				// Breaking here leaves len above zero, which is how the code below tells cancellation
				// from end of stream.
				if (fileLoadInfo.actionStatus != FileLoadInfo.ACTION_STATUS_HOLDE) {
					L.d(L.TAG, fileLoadInfo.getUrl() + "下载取消!");
					break;
				}
				// 下载进度
				if (hasProgress) {
					increament = increament + len;
					total = total + len;
					// This reports after more than 30720 bytes build up, or exactly at the full
					// length, so the final report is not skipped.
					if (increament > 1024 * 30|| total == lenghtOfFile) {
						fileLoadInfo.getOnFileLoadListener().loading(lenghtOfFile,
								total);
						increament = 0;
					}
				}
				out.write(buffer, 0, len);
			}
			if(len > 0){
				//该下载已经取消
				tempFile.delete();
			}else{
				//下载完成
				File file = new File(fileLoadInfo.getPath());
				// If the rename fails, the failure is reported and the temp file is deleted.
				if(tempFile.renameTo(file)){
					fileLoadInfo.getOnFileLoadListener().loaded(file,fileLoadInfo.getUrl());
				}else{
					throw new Exception("文件下载失败,移动文件失败!");
				}
				tempFile.delete();
			}
		} catch (Exception e) {
			// A read, write or rename that fails leaves no temp file behind.
			tempFile.delete();
			throw e;
		} finally {
			out.close();
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
	}

}
