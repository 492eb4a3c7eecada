/*
 * A JDIInfo with no state of its own, used as the status holder for one request.
 */
package com.tp.evtezo.common.http.bean;

import com.tp.evtezo.controller.Controller;

/**
 * 一次请求(DynamicCode.actionPerformed)的状态
 */
public class ActionInfo extends JDIInfo {

	public ActionInfo(Controller controller) {
		super(controller);
	}
}
