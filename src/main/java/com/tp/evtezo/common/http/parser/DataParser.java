package com.tp.evtezo.common.http.parser;

import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;

/**
 * 把一次请求的回应(或请求失败)变成 ActionBundle
 */
public interface DataParser {

	/**
	 * @param response 服务器返回的文本
	 */
	ActionBundle parse(DynamicDeal dynamicDeal, String response);

	/**
	 * 请求没有得到回应(网络错误等)
	 */
	ActionBundle parseError(DynamicDeal dynamicDeal, Exception e);
}
