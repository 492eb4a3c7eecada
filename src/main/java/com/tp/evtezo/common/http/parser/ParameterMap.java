/*
 * Ordered form fields built from alternating name/value arguments, plus an optional file list that
 * stays null until setListFile is called.
 */
package com.tp.evtezo.common.http.parser;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 请求的表单字段(按加入顺序),以及要上传的文件(有文件时请求为 multipart/form-data)。
 */
public class ParameterMap extends LinkedHashMap<String, String> {

	private List<File> listFile;

	/**
	 * @param pairs 依次为 名字, 值, 名字, 值 ...
	 */
	public ParameterMap(String... pairs) {
		// The test i + 1 < length drops a trailing name that has no value: ("a", "1", "b") yields
		// only a=1.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			put(pairs[i], pairs[i + 1]);
		}
	}

	public List<File> getListFile() {
		return listFile;
	}

	public void setListFile(List<File> listFile) {
		this.listFile = listFile;
	}
}
