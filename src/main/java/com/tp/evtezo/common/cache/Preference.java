/*
 * Stores data in one private SharedPreferences file, either objects as fastjson JSON under their
 * class name or plain strings under a given key; both kinds share one key space. Evtezo.init must
 * run first to supply the context.
 */
package com.tp.evtezo.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.tp.evtezo.Evtezo;

/**
 * 轻量持久化(SharedPreferences): 对象以 fastjson 的 JSON 存在它的类名下,或按键存字符串。
 */
public class Preference {

	private static final String NAME = "evtezo_preference";

	private static SharedPreferences preferences() {
		return Evtezo.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 以 obj 的类名(Class.getName())为键保存它的 JSON
	 */
	public static void set(Object obj) {
		// apply writes to disk in the background, while a following get already sees the new
		// value.
		preferences().edit().putString(obj.getClass().getName(), JSON.toJSONString(obj)).apply();
	}

	/**
	 * 读出 set(Object) 保存的对象,没有时为 null
	 */
	public static <T> T get(Class<T> cls) {
		String json = preferences().getString(cls.getName(), null);
		return json == null ? null : JSON.parseObject(json, cls);
	}

	public static void remove(Class cls) {
		preferences().edit().remove(cls.getName()).apply();
	}

	public static void set(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	/**
	 * 没有时为 null
	 */
	public static String get(String key) {
		return preferences().getString(key, null);
	}
}
