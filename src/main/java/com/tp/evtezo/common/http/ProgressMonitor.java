/*
 * Receives upload progress as a total length and the amount completed.
 */
package com.tp.evtezo.common.http;

/**
 * 文件上传进度传输监听器
 *
 */
public interface ProgressMonitor {

	void progress(float total, float progress);

}
