package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment, with an optional parent and a Result holding the server's error code and message.
 */
public class Comment extends Entity {

	/**
	 * Filled from the JSON key "comment_id".
	 */
	private String commment_id;
	private String user_id;
	private String user_nickname;
	private String user_link;
	private String user_avatar;
	private String content;
	private String created_at;
	private String parent_id;
	private ParentComment parentComment;
	private String source;
	private String oauth_type;
	private String oauth_theid;
	/**
	 * parse sets both to 0; only callers change them later.
	 */
	private int downloading;
	private int playing;
	private Result result;

	public String getCommment_id() {
		return commment_id;
	}

	public void setCommment_id(String commment_id) {
		this.commment_id = commment_id;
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

	public String getUser_link() {
		return user_link;
	}

	public void setUser_link(String user_link) {
		this.user_link = user_link;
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

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public ParentComment getParentComment() {
		return parentComment;
	}

	public void setParentComment(ParentComment parentComment) {
		this.parentComment = parentComment;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getOauth_type() {
		return oauth_type;
	}

	public void setOauth_type(String oauth_type) {
		this.oauth_type = oauth_type;
	}

	public String getOauth_theid() {
		return oauth_theid;
	}

	public void setOauth_theid(String oauth_theid) {
		this.oauth_theid = oauth_theid;
	}

	public int getDownloading() {
		return downloading;
	}

	public void setDownloading(int downloading) {
		this.downloading = downloading;
	}

	public int getPlaying() {
		return playing;
	}

	public void setPlaying(int playing) {
		this.playing = playing;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Returns null when result is neither 1 nor 0. On 1, error_code -1 marks success; on 0 only
	 * the Result is set and every other field stays null. JSON errors log the raw reply, then
	 * become AppException.
	 */
	public static Comment parse(String result) throws AppException, IOException {
		Comment comment = null;
		Result res = new Result();

		try {
			JSONObject js = new JSONObject(result);
			if (js.getInt("result") == 1) {
				res.setError_code(Result.RESULT_OK);
				comment = new Comment();
				JSONObject json = js.getJSONObject("info");
				comment.setCommment_id(json.getString("comment_id"));
				comment.setUser_avatar(json.getString("user_avatar"));
				comment.setUser_id(json.getString("user_id"));
				comment.setUser_nickname(json.getString("user_nickname"));
				comment.setUser_link(json.getString("user_link"));
				comment.setContent(json.getString("content"));
				comment.setCreated_at(json.getString("created_at"));
				comment.setParent_id(json.getString("parent_id"));
				// parent_id "0" means no parent and parentComment stays null; any other value
				// requires a "parent" object with all five keys, or parsing fails.
				if (!json.getString("parent_id").equals("0")) {
					ParentComment parent = new ParentComment();
					parent.setComment_id(json.getJSONObject("parent").getString(
							"comment_id"));
					parent.setUser_id(json.getJSONObject("parent").getString(
							"user_id"));
					parent.setUser_nickname(json.getJSONObject("parent")
							.getString("user_nickname"));
					parent.setUser_avatar(json.getJSONObject("parent")
							.getString("user_avatar"));
					parent.setContent(json.getJSONObject("parent").getString(
							"content"));
					comment.setParentComment(parent);
				}
				// Set explicitly so a parsed comment always starts neither downloading nor
				// playing.
				comment.setDownloading(0);
				comment.setPlaying(0);
				comment.setResult(res);
			} else {
				if (js.getInt("result") == 0) {
					comment = new Comment();
					res.setMessage(js.getString("message"));
					res.setError_code(js.getInt("error_code"));
					comment.setResult(res);
				}
			}
		} catch (JSONException e) {
			Logger.i(result);
			throw AppException.json(e);
		}
		return comment;
	}
}
