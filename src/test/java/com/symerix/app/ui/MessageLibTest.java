/*
 * Checks MessageLib's message list for a logged-in user. The list pages ten messages at a time
 * from the server and loads more when scrolled to the footer. A recycled row clears the voice
 * button that a voice message left on it.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.AppContext;
import com.symerix.server.bean.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageLibTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void showsTheMessagesPageByPage() throws Exception {
		rule.login();
		MessageLib screen = Robolectric.buildActivity(MessageLib.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The footer TextView tells whether more pages remain.
		TextView footer = (TextView) screen.findViewById(R.id.listview_foot_more);
		// the header, the 10 newest of the 12 messages and the footer
		Wait.until(() -> list.getAdapter().getCount() == 12);
		assertEquals(screen.getString(R.string.load_more), footer.getText().toString());

		// scrolled down to the footer, the next page comes below
		list.setSelection(list.getAdapter().getCount() - 1);
		Wait.until(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 12 messages plus header and footer make 14, and with everything loaded the footer
		// switches to message_load_full.
		Wait.until(() -> list.getAdapter().getCount() == 14);
		assertEquals(screen.getString(R.string.message_load_full), footer.getText().toString());
	}

	@Test
	public void aRecycledRowShowsNothingOfAnEarlierVoice() throws Exception {
		// a Weibo user comments on the seed user's card, with no words
		AppContext app = rule.app();
		// The Weibo login makes the commenter a second user, and its comment becomes a message for
		// the seed user once rule.login() switches back.
		app.oauthLogin("sina", "1765001234", "2.00abcdef", "86400", "480x800");
		app.pubTextComment("1", "865164577058", "0", "");
		rule.login();
		MessageLib screen = Robolectric.buildActivity(MessageLib.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		Wait.until(() -> list.getAdapter().getCount() == 12);
		// Messages come newest first, so the empty comment is item 1.
		assertEquals("", ((Message) list.getAdapter().getItem(1)).getMessage());

		// Searches from item 2 for the first voice message, whose content starts with "[record".
		int voice = 2;
		while (!((Message) list.getAdapter().getItem(voice)).getMessage().startsWith("[record")) {
			voice++;
		}
		View row = list.getAdapter().getView(voice, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voiceBtn).getVisibility());
		// Rebinding the voice row for the empty message must hide the voice button; the returned
		// view is not used, so the check relies on the adapter reusing row.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.voiceBtn).getVisibility());
	}
}
