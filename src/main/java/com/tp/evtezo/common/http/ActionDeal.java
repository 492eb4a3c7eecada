/*
 * Pairs running an action with handling its typed ActionBundle result.
 */
package com.tp.evtezo.common.http;

import com.tp.evtezo.common.http.bean.ActionBundle;

public interface ActionDeal<T> {
	void doAction();
	void handleResult(final ActionBundle<T> ab);
}
