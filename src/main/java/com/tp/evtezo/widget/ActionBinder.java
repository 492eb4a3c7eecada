/*
 * Contract for objects that take an ActionDeal as their action handler.
 */
package com.tp.evtezo.widget;

import com.tp.evtezo.common.http.ActionDeal;

public interface ActionBinder {

	/**
	 * 绑定Action处理方法
	 * @param actionDeal
	 */
	public void bindActionMethod(ActionDeal actionDeal);
	
}
