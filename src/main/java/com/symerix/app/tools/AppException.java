/*
 * Carries one of three failure kinds and, for an HTTP failure, its status code, then turns it into
 * a toast for the user. The constructor is private, so the factories http, io and json are the
 * only way to build one. wrap lets a catch block that met any exception pass it on as an
 * AppException without wrapping one twice.
 */
package com.symerix.app.tools;

import android.content.Context;

import com.symerix.R;

/**
 * A failed server call: an HTTP status other than 200, a network or read failure, or a reply that
 * could not be parsed. makeToast tells the user which one it was.
 */
public class AppException extends Exception {

	/**
	 * makeToast switches on these tags and has no default branch, so a type without a case there
	 * would show no toast at all.
	 */
	public final static byte TYPE_HTTP_CODE = 0x01;
	public final static byte TYPE_IO = 0x02;
	public final static byte TYPE_JSON = 0x03;

	private byte type;
	/**
	 * Only http sets a real status here; io and json leave it 0.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			UIHelper.ToastMessage(ctx, ctx.getString(R.string.http_status_code_error, code));
			break;
		case TYPE_IO:
			UIHelper.ToastMessage(ctx, R.string.io_exception_error);
			break;
		case TYPE_JSON:
			UIHelper.ToastMessage(ctx, R.string.xml_parser_failed);
			break;
		}
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * An AppException as it is; any other failure met while loading or reading a reply (a missing
	 * or malformed value) as a data failure, so the screens' handlers can show either.
	 */
	public static AppException wrap(Exception e) {
		return e instanceof AppException ? (AppException) e : json(e);
	}
}
