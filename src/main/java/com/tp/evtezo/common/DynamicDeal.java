package com.tp.evtezo.common;

/**
 * 一次请求的描述: 地址,以及 data 解析成什么。
 * isList 为 true 时 data 是 JSON 数组,解析为 List&lt;dataClass&gt;;否则为一个对象
 * (NoData 表示不要 data,String 表示按原文取 data)。
 */
public class DynamicDeal {
	private boolean isList;
	private Class dataClass;
	private String url;

	public DynamicDeal(boolean isList, Class dataClass, String url) {
		this.isList = isList;
		this.dataClass = dataClass;
		this.url = url;
	}

	public boolean isList() {
		return isList;
	}

	public Class getDataClass() {
		return dataClass;
	}

	public String getUrl() {
		return url;
	}
}
