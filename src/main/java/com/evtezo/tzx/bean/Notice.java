package com.evtezo.tzx.bean;

import com.tp.evtezo.util.TimeUtil;

import java.io.Serializable;

/**
 * A notice (公告), and the base of Circle. The list binds title, create_time and des by field name,
 * so they are declared here. from 1 means the content is HTML. pictures is a comma-joined list of
 * server paths; audio and video_id are file locations made into full URLs.
 */
public class Notice implements Serializable {

	private int id;
	private int school_id;
	private String title = "";
	private String des = "";
	private String content = "";
	private String create_time = "";
	private String nickname = "";
	private int from;
	/** 1 通告, 2 会议. */
	private int label;
	private String pictures = "";
	private String audio = "";
	private int audio_time;
	private String video_id = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSchool_id() {
		return school_id;
	}

	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Takes a timestamp in seconds, as the server sends it, and keeps the description text from
	 * TimeUtil; a text that is no number (a list's cached copy, read back) is kept as it is.
	 */
	public void setCreate_time(String create_time) {
		this.create_time = TimeUtil.getDescriptionTime(create_time);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getAudio() {
		return audio;
	}

	/**
	 * A full URL is kept, a server path (anything with a ".") gets the host in front, anything
	 * else gives "".
	 */
	public void setAudio(String audio) {
		this.audio = toUrl(audio);
	}

	public int getAudio_time() {
		return audio_time;
	}

	public void setAudio_time(int audio_time) {
		this.audio_time = audio_time;
	}

	public String getVideo_id() {
		return video_id;
	}

	/**
	 * Same rule as setAudio.
	 */
	public void setVideo_id(String video_id) {
		this.video_id = toUrl(video_id);
	}

	static String toUrl(String path) {
		if (path.contains("http://")) {
			return path;
		} else if (path.contains(".")) {
			return "http://www.campus-app.example" + path;
		}
		return "";
	}
}
