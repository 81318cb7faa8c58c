/*
 * Opens the about screen against a server that advertises a chosen version, and checks
 * UpdateManager's two outcomes. A newer version gets an offer dialog; confirming it downloads the
 * package and starts the installer. The current version gives one toast, and only for the check
 * the button asked for.
 */
package com.symerix.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.ui.about;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void offersANewerVersionAndHandsItToTheInstaller() throws Exception {
		// With 2, the server's version is newer than the app's, so an offer appears.
		rule.server.setVersion(2, "2.0");
		about screen = Robolectric.buildActivity(about.class).setup().get();
		screen.findViewById(R.id.update).performClick();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("爱的流声机 2.0 版", shadowOf(offer).getMessage().toString());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data URI points to the downloaded file, whose bytes are the server's
		// package body.
		assertEquals("symerix 2.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void saysWhenCurrentOnlyWhenAsked() throws Exception {
		rule.server.setVersion(1, "1.0");
		about screen = Robolectric.buildActivity(about.class).setup().get();
		// Home's check says nothing; the about screen's button says the app is the newest
		UpdateManager.getUpdateManager().checkAppUpdate(screen, false);
		screen.findViewById(R.id.update).performClick();
		Wait.until(() -> ShadowToast.shownToastCount() > 0);
		// Gives the silent check's background call time to finish, then drains the looper once
		// more, so any toast it showed would be counted.
		Thread.sleep(500);
		Wait.until(() -> true);
		assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
