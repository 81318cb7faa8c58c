/*
 * Checks two Home behaviours against the ServerRule server. The experience button opens a sample
 * card whose comments load, and a session the server rejects logs the user out without a toast.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.HttpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void experienceOpensTheSampleCardWithItsComments() throws Exception {
		// Home is opened with no login, so the sample card works without an account.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.experience).performClick();

		// Home starts MOMOCard directly rather than for a result, and that intent is replayed into
		// a new MOMOCard.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MOMOCard.class.getName(), opened.getComponent().getClassName());
		MOMOCard card = Robolectric.buildActivity(MOMOCard.class, opened).setup().get();
		ListView comments = (ListView) card.findViewById(R.id.listview);
		// the header, the sample card's 3 comments and the footer
		Wait.until(() -> comments.getAdapter().getCount() == 5);
	}

	@Test
	public void aRejectedSessionIsLoggedOutWithoutAToast() throws Exception {
		AppContext app = rule.login();
		// Replacing the session id with one the server does not know makes the server reject
		// Home's requests.
		HttpUtil.PHPSESSID = "gone";
		Robolectric.buildActivity(Home.class).setup();
		Wait.until(() -> !app.isLogin());
		// a toast after the logout would come with the server's reply to it
		Thread.sleep(500);
		// Runs whatever the main looper has queued by now, so a late toast would already be posted
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}
}
