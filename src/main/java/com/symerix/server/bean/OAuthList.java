/*
 * Parses a reply that lists third-party login bindings into OAuthFeedBack entries and a separate
 * Result status. On result 1 each info array entry yields one entry with type and state, plus id,
 * nickname, avatar and expiry when state is 1. On result 0 the message and error_code go into the
 * Result. For any other result value getResult stays null. A JSONException is logged with the raw
 * reply and rethrown as an AppException.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthList extends Entity{
	private List<OAuthFeedBack> oauthlist = new ArrayList<OAuthFeedBack>();
	private Result result;
	
	
	
	
	public List<OAuthFeedBack> getOauthlist() {
		return oauthlist;
	}



	public void setOauthlist(List<OAuthFeedBack> oauthlist) {
		this.oauthlist = oauthlist;
	}



	public Result getResult() {
		return result;
	}



	public void setResult(Result result) {
		this.result = result;
	}



	public static OAuthList parse(String postResult) throws AppException {
		OAuthList oauthlist = new OAuthList();
		Result result = new Result();
		JSONObject js;
		JSONArray info;
		try {
			js = new JSONObject(postResult);
			if (js.getInt("result") == 1) {
				result.setError_code(Result.RESULT_OK);
				info = js.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					OAuthFeedBack oauth = new OAuthFeedBack();
					oauth.setOauth_type(info.getJSONObject(i).getString(
							"oauth_type"));
					oauth.setState(info.getJSONObject(i).getInt(
							"state"));
					// State is read again from the JSON rather than through the getter. Entries
					// with any other state keep null for these four fields, so those keys may be
					// absent from such entries.
					if (info.getJSONObject(i).getInt(
							"state") == 1) {
						oauth.setOauth_theid(info.getJSONObject(i).getString(
								"oauth_theid"));
						oauth.setOauth_nickname(info.getJSONObject(i)
								.getString("oauth_nickname"));
						oauth.setOauth_avatar(info.getJSONObject(i).getString(
								"oauth_avatar"));
						oauth.setOauth_expire(info.getJSONObject(i).getString(
								"expires_in"));

					}
					oauthlist.getOauthlist().add(oauth);
				}
				// Attached only after every entry has parsed; an exception in the loop throws
				// instead of returning a partly built list.
				oauthlist.setResult(result);
			}else if (js.getInt("result") == 0) {
				result.setMessage(js.getString("message"));
				result.setError_code(js.getInt("error_code"));
				oauthlist.setResult(result);	
			}
			
		} catch (JSONException e) {
			Logger.i(postResult);
			throw AppException.json(e);
		}
		return oauthlist;
	}
	
}
