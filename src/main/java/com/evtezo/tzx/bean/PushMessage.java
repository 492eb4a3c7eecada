package com.evtezo.tzx.bean;

/**
 * An opened push notification: its title, its text and the extra JSON the server attached
 * (e.g. {"type":1,"id":5}), which decides what screen opens.
 */
public class PushMessage {

	private String title;
	private String alert;
	private String extra;

	public PushMessage(String title, String alert, String extra) {
		this.title = title;
		this.alert = alert;
		this.extra = extra;
	}

	public String getTitle() {
		return title;
	}

	public String getAlert() {
		return alert;
	}

	public String getExtra() {
		return extra;
	}
}
