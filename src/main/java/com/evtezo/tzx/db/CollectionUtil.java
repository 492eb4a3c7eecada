/*
 * Reports whether a list is empty, counting a null list as empty too.
 */
package com.evtezo.tzx.db;

import java.util.List;

public class CollectionUtil
{
	/**
	 * 判断list是否为空
	 */
	public static boolean isListEmpty(List list) {
		if(list == null || list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
