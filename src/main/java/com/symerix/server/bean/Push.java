/*
 * Carries a push notification's type, message and pncode. A Push is built either by parsing a JSON
 * payload or directly from a message string.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Push extends Entity {
	private int type; // 2 时带有 pncode
	/**
	 * Shadows the inherited message; the overridden getter and setter below read and write this
	 * field.
	 */
	private String message;
	private String pnCode;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public String getPnCode() {
		return pnCode;
	}

	public void setPnCode(String pnCode) {
		this.pnCode = pnCode;
	}

	public static Push parse(String pushMessage) throws AppException {
		Push push = new Push();
		try {
			JSONObject js = new JSONObject(pushMessage);
			push.setType(js.getInt("type"));
			// pncode is read only when type is 2; for other types pnCode stays null.
			if (js.getInt("type") == 2) {
				push.setPnCode(js.getString("pncode"));
			}
			push.setMessage(js.getString("message"));
		} catch (JSONException e) {
			// Logs the raw payload before rethrowing, so the input that failed can be seen.
			Logger.i(pushMessage);
			throw AppException.json(e);
		}
		return push;
	}

	/**
	 * Builds a Push without any parsing; type keeps its default of 0 and pnCode stays null.
	 */
	public static Push generatePush(String msg) {
		Push push = new Push();
		push.setMessage(msg);

		return push;

	}

	public static Push generatePush(String title, String type, String msg) {
		Push push = new Push();
		push.setMessage(msg);

		return push;
	}

}
