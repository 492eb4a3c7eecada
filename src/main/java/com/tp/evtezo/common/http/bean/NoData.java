package com.tp.evtezo.common.http.bean;

/**
 * 作为数据类型时表示不关心返回的 data
 */
public class NoData {
}
