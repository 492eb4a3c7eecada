/*
 * Gives a controller its layout from @C, fills its fields with views or fragments by matching
 * field names against the registered id names, and runs HTTP POST requests on the shared thread
 * pool. actionPerformed creates an ActionInfo, registers it through ThreadPoolManager.execAction,
 * posts and parses on a pool thread, then hands the ActionBundle to the main thread. The status
 * fields of that ActionInfo can be changed elsewhere by controllerDestroy or an upload stop, and
 * they are checked both before and after the hop to the main thread. bind relies on
 * customViewIdMap having been filled by Evtezo.init first.
 */
package com.tp.evtezo.common;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.FileUpLoadActionDeal;
import com.tp.evtezo.common.http.ProgressMonitor;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.bean.ActionInfo;
import com.tp.evtezo.common.http.bean.JDIInfo;
import com.tp.evtezo.common.http.parser.DataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控制器的动态部分: 布局(@C)、按字段名绑定视图、在线程池中执行请求并在主线程交回结果。
 * <p>
 * 请求为 HTTP POST 到 DynamicDeal 的地址;字段为 application/x-www-form-urlencoded,
 * 有文件(ParameterMap.setListFile)时为 multipart/form-data,每个文件一个名为 "file" 的部分。
 */
public class DynamicCode {

	/**
	 * 界面 id 的名字 -> id,由 Evtezo.init 从应用的 R.id 填入
	 */
	public static Map<String, Integer> customViewIdMap = new HashMap<>();

	/**
	 * multipart 请求中文件部分的字段名
	 */
	public static final String FILE_FIELD = "file";

	/**
	 * In milliseconds: 10 s to connect and 30 s of silence while reading; a timeout surfaces as an
	 * exception that actionPerformed turns into a parseError result.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private Controller controller;

	public DynamicCode(Controller controller) {
		this.controller = controller;
	}

	/**
	 * 控制器类上 @C 声明的布局
	 */
	public int getLayoutId() {
		// The controller class or one of its superclasses must carry @C; otherwise getAnnotation
		// returns null and this throws NullPointerException.
		return controller.getClass().getAnnotation(C.class).Layout();
	}

	public String getModuleName() {
		return controller.getClass().getSimpleName();
	}

	/**
	 * 控制器(及其父类,到 android 框架类为止)中名字是某个界面 id 名的字段,设为该 id 的视图;
	 * support Fragment 类型的字段设为该 id 的 fragment。类型不符的字段不动。
	 */
	public void bind() {
		// Walks up the class chain so fields declared in the app's own base controllers are bound
		// too, and stops at the first android. or java. class so framework fields are never
		// matched against id names.
		for (Class<?> cls = controller.getClass(); cls != null; cls = cls.getSuperclass()) {
			String name = cls.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			for (Field field : cls.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Integer id = customViewIdMap.get(field.getName());
				if (id == null) {
					continue;
				}
				Object value;
				// Fields whose type is the support Fragment or a subclass are looked up among
				// fragments; every other field is looked up among views.
				if (Fragment.class.isAssignableFrom(field.getType())) {
					value = findFragment(id);
				} else {
					value = controller.findViewById(id);
				}
				// isInstance is false for null, so an id with nothing on screen, or an object of
				// an unrelated class, leaves the field unchanged. Example: a TextView field
				// matched to a Button id is set, because Button extends TextView; an ImageView
				// field is not.
				if (field.getType().isInstance(value)) {
					try {
						// Needed for private fields, which set would otherwise reject with
						// IllegalAccessException.
						field.setAccessible(true);
						field.set(controller, value);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Fragment findFragment(int id) {
		// An activity searches its own fragment manager; a fragment searches its child fragments
		// first, then the manager it is attached to, which is null while detached. Any other
		// controller gets null, which leaves the field untouched.
		if (controller instanceof FragmentActivity) {
			return ((FragmentActivity) controller).getSupportFragmentManager().findFragmentById(id);
		}
		if (controller instanceof Fragment) {
			Fragment fragment = (Fragment) controller;
			Fragment found = fragment.getChildFragmentManager().findFragmentById(id);
			if (found == null && fragment.getFragmentManager() != null) {
				found = fragment.getFragmentManager().findFragmentById(id);
			}
			return found;
		}
		return null;
	}

	/**
	 * 在线程池中执行请求,解析后在主线程交给 actionDeal.handleResult;
	 * 控制器已销毁或请求被停止(FileUpLoadActionDeal.stop)时不交回。
	 * actionDeal 是 ProgressMonitor 时上传进度交给它。
	 */
	public void actionPerformed(final ActionDeal actionDeal, final DynamicDeal dynamicDeal,
								final DataParser dataParser, final JDIParamParser jdiParamParser,
								final ParameterMap params) {
		// A new ActionInfo for each call: it is the handle that controllerDestroy and an upload
		// stop mark, and the entry removed from the registry at the end.
		final ActionInfo actionInfo = new ActionInfo(controller);
		if (actionDeal instanceof FileUpLoadActionDeal) {
			((FileUpLoadActionDeal) actionDeal).setActionInfo(actionInfo);
		}
		// Progress is reported only when the deal implements ProgressMonitor and only on the
		// multipart path; otherwise monitor is null and no callback is made.
		final ProgressMonitor monitor = actionDeal instanceof ProgressMonitor ? (ProgressMonitor) actionDeal : null;
		ThreadPoolManager.getInstance().execAction(actionInfo, new Runnable() {
			@Override
			public void run() {
				ActionBundle result;
				// Any failure, whether network, an HTTP error status thrown by getInputStream, a
				// stopped upload or a parse error, becomes a parseError result, so handleResult
				// sees both success and failure.
				try {
					String response = post(dynamicDeal.getUrl(), jdiParamParser.parse(params),
							params.getListFile(), monitor, actionInfo);
					result = dataParser.parse(dynamicDeal, response);
				} catch (Exception e) {
					result = dataParser.parseError(dynamicDeal, e);
				}
				// This first check avoids posting to the main thread when nobody wants the result;
				// the entry is removed here because the runnable that would otherwise remove it is
				// never posted.
				if (!isAlive(actionInfo)) {
					ThreadPoolManager.removeActionTask(actionInfo);
					L.d(L.TAG, dynamicDeal.getUrl() + " 控制器已销毁或请求已停止,不回调结果");
					return;
				}
				final ActionBundle ab = result;
				// 交回前一直登记着,控制器在此之间销毁时 controllerDestroy 仍能标记它
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The status is checked again because the controller may be destroyed
						// while this runnable waits in the main queue.
						ThreadPoolManager.removeActionTask(actionInfo);
						if (isAlive(actionInfo)) {
							actionDeal.handleResult(ab);
						}
					}
				});
			}
		});
	}

	/**
	 * True only while controllerStatus is CONTROLLER_STATUS_HOLDER and actionStatus is
	 * ACTION_STATUS_HOLDE; a change to either one suppresses the result.
	 */
	private static boolean isAlive(ActionInfo info) {
		return info.controllerStatus == JDIInfo.CONTROLLER_STATUS_HOLDER
				&& info.actionStatus == JDIInfo.ACTION_STATUS_HOLDE;
	}

	private static String post(String url, Map<String, String> fields, List<File> files,
							   ProgressMonitor monitor, ActionInfo info) throws IOException {
		L.d(L.TAG, "POST " + url + " " + fields);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// A non-empty file list switches the body to multipart; a null or empty list sends
			// plain form fields.
			if (files != null && !files.isEmpty()) {
				writeMultipart(conn, fields, files, monitor, info);
			} else {
				byte[] body = encodeForm(fields).getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming sends Content-Length up front and writes the body without
				// buffering it inside the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop; the whole body is then
			// decoded as UTF-8.
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}

	/**
	 * Joins key=value pairs with '&' in the map's iteration order, each side URL-encoded as UTF-8;
	 * for example a -> "x y" becomes a=x+y, and a null value b gives b=.
	 */
	private static String encodeForm(Map<String, String> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 写 multipart/form-data 请求体: 先是各个字段,再是每个文件(字段名 FILE_FIELD)。
	 * 进度为已写出的文件字节数 / 文件总字节数;请求被停止时中断上传。
	 */
	private static void writeMultipart(HttpURLConnection conn, Map<String, String> fields, List<File> files,
									   ProgressMonitor monitor, ActionInfo info) throws IOException {
		String boundary = "----EvtezoBoundary" + System.currentTimeMillis();
		byte[] lineEnd = "\r\n".getBytes("UTF-8");

		// Field parts are assembled in memory first so their exact byte count is known before the
		// length is fixed.
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			head.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		List<byte[]> fileHeads = new ArrayList<>();
		long total = 0;
		for (File file : files) {
			// The content type is guessed from the file extension, with application/octet-stream
			// when it is unknown.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			fileHeads.add(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			total += file.length();
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");

		// The exact body size is the field parts plus, for each file, its header, its bytes and
		// one CRLF, plus the closing boundary. Example: 100 bytes of fields, one file with a
		// 120-byte header and 1000 bytes, and a 40-byte tail gives 100 + 1000 + 40 + 120 + 2 =
		// 1262. Files must keep their size until they are sent.
		long length = head.size() + total + tail.length;
		for (byte[] fileHead : fileHeads) {
			length += fileHead.length + lineEnd.length;
		}

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		head.writeTo(out);
		long sent = 0;
		byte[] buffer = new byte[8192];
		for (int i = 0; i < files.size(); i++) {
			out.write(fileHeads.get(i));
			InputStream in = new FileInputStream(files.get(i));
			try {
				int len;
				while ((len = in.read(buffer)) > 0) {
					// Checked before each chunk, so a changed actionStatus ends the upload within
					// one buffer; the IOException becomes a parseError result that isAlive then
					// keeps from being delivered.
					if (info.actionStatus != JDIInfo.ACTION_STATUS_HOLDE) {
						throw new IOException("上传已停止");
					}
					out.write(buffer, 0, len);
					sent += len;
					if (monitor != null) {
						// Cumulative across all files: two 4000-byte files report sent rising to
						// 8000 out of a total of 8000.
						monitor.progress(total, sent);
					}
				}
			} finally {
				in.close();
			}
			// The CRLF that closes each file part before the next boundary; it is counted in
			// length above.
			out.write(lineEnd);
		}
		out.write(tail);
		out.close();
	}
}
