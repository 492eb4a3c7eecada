/*
 * Moves upload progress from any thread onto the main thread, where subclasses receive it through
 * getProgress. It also lets callers cancel by marking the attached ActionInfo as dead.
 * setActionInfo must be called before stop, because stop does nothing while no ActionInfo is
 * attached.
 */
package com.tp.evtezo.common.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tp.evtezo.common.http.bean.ActionInfo;
import com.tp.evtezo.common.http.bean.JDIInfo;

public abstract class FileUpLoadActionDeal<T> implements ActionDeal<T>,ProgressMonitor {
	private ActionInfo actionInfo;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			float total = bundle.getFloat("total");
			float progress = bundle.getFloat("progress");
			getProgress(total, progress);
		}
	};
	@Override
	public final void progress(float total, float progress) {
			Bundle bundle = new Bundle();
			bundle.putFloat("total", total);
			bundle.putFloat("progress", progress);
			android.os.Message msg = new android.os.Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
	}
	public final void stop() {
			if(actionInfo != null)
			actionInfo.actionStatus = JDIInfo.ACTION_STATUS_DIE;
	}
	public final void setActionInfo(ActionInfo actionInfo) {
		this.actionInfo = actionInfo;
	}
	public abstract void getProgress(float total,float progress);
}
