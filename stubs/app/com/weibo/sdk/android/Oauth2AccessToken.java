/*
 * Stand-in for the Sina Weibo SDK sign-in service (com.weibo.sdk.android.Oauth2AccessToken):
 * an access token and the time it runs out.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private String token;
	/** 过期时间 (ms), 0 when unknown */
	private long expiresTime;

	/**
	 * @param expiresIn seconds from now, as the authorization hands it back
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
			this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/**
	 * A token is there and has not run out yet.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}
}
