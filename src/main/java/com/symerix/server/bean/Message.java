/*
 * Holds one entry of the user's message list as plain fields, each with a getter and a setter;
 * nothing is parsed or checked here. The fields that describe the message are all strings,
 * including is_new and is_push, so callers compare their text.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

/**
 * One message of the user's message list. The text may hold a voice as
 * "[record duration=N]http://...mp3[/record]". playing and downloading are the voice button's
 * state in the list.
 */
public class Message extends Entity {
	private String message_id;
	private String type;
	private String user_id;
	private String from_nickname;
	private String from_uid;
	private String from_avatar;
	private String title;
	private String created_at;
	/**
	 * Kept as text, exactly as it was set; no boolean conversion is done.
	 */
	private String is_new;
	private String is_push;
	/**
	 * The setter keeps the given Params object and the getter returns that same object, so a
	 * change made through either is seen by both.
	 */
	private Params params;
	/**
	 * playing and downloading are set only through their setters, so a new Message has both at 0.
	 */
	private int playing;
	private int downloading;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFrom_nickname() {
		return from_nickname;
	}

	public void setFrom_nickname(String from_nickname) {
		this.from_nickname = from_nickname;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}

	public String getIs_push() {
		return is_push;
	}

	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public int getPlaying() {
		return playing;
	}

	public void setPlaying(int playing) {
		this.playing = playing;
	}

	public int getDownloading() {
		return downloading;
	}

	public void setDownloading(int downloading) {
		this.downloading = downloading;
	}
}
