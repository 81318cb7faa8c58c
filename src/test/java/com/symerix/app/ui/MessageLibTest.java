package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;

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
		TextView footer = (TextView) screen.findViewById(R.id.listview_foot_more);
		// the header, the 10 newest of the 12 messages and the footer
		Wait.until(() -> list.getAdapter().getCount() == 12);
		assertEquals(screen.getString(R.string.load_more), footer.getText().toString());

		// scrolled down to the footer, the next page comes below
		list.setSelection(list.getAdapter().getCount() - 1);
		Wait.until(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Wait.until(() -> list.getAdapter().getCount() == 14);
		assertEquals(screen.getString(R.string.message_load_full), footer.getText().toString());
	}
}
