/*
 * Lazy singleton holding one cached thread pool for requests and downloads, plus two registries of
 * the work in flight. execAction and execFileDownload register an entry before the task runs, and
 * the task must unregister it when done. controllerDestroy marks every entry owned by the given
 * controller, which is how running work learns to drop its result or stop.
 */
package com.tp.evtezo.common;

import com.tp.evtezo.common.http.FileLoadService;
import com.tp.evtezo.common.http.bean.ActionInfo;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.common.http.bean.JDIInfo;
import com.tp.evtezo.controller.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 运行请求与下载的线程池。登记每个进行中的 ActionInfo / FileLoadInfo,
 * 控制器销毁时(controllerDestroy)把属于它的标记为 CONTROLLER_STATUS_DIE,并停止它的下载。
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;

	/**
	 * Reuses idle threads and creates a new one whenever none is free, with no upper limit;
	 * newThread is synchronized so the thread numbers stay unique.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "evtezo-pool-" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Each list is guarded by synchronizing on itself, so add and remove cannot run while
	 * controllerDestroy iterates it.
	 */
	private final List<ActionInfo> actionTasks = new ArrayList<>();
	private final List<FileLoadInfo> fileTasks = new ArrayList<>();

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 在线程池中运行一次请求,任务结束时应调用 removeActionTask
	 */
	public void execAction(ActionInfo actionInfo, Runnable task) {
		synchronized (actionTasks) {
			actionTasks.add(actionInfo);
		}
		pool.execute(task);
	}

	public static void removeActionTask(ActionInfo actionInfo) {
		List<ActionInfo> tasks = getInstance().actionTasks;
		synchronized (tasks) {
			tasks.remove(actionInfo);
		}
	}

	/**
	 * 在线程池中运行 FileLoadService 下载文件(先建好保存位置所在的文件夹)
	 */
	public void execFileDownload(FileLoadInfo fileLoadInfo) {
		File parent = new File(fileLoadInfo.getPath()).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		synchronized (fileTasks) {
			fileTasks.add(fileLoadInfo);
		}
		pool.execute(new FileLoadService(fileLoadInfo));
	}

	public static void removeFileTask(FileLoadInfo fileLoadInfo) {
		List<FileLoadInfo> tasks = getInstance().fileTasks;
		synchronized (tasks) {
			tasks.remove(fileLoadInfo);
		}
	}

	/**
	 * 控制器销毁: 它的请求不再回调结果,它的下载被取消
	 */
	public void controllerDestroy(Controller controller) {
		synchronized (actionTasks) {
			for (ActionInfo info : actionTasks) {
				if (info.getController() == controller) {
					info.controllerStatus = JDIInfo.CONTROLLER_STATUS_DIE;
				}
			}
		}
		synchronized (fileTasks) {
			for (FileLoadInfo info : fileTasks) {
				if (info.getController() == controller) {
					// Downloads get both statuses changed, so their own actionStatus check stops
					// them; requests get only controllerStatus, which isAlive already reads.
					info.controllerStatus = JDIInfo.CONTROLLER_STATUS_DIE;
					info.actionStatus = JDIInfo.ACTION_STATUS_DIE;
				}
			}
		}
	}
}
