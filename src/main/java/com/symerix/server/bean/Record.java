/*
 * Turns the server's reply to publishing a voice into a Record. On success the comment's fields
 * come from "info"; otherwise only the inherited error_code and message are set. MOMOCardPubVoice
 * compares error_code with Result.RESULT_OK to tell the two apart.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice published on a card: the comment that carries it, whose content is
 * "[record duration=N]url[/record]".
 */
public class Record extends Entity {
	public String comment_id;
	public String content;
	/**
	 * Kept as the string the server sent, not as a number.
	 */
	public String duration;
	public String url;
	public String created_at;

	/**
	 * Result 1 fills every field from "info" and sets error_code to -1; any other result copies
	 * error_code and message. A missing key is an AppException.
	 */
	public static Record parse(String str) throws AppException {
		Record record = new Record();
		try {
			JSONObject js = new JSONObject(str);
			// If the result key is missing or not a number, a JSONException is thrown here and
			// becomes an AppException, so no half-filled Record is returned.
			if (js.getInt("result") == 1) {
				record.error_code = Result.RESULT_OK;
				JSONObject info = js.getJSONObject("info");
				record.comment_id = info.getString("comment_id");
				record.content = info.getString("content");
				record.duration = info.getString("duration");
				record.url = info.getString("url");
				record.created_at = info.getString("created_at");
			} else {
				record.error_code = js.getInt("error_code");
				record.message = js.getString("message");
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return record;
	}
}
