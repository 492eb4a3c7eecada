package com.evtezo.tzx.bean;

/**
 * A school the login screen offers; its id is sent as "school" with the login.
 */
public class School {

	private int id;
	private String school_name = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
}
