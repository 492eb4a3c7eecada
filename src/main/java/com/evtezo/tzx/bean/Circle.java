package com.evtezo.tzx.bean;

import com.tp.evtezo.util.TimeUtil;

/**
 * A circle post (朋友圈动态). The list binds head_path, title, create_time and nickname by field name
 * on this class itself, so those fields are declared here again and their accessors override the
 * notice's. hasNew marks a post with comments not yet seen.
 */
public class Circle extends Notice {

	private String head_path = "";
	private String title = "";
	private String create_time = "";
	private String nickname = "";
	private boolean hasNew = false;

	public String getHead_path() {
		return head_path;
	}

	/**
	 * A full URL is kept, a server path (anything with a ".") gets the host in front, anything
	 * else gives "".
	 */
	public void setHead_path(String head_path) {
		this.head_path = toUrl(head_path);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Takes a timestamp in seconds, as the server sends it, and keeps the description text from
	 * TimeUtil; a text that is no number (a list's cached copy, read back) is kept as it is.
	 */
	@Override
	public void setCreate_time(String create_time) {
		this.create_time = TimeUtil.getDescriptionTime(create_time);
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
