/*
 * Wraps a single JDI request or file upload in an anonymous ActionDeal, runs its doAction at once,
 * and routes the ActionBundle given to handleResult to the caller's success or failure callback.
 * Each call builds a new DynamicDeal, JDIDataParser and JDIParamParser and passes them with the
 * form fields to controller.actionPerformed.
 */
package com.tp.evtezo.common.http.util;

import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.FileUpLoadActionDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.controller.Controller;

import java.io.File;
import java.util.List;

/**
 * JDI 请求的简便写法: 经 controller.actionPerformed 发出,结果在主线程交给 OnResponse。
 * 用法: ActionUtils.getInstance(controller).request(onResponse, Bean.class, isList, url, "名字", "值", ...)
 */
public class ActionUtils {

	private Controller controller;

	private ActionUtils(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Returns a new instance on every call; nothing is cached, and each instance only holds the
	 * given controller.
	 */
	public static ActionUtils getInstance(Controller controller) {
		return new ActionUtils(controller);
	}

	/**
	 * @param dataClass data 的类型(isList 时为列表元素的类型)
	 * @param pairs     表单字段: 名字, 值, 名字, 值 ...
	 */
	public <T> void request(OnResponse<T> onResponse, Class dataClass, boolean isList, String url, String... pairs) {
		// The pairs go through ParameterMap, so a trailing name with no value is dropped.
		request(onResponse, dataClass, isList, url, new ParameterMap(pairs));
	}

	public <T> void request(final OnResponse<T> onResponse, Class dataClass, boolean isList, String url,
							final ParameterMap params) {
		final DynamicDeal dynamicDeal = new DynamicDeal(isList, dataClass, url);
		// The deal is started straight away by doAction, and the controller receives the deal
		// itself as its first argument.
		new ActionDeal<T>() {
			@Override
			public void doAction() {
				controller.actionPerformed(this, dynamicDeal, new JDIDataParser(), new JDIParamParser(), params);
			}

			@Override
			public void handleResult(ActionBundle<T> ab) {
				deliver(onResponse, ab);
			}
		}.doAction();
	}

	/**
	 * 上传文件(multipart),结果为 List&lt;dataClass&gt;,上传进度交给 onProgress
	 */
	public <T> void upload(final OnFileResponse<T> onFileResponse, Class dataClass, String url, List<File> files) {
		// Uploads always parse as a list, so a missing or empty data array is reported as a
		// NO_DATA failure.
		final DynamicDeal dynamicDeal = new DynamicDeal(true, dataClass, url);
		final ParameterMap params = new ParameterMap();
		// The params carry no form fields, only the files; JDIParamParser still adds sid when one
		// is set.
		params.setListFile(files);
		new FileUpLoadActionDeal<T>() {
			@Override
			public void getProgress(float total, float progress) {
				onFileResponse.onProgress(total, progress);
			}

			@Override
			public void doAction() {
				controller.actionPerformed(this, dynamicDeal, new JDIDataParser(), new JDIParamParser(), params);
			}

			@Override
			public void handleResult(ActionBundle<T> ab) {
				deliver(onFileResponse, ab);
			}
		}.doAction();
	}

	/**
	 * On failure the data is ignored; on success msg and code are not passed on.
	 */
	private static <T> void deliver(OnResponse<T> onResponse, ActionBundle<T> ab) {
		if (ab.isNormal) {
			onResponse.onSucceed(ab.data);
		} else {
			onResponse.onFailed(ab.msg, ab.code);
		}
	}

	public interface OnResponse<T> {
		void onSucceed(T data);

		void onFailed(String msg, int code);
	}

	public interface OnFileResponse<T> extends OnResponse<T> {
		/**
		 * @param total    文件总字节数
		 * @param progress 已上传字节数
		 */
		void onProgress(float total, float progress);
	}
}
