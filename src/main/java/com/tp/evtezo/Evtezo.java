package com.tp.evtezo;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.common.cache.CacheManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 框架入口: Application.onCreate 中调用 init,保存应用 Context(Preference、CacheManager、Toolkit 使用),
 * 登记界面 id(DynamicCode 按字段名绑定视图),并初始化 Universal Image Loader。
 */
public class Evtezo {

	private static Context context;

	/**
	 * @param idClass 应用的 R.id 类,其中每个 static int 字段按 名字 -> id 记入 DynamicCode.customViewIdMap
	 */
	public static void init(Context ctx, Class idClass) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;

		DynamicCode.customViewIdMap.clear();
		for (Field field : idClass.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				try {
					DynamicCode.customViewIdMap.put(field.getName(), field.getInt(null));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		CacheManager.init(context);

		// 新的应用 Context 用新的配置(缓存目录)重新初始化图片加载器
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * init 保存的应用 Context
	 */
	public static Context getContext() {
		return context;
	}
}
