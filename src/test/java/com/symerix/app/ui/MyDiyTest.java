/*
 * Checks the MyDiy list screen with a logged-in user. One test waits for a saved DIY to appear
 * between the list's header and footer. The other binds a second DIY with an empty thumbnail into
 * a row view reused from the first. It then checks that the first DIY's picture is gone.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.server.bean.DIY;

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
		// Child 0 is the pull-to-refresh header, so the DIY sits at child 1.
		assertEquals("拍立得相纸", ((TextView) list.getChildAt(1).findViewById(R.id.diy_name)).getText().toString());
		// With the single DIY already listed, the footer reads order_load_full.
		assertEquals(screen.getString(R.string.order_load_full),
				((TextView) screen.findViewById(R.id.listview_foot_more)).getText().toString());
	}

	@Test
	public void aRecycledRowShowsNoPictureOfAnEarlierDiy() throws Exception {
		AppContext app = rule.login();
		APIClient.saveDIY(app, "2", "拍立得相纸", "15.0", "9", "{}");
		APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "{}");
		MyDiy screen = Robolectric.buildActivity(MyDiy.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lvDiy);
		// Two DIYs plus header and footer make 4, so adapter positions 1 and 2 are the DIYs.
		Wait.until(() -> list.getAdapter().getCount() == 4);

		// A null convertView builds a fresh row; handing that row back for position 2 reuses it as
		// the ListView does while scrolling.
		View row = list.getAdapter().getView(1, null, list);
		ImageView thumb = (ImageView) row.findViewById(R.id.diy_thumb);
		// the picture of the first DIY, as loaded
		thumb.setImageDrawable(new ColorDrawable(Color.RED));
		// the second one, listed without a thumbnail, in the same row
		((DIY) list.getAdapter().getItem(2)).diygoods_thumb = "";
		list.getAdapter().getView(2, row, list);
		// The empty diygoods_thumb must clear the drawable rather than leave the red one from
		// position 1.
		assertNull(thumb.getDrawable());
	}
}
