/*
 * Two-level key/value cache: every value lives in a static map, and Serializable values are also
 * written as one file per key under data_cache, so getData can reload them after a restart. One
 * lock on the map serializes all reads, writes and clears, including their disk work. init must
 * run first, since both folders are null until then.
 */
package com.tp.evtezo.common.cache;

import android.content.Context;

import com.tp.evtezo.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据缓存: 内存中保存,可序列化的值同时写入应用 files 目录下的 data_cache,重启后仍可取回。
 * 另提供下载、拍照等使用的临时文件夹。
 */
public class CacheManager {

	private static final Map<String, Object> memory = new HashMap<>();
	private static File dataDir;
	private static File tempDir;

	/**
	 * 由 Evtezo.init 调用: 定下缓存所在的目录
	 */
	public static void init(Context context) {
		synchronized (memory) {
			memory.clear();
			dataDir = new File(context.getFilesDir(), "data_cache");
			tempDir = new File(context.getCacheDir(), "temp");
		}
	}

	public static void putData(String key, Object value) {
		synchronized (memory) {
			memory.put(key, value);
			File file = dataFile(key);
			// A value that is not Serializable, null included, is kept in memory only, and any
			// older file for the key is deleted so a restart cannot bring back a stale value.
			if (value instanceof Serializable) {
				dataDir.mkdirs();
				try {
					ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
					try {
						out.writeObject(value);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					L.e(L.TAG, "缓存写入失败 " + key + ": " + e);
					// A partly written file is removed so a later getData does not read a broken
					// object.
					file.delete();
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 没有时为 null
	 */
	public static Object getData(String key) {
		synchronized (memory) {
			if (memory.containsKey(key)) {
				return memory.get(key);
			}
			File file = dataFile(key);
			if (!file.exists()) {
				return null;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					Object value = in.readObject();
					memory.put(key, value);
					return value;
				} finally {
					in.close();
				}
			} catch (IOException | ClassNotFoundException e) {
				L.e(L.TAG, "缓存读取失败 " + key + ": " + e);
				return null;
			}
		}
	}

	/**
	 * 清空内存与磁盘上的数据缓存
	 */
	public static void clearDataCache() {
		synchronized (memory) {
			memory.clear();
			File[] files = dataDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 临时文件夹(已存在)
	 */
	public static File getTempDic() {
		tempDir.mkdirs();
		return tempDir;
	}

	private static File dataFile(String key) {
		try {
			// Encoding turns the key into a single file name, for example "a/b" becomes "a%2Fb",
			// so keys never create subfolders.
			return new File(dataDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
