/*
 * Stand-in for the Sina Weibo SDK sign-in service (com.weibo.sdk.android.sso.SsoHandler).
 * authorize() asks for the authorization as an activity for a result (the stand-in page
 * AuthorizeActivity); the screen hands its onActivityResult to authorizeCallBack, which tells
 * the listener how it ended.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	/** 授权页面的请求码 */
	public static final int REQUEST_CODE_SSO_AUTH = 0x5742;

	private Activity activity;
	private Weibo weibo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	/**
	 * Opens the authorization page; its answer comes back through authorizeCallBack.
	 */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(activity, AuthorizeActivity.class);
		intent.putExtra(AuthorizeActivity.EXTRA_APP_KEY, weibo.appKey);
		intent.putExtra(AuthorizeActivity.EXTRA_REDIRECT_URL, weibo.redirectUrl);
		activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	/**
	 * RESULT_OK hands access_token, expires_in and uid to onComplete; anything else is a cancel.
	 * Results of other requests are not the authorization's and are left alone.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		// This stub never calls onError or onWeiboException, which the SDK calls when the returned
		// intent reports an error.
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
