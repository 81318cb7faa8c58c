/*
 * Checks the push paths under Robolectric against the server replacement from ServerRule. The
 * first test has Index start GCM registration and expects its result to be saved. The second turns
 * a push message into a notification whose tap leads through Welcome, Index and Home to
 * MessageLib. The third has Index fall back to PushService when GCM isn't available.
 * startedService waits for the app to start a named service and returns its intent, which each
 * test then runs by hand.
 */
package com.symerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.symerix.app.push.PushService;
import com.symerix.app.ui.Home;
import com.symerix.app.ui.Index;
import com.symerix.app.ui.MessageLib;
import com.symerix.app.ui.Welcome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private Intent startedService(Class<?> cls) throws Exception {
		// A one-element array lets the lambda hand out the found intent, since a lambda can only
		// capture effectively final locals.
		final Intent[] found = new Intent[1];
		Wait.until(() -> {
			for (Intent intent : shadowOf(rule.app()).getAllStartedServices()) {
				// Services are matched by the class name of their component, and the first match
				// wins.
				if (cls.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void savesTheGcmRegistration() throws Exception {
		Robolectric.buildActivity(Index.class).setup();
		// Setting up Index makes the app start GCMIntentService. Its intent is then handled
		// directly, and the test expects its registration_id extra to be stored under push.regid
		// in the symerix preferences.
		Intent registration = startedService(GCMIntentService.class);
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		assertEquals(registration.getStringExtra("registration_id"),
				rule.app().getSharedPreferences("symerix", Context.MODE_PRIVATE).getString("push.regid", ""));
	}

	@Test
	public void aMessageNotificationOpensTheMessages() {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "你的卡片有了新评论");
		Robolectric.buildIntentService(GCMIntentService.class, receive).create().handleIntent();
		NotificationManager nm = (NotificationManager) rule.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 0, so the app has to post it with that id.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("你的卡片有了新评论", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Welcome.class.getName(), tapped.getComponent().getClassName());

		// the app is closed: the tap goes Welcome, Index, Home, then MessageLib
		Welcome welcome = Robolectric.buildActivity(Welcome.class, tapped).setup().get();
		// Three seconds covers Welcome's 2000 ms delay, so its posted Runnable has run and started
		// Index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Index index = Robolectric.buildActivity(Index.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		// Index hosts its tabs through a LocalActivityManager. The current tab must be Home, and
		// Home must have started MessageLib for this notification.
		Activity home = index.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof Home);
		assertEquals(MessageLib.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registersThroughItsOwnPushServiceWithoutGcm() throws Exception {
		// a phone without GCM: GCMRegistrar.checkManifest finds no GCMIntentService
		shadowOf(rule.app().getPackageManager()).removeService(new ComponentName(rule.app(), GCMIntentService.class));
		// Reading the device id needs this permission; the shadow then reports the id set below.
		shadowOf(rule.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) rule.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("358240051111110");

		Robolectric.buildActivity(Index.class).setup();
		Intent start = startedService(PushService.class);
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		// Passes once the server replacement has received that device id through PushService.
		Wait.until(() -> rule.server.deviceIds().contains("358240051111110"));
	}
}
