/*
 * Holds one entry of the more-features list as the server sends it: category, author, text, view
 * count, times, link, cover and school, mostly as strings. The accessors are plain except two
 * setters. setCreate_time stores TimeUtil's description text in place of the raw timestamp, so
 * getCreate_time returns display text. setCover_path makes the cover path absolute, using the same
 * three-way rule as Comment.setUser_head. Fields stay null until set.
 */
package com.evtezo.tzx.bean;

import com.tp.evtezo.util.TimeUtil;

public class More {
	
	private String category_id;	//表示分类ID
	private int 	id;	//	表示更多功能ID
	private String uid;
	private String title;	//	表示更多功能标题
	private String des;		//表示更多功能描述
	private String view;	//	表示用户浏览量
	private String create_time;	//表示第一次编写时间
	private String update_time;	//表示最新修改时间
	private String nickname;
	
	private String url;
	private String content;
	private String cover;	
	private String school_id;
	private String kind;
	/**
	 * After setCover_path this is an absolute URL or empty. For example, /img/c.png becomes the
	 * host followed by /img/c.png, and a value with no dot, such as 0, becomes empty.
	 */
	private String cover_path;

	public void setId(int id) {
		this.id = id;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setView(String view) {
		this.view = view;
	}


	/**
	 * Takes a timestamp in seconds, as the server sends it, and keeps the description text from
	 * TimeUtil; a text that is no number (a list's cached copy, read back) is kept as it is.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = TimeUtil.getDescriptionTime(create_time);
	}


	/**
	 * Stored raw, unlike create_time, so the two time fields can differ in format.
	 */
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}


	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public void setCover(String cover) {
		this.cover = cover;
	}


	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public void setCover_path(String cover_path) {
		if (cover_path.contains("http://")) {
			this.cover_path = cover_path;
		}else if (cover_path.contains(".")) {
			this.cover_path = "http://www.campus-app.example"+cover_path;
		}else {
			this.cover_path ="";
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUid() {
		return uid;
	}
	public String getCategory_id() {
		return category_id;
	}

	public String getDes() {
		return des;
	}

	public String getView() {
		return view;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public String getCover() {
		return cover;
	}
	

	public String getSchool_id() {
		return school_id;
	}

	public String getKind() {
		return kind;
	}


	public String getNickname() {
		return nickname;
	}


	public String getCover_path() {
		return cover_path;
	}
	
}
