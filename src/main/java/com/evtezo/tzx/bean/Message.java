package com.evtezo.tzx.bean;

import com.tp.evtezo.util.TimeUtil;

import java.util.List;

/**
 * One row of the message list. flag: 0 system message, 1 friend request, -2 accepted request,
 * 2 comment. bundle is JSON text: for flag 1 an array of AddFriend, for flag 2 one Comment; the
 * screen parses it into addFriendList or comment when the row is used.
 */
public class Message {

	private int id;
	private int flag;
	private String title = "";
	private String content = "";
	private String bundle = "";
	private String create_time = "";
	private User send_user = new User();
	private List<AddFriend> addFriendList;
	private Comment comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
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

	public User getSend_user() {
		return send_user;
	}

	public void setSend_user(User send_user) {
		this.send_user = send_user;
	}

	public List<AddFriend> getAddFriendList() {
		return addFriendList;
	}

	public void setAddFriendList(List<AddFriend> addFriendList) {
		this.addFriendList = addFriendList;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	/**
	 * How to accept a friend request: url is the api query after "api.php?", params the form
	 * fields as "key,value,key,value".
	 */
	public static class AddFriend {

		private String url = "";
		private String params = "";

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getParams() {
			return params;
		}

		public void setParams(String params) {
			this.params = params;
		}
	}

	/**
	 * Where a comment message leads: the commented item's id, school and kind.
	 */
	public static class Comment {

		private int id;
		private int school_id;
		private String kind = "";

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

		public String getKind() {
			return kind;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		@Override
		public String toString() {
			return "Comment{id=" + id + ", school_id=" + school_id + ", kind=" + kind + "}";
		}
	}
}
