package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Barcode details from a server reply, every field kept as the server's string.
 */
public class BarCodeContent extends Entity {

	public String barcode_id;
	public String user_id;
	public String content;
	public String thumb;
	public String created_at;
	public String visitor_count;
	public String geo;
	public String hash;
	public String lovecode;
	public String url;
	public String editable;

	/**
	 * Result 1 fills every field from "info" and sets error_code to -1; any other result copies
	 * only error_code and message. A missing key or bad JSON becomes an AppException.
	 */
	public static BarCodeContent parse(String str) throws AppException,
			IOException {
		BarCodeContent bcc = new BarCodeContent();
		try {
			JSONObject js = new JSONObject(str);
			if (js.getInt("result") == 1) {
				bcc.error_code = Result.RESULT_OK;
				js = js.getJSONObject("info");
				bcc.barcode_id = js.getString("barcode_id");
				bcc.user_id = js.getString("user_id") ;
				bcc.content = js.getString("content");
				bcc.thumb = js.getString("thumb");
				bcc.created_at = js.getString("created_at");
				bcc.visitor_count = js.getString("visitor_count");
				bcc.geo = js.getString("geo");
				bcc.hash = js.getString("hash");
				bcc.lovecode = js.getString("lovecode");
				bcc.url = js.getString("url");
				bcc.editable = js.getString("editable");

			} else {
				bcc.error_code = js.getInt("error_code");
				bcc.message = js.getString("message");
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return bcc;
	}
}
