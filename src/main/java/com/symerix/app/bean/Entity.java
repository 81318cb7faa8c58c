/*
 * Carries the fields that every bean shares: an id, a server error code with its message, and a
 * notice. Being Serializable lets beans be written with object streams.
 */
package com.symerix.app.bean;

import java.io.Serializable;

/**
 * Base of every bean. A server reply of result 1 sets error_code to -1; result 0 copies the
 * server's error_code and message.
 */
public class Entity implements Serializable {

	protected int id;
	protected int error_code;
	protected String message;
	protected String notice;

	public int getId() {
		return id;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotice() {
		return notice;
	}
}
