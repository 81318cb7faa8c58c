package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDiyTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void listsTheUsersDiys() throws Exception {
		APIClient.saveDIY(rule.login(), "2", "拍立得相纸", "15.0", "9", "{}");

		MyDiy screen = Robolectric.buildActivity(MyDiy.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lvDiy);
		// the pull-to-refresh header, the DIY and the footer
		Wait.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals("拍立得相纸", ((TextView) list.getChildAt(1).findViewById(R.id.diy_name)).getText().toString());
		assertEquals(screen.getString(R.string.order_load_full),
				((TextView) screen.findViewById(R.id.listview_foot_more)).getText().toString());
	}
}
