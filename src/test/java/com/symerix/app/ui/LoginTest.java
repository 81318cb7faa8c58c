/*
 * Checks the two ways Login signs in: the app's own account form and a Weibo authorization. Both
 * end with Login finishing with RESULT_OK and the application holding the login info the server
 * returned.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.weibo.sdk.android.sso.AuthorizeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void logsInWithTheAccount() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The own-account button has to be chosen before the account fields and the login button
		// are used.
		login.findViewById(R.id.symerix_button).performClick();

		// With empty fields the login is refused, and the login_check_account toast shows.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.login_check_account),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		((EditText) login.findViewById(R.id.account_edt)).setText(ServerRule.ACCOUNT);
		((EditText) login.findViewById(R.id.pwd_edt)).setText(ServerRule.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		// The login runs asynchronously, and Login finishes once the server has accepted the
		// account.
		Wait.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(rule.app().isLogin());
		assertEquals("小爱", rule.app().getLoginInfo().getNickname());
	}

	@Test
	public void logsInThroughWeibo() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.sina_button).performClick();

		// The Weibo button starts the SDK's AuthorizeActivity for a result instead of logging in
		// itself.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(AuthorizeActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The result carries a token, its lifetime in seconds and a Weibo uid under the keys Login
		// reads back.
		Intent granted = new Intent().putExtra("access_token", "2.00abcdef").putExtra("expires_in", "86400")
				.putExtra("uid", "1765001234");
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, granted);

		Wait.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The server names a new Weibo account after its uid, so this nickname shows that the uid
		// reached it.
		assertEquals("微博用户1765001234", rule.app().getLoginInfo().getNickname());
	}
}
