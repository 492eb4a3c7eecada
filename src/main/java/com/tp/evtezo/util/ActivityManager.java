/*
 * Lazily created singleton around one list of activities; only getInstance is synchronized, and
 * the list methods are not.
 */
package com.tp.evtezo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面栈: 界面打开时 push,关闭时 pop;popAllActivity 关闭全部(如退出登录)。
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new ArrayList<>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 移出栈并关闭它
	 */
	public void popActivity(Activity activity) {
		activities.remove(activity);
		// An activity that is already finishing is not finished again, so popping from its own
		// closing path does not call finish twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭栈中所有界面
	 */
	public void popAllActivity() {
		// Iterating over a copy means changes to the list made during finish() do not disturb the
		// loop.
		for (Activity activity : new ArrayList<>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
