/*
 * Wraps every test: before() starts a fresh server replacement and points HttpUtil at it, and
 * after() stops it. app() returns the Robolectric application as AppContext, and login() signs the
 * fixed account in through it.
 */
package com.symerix;

import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.HttpUtil;
import com.symerix.server.bean.User;
import com.symerix.stubs.ServerReplacement;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server replacement for one test and points the app at it (HttpUtil.API_URL), with
 * no session left over from an earlier test.
 */
public class ServerRule extends ExternalResource {

	public static final String ACCOUNT = "user@example.com";
	public static final String PASSWORD = "secret1";

	public ServerReplacement server;

	@Override
	protected void before() {
		server = ServerReplacement.start();
		// API_URL is static, so every request the app makes during the test goes to the
		// replacement.
		HttpUtil.API_URL = server.baseUrl();
		// Clearing the static session id makes each test start logged out.
		HttpUtil.PHPSESSID = null;
	}

	@Override
	protected void after() {
		server.stop();
	}

	public AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Logs the seed account in and keeps the login, as the login screens do.
	 */
	public AppContext login() throws Exception {
		// Whatever userLogin throws propagates, so a failed login fails the test that called this.
		User user = app().userLogin(ACCOUNT, PASSWORD, "480x800");
		app().saveLoginInfo(user);
		return app();
	}
}
