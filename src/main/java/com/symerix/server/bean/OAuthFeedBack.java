/*
 * Holds one third-party login binding as private fields behind getters and setters.
 * OAuthList.parse fills type and state for every entry, and fills nickname, id, avatar and expiry
 * only when state is 1.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class OAuthFeedBack extends Entity{
	private String oauth_type ;
	private String oauth_nickname ;
	private String oauth_theid ;
	private String oauth_avatar ;
	private String oauth_token;
	/**
	 * OAuthList.parse fills this from the reply's expires_in key, not from a key of the same name.
	 */
	private String oauth_expire;
	/**
	 * An int read with getInt; OAuthList.parse treats 1 as the state that carries the account
	 * details.
	 */
	private int state;
	
	public String getOauth_type() {
		return oauth_type;
	}
	public void setOauth_type(String oauth_type) {
		this.oauth_type = oauth_type;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getOauth_nickname() {
		return oauth_nickname;
	}
	public void setOauth_nickname(String oauth_nickname) {
		this.oauth_nickname = oauth_nickname;
	}
	public String getOauth_theid() {
		return oauth_theid;
	}
	public void setOauth_theid(String oauth_theid) {
		this.oauth_theid = oauth_theid;
	}
	public String getOauth_avatar() {
		return oauth_avatar;
	}
	public void setOauth_avatar(String oauth_avatar) {
		this.oauth_avatar = oauth_avatar;
	}
	public String getOauth_token() {
		return oauth_token;
	}
	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}
	public String getOauth_expire() {
		return oauth_expire;
	}
	public void setOauth_expire(String oauth_expire) {
		this.oauth_expire = oauth_expire;
	}
}
