/*
 * Stand-in for the Sina Weibo SDK sign-in service (com.weibo.sdk.android.WeiboDialogError):
 * an error of the authorization page.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
