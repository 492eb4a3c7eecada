package com.evtezo.tzx.bean;

/**
 * The newest app version the server offers: its version code (compared with the installed one),
 * version name, what changed and where the apk is downloaded from.
 */
public class AppVersion {

	private int code;
	private String name = "";
	private String description = "";
	private String url = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
