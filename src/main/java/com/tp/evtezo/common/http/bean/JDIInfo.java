/*
 * Shared status for a running request or download: two flags that start as HOLDE and HOLDER and
 * can be set to DIE, plus the controller that started the task.
 */
package com.tp.evtezo.common.http.bean;

import com.tp.evtezo.controller.Controller;

/**
 * 一个进行中的任务(请求或下载)的状态: actionStatus 为任务本身是否还要继续,
 * controllerStatus 为发起它的控制器是否还在。
 */
public class JDIInfo {
	public static final int ACTION_STATUS_HOLDE = 0;
	public static final int ACTION_STATUS_DIE = 1;
	public static final int CONTROLLER_STATUS_HOLDER = 0;
	public static final int CONTROLLER_STATUS_DIE = 1;

	/**
	 * Volatile so that a change written by one thread is seen by the thread running the task
	 * without locking.
	 */
	public volatile int actionStatus = ACTION_STATUS_HOLDE;
	public volatile int controllerStatus = CONTROLLER_STATUS_HOLDER;

	private Controller controller;

	public JDIInfo(Controller controller) {
		this.controller = controller;
	}

	public Controller getController() {
		return controller;
	}
}
