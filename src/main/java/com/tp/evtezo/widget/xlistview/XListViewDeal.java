/*
 * An ActionDeal with an empty doAction that adds abstract refresh and load-more hooks.
 */
package com.tp.evtezo.widget.xlistview;

import com.tp.evtezo.common.http.ActionDeal;

public abstract class XListViewDeal<T> implements ActionDeal<T> {
	@Override
	public void doAction() {
	}
	public abstract void onRefresh();
	public abstract void onLoadMore();
}
