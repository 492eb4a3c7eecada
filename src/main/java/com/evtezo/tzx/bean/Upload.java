package com.evtezo.tzx.bean;

/**
 * One uploaded file as the upload api returns it: its id (sent back with a post) and its server path.
 */
public class Upload {

	private int id;
	private String path = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
