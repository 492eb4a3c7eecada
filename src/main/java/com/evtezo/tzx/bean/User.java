package com.evtezo.tzx.bean;

/**
 * A user: the logged-in account (login also returns sid and token) or a friend / looked-up person.
 * Chat and push ids are school_id + "_" + uid. isSelect is the friend picker's local check mark.
 */
public class User {

	private int uid;
	private int school_id;
	private String nickname = "";
	private String head_path = "";
	private String sid = "";
	private String token = "";
	/** 0 until the first password change after a first login. */
	private int tag;
	/** 1 when following this friend. */
	private int concern;
	private String mobile = "";
	private String phone = "";
	/** 0 male, otherwise female. */
	private int sex;
	private String year = "";
	private String school_name = "";
	private String college_name = "";
	private String banji = "";
	private boolean isSelect = false;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_path() {
		return head_path;
	}

	/**
	 * A full URL is kept, a server path (anything with a ".") gets the host in front, anything
	 * else gives "".
	 */
	public void setHead_path(String head_path) {
		if (head_path.contains("http://")) {
			this.head_path = head_path;
		} else if (head_path.contains(".")) {
			this.head_path = "http://www.campus-app.example" + head_path;
		} else {
			this.head_path = "";
		}
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getConcern() {
		return concern;
	}

	public void setConcern(int concern) {
		this.concern = concern;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getCollege_name() {
		return college_name;
	}

	public void setCollege_name(String college_name) {
		this.college_name = college_name;
	}

	public String getBanji() {
		return banji;
	}

	public void setBanji(String banji) {
		this.banji = banji;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
