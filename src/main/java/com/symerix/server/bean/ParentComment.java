/*
 * Holds the answered comment's id, its author's id, nickname and avatar, and its text as plain
 * string fields. Each field has a getter and a setter with no checks and stays null until set.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

/**
 * The comment that a reply answers.
 */
public class ParentComment extends Entity {
	private String comment_id;
	private String user_id;
	private String user_nickname;
	private String user_avatar;
	private String content;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
