/*
 * Parses the server's reply about the newest version. On success versionCode, versionName,
 * downloadUrl and updateLog come from "info"; otherwise only the inherited error_code and message
 * are set.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest version of the app, as the server offers it.
 */
public class Update extends Entity {
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	public String updateLog;

	/**
	 * Result 1 fills every field from "info" and sets error_code to -1; any other result copies
	 * error_code and message. A missing key is an AppException.
	 */
	public static Update parse(String str) throws AppException {
		Update update = new Update();
		try {
			JSONObject js = new JSONObject(str);
			if (js.getInt("result") == 1) {
				update.error_code = Result.RESULT_OK;
				JSONObject info = js.getJSONObject("info");
				// version_code arrives as a string and is turned into an int, e.g. "12" gives 12.
				// A value such as "1.2" throws NumberFormatException, which is wrapped into the
				// same AppException as a JSON error.
				update.versionCode = Integer.parseInt(info.getString("version_code"));
				update.versionName = info.getString("version_name");
				update.downloadUrl = info.getString("download_url");
				update.updateLog = info.getString("update_log");
			} else {
				update.error_code = js.getInt("error_code");
				update.message = js.getString("message");
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		} catch (NumberFormatException e) {
			throw AppException.json(e);
		}
		return update;
	}
}
