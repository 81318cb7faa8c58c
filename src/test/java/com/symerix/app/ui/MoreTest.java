/*
 * Checks the More screen: logging out through a confirmation dialog, which turns the exit button
 * back into a login button, and the About and Setting screens that More opens.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void logsOutAfterTheConfirmation() throws Exception {
		rule.login();
		More more = Robolectric.buildActivity(More.class).setup().get();
		Button exit = (Button) more.findViewById(R.id.exit);
		// While logged in, the button offers exit_account; after logout its text becomes "登录".
		assertEquals(more.getString(R.string.exit_account), exit.getText().toString());

		exit.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the confirmation logs out.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The logout finishes asynchronously, so the test waits for the button text before
		// checking the login state.
		Wait.until(() -> "登录".equals(exit.getText().toString()));
		assertFalse(rule.app().isLogin());
	}

	@Test
	public void opensAboutAndSetting() throws Exception {
		More more = Robolectric.buildActivity(More.class).setup().get();
		more.findViewById(R.id.about).performClick();
		Intent started = shadowOf(more).getNextStartedActivity();
		about screen = Robolectric.buildActivity(about.class, started).setup().get();
		// The About screen shows the version as text.
		assertEquals("版本 1.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());

		// More's 设置 button (navigationbar_right) is hidden; its listener opens Setting
		more.findViewById(R.id.navigationbar_right).performClick();
		// performClick runs the listener even though the button is hidden, so the Setting start is
		// still recorded.
		started = shadowOf(more).getNextStartedActivity();
		Setting setting = Robolectric.buildActivity(Setting.class, started).setup().get();
		CheckBox checkUp = (CheckBox) setting.findViewById(R.id.setting_checkup);
		// One click turns the update check off, so it starts on.
		checkUp.performClick();
		assertFalse(rule.app().isCheckUp());
	}
}
