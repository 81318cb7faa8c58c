/*
 * Checks Index's tab bar. The orders tab embeds MyOrder inside the tab host's content frame, and
 * tapping the my-cards tab a second time sends a refresh broadcast that the first tap does not
 * send.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.symerix.R;
import com.symerix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void showsTheOrdersTab() throws Exception {
		rule.login();
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		index.findViewById(R.id.radio_button3).performClick();
		// Tab screens run as child activities of Index's LocalActivityManager, and the current one
		// is the tab just chosen.
		Activity orders = index.getLocalActivityManager().getCurrentActivity();
		assertTrue(orders instanceof MyOrder);
		// The child's decor view must hang directly under the tab content frame, which is what
		// lets its order list be shown.
		assertSame(index.findViewById(android.R.id.tabcontent), orders.getWindow().getDecorView().getParent());
		assertTrue(orders.findViewById(R.id.lvOrder).isShown());
	}

	@Test
	public void aSecondTapOnMyCardsRefreshesThem() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		View myCards = index.findViewById(R.id.radio_button1);
		myCards.performClick();
		// The first tap only switches to the tab; a tap on the tab that is already selected sends
		// ACTION.REFRESH.MYGOOD.
		assertEquals(0, refreshes());
		myCards.performClick();
		assertEquals(1, refreshes());
	}

	/**
	 * Counts every ACTION.REFRESH.MYGOOD broadcast the application has sent since the test began,
	 * so the count only grows.
	 */
	private int refreshes() {
		int n = 0;
		for (Intent intent : shadowOf(rule.app()).getBroadcastIntents()) {
			if ("ACTION.REFRESH.MYGOOD".equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}
}
