/*
 * Stand-in for the Sina Weibo SDK sign-in service (com.weibo.sdk.android.WeiboAuthListener):
 * how the authorization ends. onComplete gets access_token, expires_in and uid.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
