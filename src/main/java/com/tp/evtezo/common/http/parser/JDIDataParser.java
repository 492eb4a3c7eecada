/*
 * Turns a JDI response text into an ActionBundle. The code field decides success, and the data is
 * then shaped by the DynamicDeal's list flag and data class. Any exception while parsing, and any
 * network failure passed to parseError, becomes a failed bundle with a fixed message and a
 * negative code.
 */
package com.tp.evtezo.common.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.util.L;

/**
 * 解析 JDI 接口的回应 {"code":0,"msg":"...","data":...}: code 为 0 是成功,否则失败(带 msg 与 code)。
 * 列表请求 data 为空时也按失败处理,msg 为 "暂无数据"。
 */
public class JDIDataParser implements DataParser {

	public static final String NO_DATA = "暂无数据";
	public static final String NETWORK_ERROR = "网络连接失败";
	public static final String PARSE_ERROR = "数据解析失败";
	/**
	 * Negative codes keep local failures apart from server codes: success is 0, and a server error
	 * keeps whatever nonzero code came back.
	 */
	public static final int CODE_NETWORK_ERROR = -1;
	public static final int CODE_PARSE_ERROR = -2;

	@Override
	public ActionBundle parse(DynamicDeal dynamicDeal, String response) {
		try {
			JSONObject json = JSON.parseObject(response);
			int code = json.getIntValue("code");
			String msg = json.getString("msg");
			if (code != 0) {
				return fail(msg, code);
			}
			ActionBundle ab = new ActionBundle();
			ab.code = code;
			ab.msg = msg;
			Object raw = json.get("data");
			Class dataClass = dynamicDeal.getDataClass();
			if (dynamicDeal.isList()) {
				// A missing data field, a non-array or an empty array all fail with NO_DATA but
				// keep code 0, so callers see isNormal false together with code 0.
				if (!(raw instanceof JSONArray) || ((JSONArray) raw).isEmpty()) {
					return fail(NO_DATA, code);
				}
				ab.data = ((JSONArray) raw).toJavaList(dataClass);
			} else if (dataClass == NoData.class) {
				ab.data = null;
			} else if (dataClass == String.class) {
				// String data is never null: absent data gives an empty string, and anything else
				// gives its toString text.
				ab.data = raw == null ? "" : raw.toString();
			} else {
				ab.data = raw == null ? null : json.getObject("data", dataClass);
			}
			ab.isNormal = true;
			return ab;
		} catch (Exception e) {
			L.e(L.TAG, dynamicDeal.getUrl() + " " + PARSE_ERROR + ": " + e);
			return fail(PARSE_ERROR, CODE_PARSE_ERROR);
		}
	}

	@Override
	public ActionBundle parseError(DynamicDeal dynamicDeal, Exception e) {
		L.e(L.TAG, dynamicDeal.getUrl() + " " + NETWORK_ERROR + ": " + e);
		return fail(NETWORK_ERROR, CODE_NETWORK_ERROR);
	}

	private ActionBundle fail(String msg, int code) {
		ActionBundle ab = new ActionBundle();
		ab.isNormal = false;
		ab.msg = msg;
		ab.code = code;
		return ab;
	}
}
