package com.evtezo.tzx.bean;

/**
 * A notice label offered by the filter dialog: its id (sent as "label"), name and icon.
 */
public class Tag {

	private int id;
	private String name;
	private int res;
	private boolean selected = false;

	public Tag(int id, String name, int res) {
		this.id = id;
		this.name = name;
		this.res = res;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRes() {
		return res;
	}

	public boolean isSelected() {
		return selected;
	}
}
