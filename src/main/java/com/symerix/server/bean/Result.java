/*
 * Holds the status of a server call as a numeric code and a message, parsed from a JSON response
 * that carries a result flag. Result 1 sets RESULT_OK and takes the message from info. Result 0
 * copies the server's error_code and message.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends Entity {
	/**
	 * Defaults to 0, and parse leaves it at 0 when result is neither 1 nor 0.
	 */
	private int error_code = 0;
	private String message;
	public static final int ERROR_NOT_IN_CACHE = 2;
	public static final int RESULT_OK = -1;

	/**
	 * These accessors override the inherited ones so that callers read this class's own fields.
	 */
	@Override
	public int getError_code() {
		return error_code;
	}

	@Override
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Result [error_code=" + error_code + ", message=" + message
				+ "]";
	}

	public static Result parse(String result) throws AppException, IOException {
		Result res = new Result();
		try {
			JSONObject js = new JSONObject(result);
			if (js.getInt("result") == 1) {
				res.setError_code(RESULT_OK);
				res.setMessage(js.getJSONObject("info").getString("message"));
			} else if (js.getInt("result") == 0) {
				res.setMessage(js.getString("message"));
				res.setError_code(js.getInt("error_code"));
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return res;
	}

}
