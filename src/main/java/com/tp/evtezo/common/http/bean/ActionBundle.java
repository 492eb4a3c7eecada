package com.tp.evtezo.common.http.bean;

/**
 * 一次请求的结果: isNormal 为成功;成功时 data 为解析后的数据,失败时 msg/code 说明原因。
 */
public class ActionBundle<T> {
	public boolean isNormal;
	public T data;
	public String msg;
	public int code;
}
