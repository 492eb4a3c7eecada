/*
 * Holds one comment as read from the server: its author, text, ids, an optional voice clip and
 * picture id, and a list of child comments of the same type in data. Most members are plain
 * accessors. The setters for the head image and the audio turn server paths into absolute URLs by
 * prefixing the app's host, so views can load them as given. String fields start empty rather than
 * null, except uid.
 */
package com.evtezo.tzx.bean;

import java.io.File;
import java.util.List;

public class Comment {
	
	private int fid;
	private int id;
	private String uid;
	private String content="";
	private String user_name="";
	private String pid_name="";
	private String create_time="";
	private String user_head="";
	private int pid;
	/**
	 * Child comments. This is null until setData is called, so readers must check it before
	 * iterating.
	 */
	private List<Comment> data;
	private int topic_id;
	private String audio="";
	private int audio_time;
	private File audio_file;
	private String pic_id="";
	private int school_id=0;
	public int getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public void setPid_name(String pid_name) {
		this.pid_name = pid_name;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setUser_head(String user_head) {
		if (user_head.contains("http://")) {
			this.user_head =user_head;
		}else if (user_head.contains(".")) {
			this.user_head = "http://www.campus-app.example"+user_head;
		}else {
			this.user_head ="";
		}
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getFid() {
		return fid;
	}
	public int getId() {
		return id;
	}
	public String getUid() {
		return uid;
	}
	public String getContent() {
		return content;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getPid_name() {
		return pid_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getUser_head() {
		return user_head;
	}
	public int getPid() {
		return pid;
	}
	public List<Comment> getData() {
		return data;
	}
	public void setData(List<Comment> data) {
		this.data = data;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		if (audio.contains("http://")) {
			this.audio = audio;
		}else {
			this.audio = "http://www.campus-app.example"+audio;
		}
	}
	
	public int getAudio_time() {
		return audio_time;
	}
	public void setAudio_time(int audio_time) {
		this.audio_time = audio_time;
	}
	
	public File getAudio_file() {
		return audio_file;
	}
	public void setAudio_file(File audio_file) {
		this.audio_file = audio_file;
	}
	public String getPic_id() {
		return pic_id;
	}
	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	
}
