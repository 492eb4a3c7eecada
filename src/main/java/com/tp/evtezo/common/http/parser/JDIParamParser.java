package com.tp.evtezo.common.http.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 生成 JDI 请求的表单字段: ParameterMap 的字段,登录后再加上 sid。
 */
public class JDIParamParser {

	/**
	 * 登录得到的会话 id,不为 null 时每个请求都带上表单字段 "sid"
	 */
	public static String sid;

	public Map<String, String> parse(ParameterMap params) {
		Map<String, String> fields = new LinkedHashMap<>(params);
		if (sid != null) {
			fields.put("sid", sid);
		}
		return fields;
	}
}
