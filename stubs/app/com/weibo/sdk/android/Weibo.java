/*
 * Stand-in for the Sina Weibo SDK sign-in service (com.weibo.sdk.android.Weibo).
 * It only keeps the app key and the redirect URL the app registers with; the authorization
 * itself is asked for by sso.SsoHandler.
 */
package com.weibo.sdk.android;

/**
 * Unlike the SDK's Weibo, this one has no web-dialog authorize method.
 */
public class Weibo {

	private static Weibo instance;

	public String appKey;
	public String redirectUrl;

	/**
	 * The one Weibo of the app, holding the last app key and redirect URL given.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
