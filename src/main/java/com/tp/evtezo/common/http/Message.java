/*
 * Read-only holder for one failure text; the private constructor leaves obtainMessage as the only
 * way to create one.
 */
package com.tp.evtezo.common.http;

/**
 * 文件加载失败时交给 OnLoadListener.loadFail 的说明
 */
public class Message {
	private String message;

	private Message(String message) {
		this.message = message;
	}

	public static Message obtainMessage(String message) {
		return new Message(message);
	}

	public String getMessage() {
		return message;
	}
}
