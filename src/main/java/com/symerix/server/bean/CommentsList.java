package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of comments, with the cursor for the next page and the total count.
 */
public class CommentsList extends Entity {
	private long next_cursor;
	private int total_number;
	private List<Comment> commentsList;
	private Result result;
	
	/**
	 * Starts empty, so getCommentsList is never null unless setCommentsList passes null.
	 */
	public CommentsList(){
		commentsList = new ArrayList<Comment>();
	}

	public List<Comment> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<Comment> commentsList) {
		this.commentsList = commentsList;
	}

	public long getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(long next_cursor) {
		this.next_cursor = next_cursor;
	}

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Same result rules as Comment.parse: null unless result is 1 or 0; on 0 the list is empty and
	 * only the Result is set.
	 */
	public static CommentsList parse(String result) throws AppException,
			IOException {
		CommentsList commentlist = null;
		Result res = new Result();

		try {
			JSONObject js = new JSONObject(result);
			if (js.getInt("result") == 1) {
				res.setError_code(Result.RESULT_OK);
				commentlist = new CommentsList();
				JSONObject info = js.getJSONObject("info");
				JSONArray comments = info.getJSONArray("comments");
				// Unlike Comment.parse, each entry also needs source, oauth_type and oauth_theid;
				// downloading and playing stay at their default 0.
				for (int i = 0; i < comments.length(); i++) {
					Comment comment = new Comment();
					JSONObject commentObj = comments.getJSONObject(i);

					comment.setCommment_id(commentObj.getString("comment_id"));
					comment.setUser_id(commentObj.getString("user_id"));
					comment.setUser_nickname(commentObj
							.getString("user_nickname"));
					comment.setUser_link(commentObj.getString("user_link"));
					comment.setUser_avatar(commentObj.getString("user_avatar"));
					comment.setContent(commentObj.getString("content"));
					comment.setCreated_at(commentObj.getString("created_at"));
					comment.setParent_id(commentObj.getString("parent_id"));
					if (!commentObj.getString("parent_id").equals("0")) {
						ParentComment parent = new ParentComment();
						// A non-zero parent_id with an empty "parent" still gets a ParentComment
						// whose comment_id is "" and other fields null, so parentComment is null
						// only when parent_id is "0".
						if(StringUtils.isEmpty(commentObj.getString("parent"))){
							parent.setComment_id("");
							
							comment.setParentComment(parent);
						}else{

						parent.setComment_id(comments.getJSONObject(i)
								.getJSONObject("parent").getString("comment_id"));
						parent.setUser_id(comments.getJSONObject(i)
								.getJSONObject("parent").getString("user_id"));
						parent.setUser_nickname(comments.getJSONObject(i)
								.getJSONObject("parent").getString("user_nickname"));
						parent.setUser_avatar(comments.getJSONObject(i)
								.getJSONObject("parent").getString("user_avatar"));
						parent.setContent(comments.getJSONObject(i)
								.getJSONObject("parent").getString("content"));
						comment.setParentComment(parent);
						}
					}
					comment.setSource(comments.getJSONObject(i).getString(
							"source"));
					comment.setOauth_type(comments.getJSONObject(i).getString(
							"oauth_type"));
					comment.setOauth_theid(comments.getJSONObject(i).getString(
							"oauth_theid"));

					commentlist.getCommentsList().add(comment);
				}
				// Both keys are required even when the comments array is empty.
				commentlist.setNext_cursor(info.getLong("next_cursor"));
				commentlist.setTotal_number(info.getInt("total_number"));
				commentlist.setResult(res);
			} else {
				if (js.getInt("result") == 0) {
					commentlist = new CommentsList();
					res.setMessage(js.getString("message"));
					res.setError_code(js.getInt("error_code"));
					commentlist.setResult(res);
				}
			}
		} catch (JSONException e) {
			// Logs the raw reply and the trace before rethrowing, since the partly built list is
			// dropped.
			Logger.i(result);
			e.printStackTrace();
			throw AppException.json(e);
		}
		return commentlist;
	}
}
