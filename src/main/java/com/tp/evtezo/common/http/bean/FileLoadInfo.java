/*
 * Carries one download's source url, target path and optional listener, plus the status flags
 * inherited from JDIInfo. The fields are set once in the constructor and only read afterwards.
 */
package com.tp.evtezo.common.http.bean;

import com.tp.evtezo.common.http.OnLoadListener;
import com.tp.evtezo.controller.Controller;

import java.io.File;

/**
 * 一次文件下载: 从 url 下载到 path,结果交给 OnLoadListener(由 FileLoadService 执行)
 */
public class FileLoadInfo extends JDIInfo {
	private String url;
	private String path;
	private OnLoadListener<File> onFileLoadListener;

	public FileLoadInfo(Controller controller, String url, String path, OnLoadListener<File> onFileLoadListener) {
		super(controller);
		this.url = url;
		this.path = path;
		this.onFileLoadListener = onFileLoadListener;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 有监听器时回调下载进度
	 */
	public boolean hasProgress() {
		// Whether progress is reported depends only on a listener having been passed; a null
		// listener means no progress callbacks.
		return onFileLoadListener != null;
	}

	public OnLoadListener<File> getOnFileLoadListener() {
		return onFileLoadListener;
	}
}
