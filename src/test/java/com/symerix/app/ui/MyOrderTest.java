/*
 * Saves a DIY, submits an order for it, then opens MyOrder and checks that the single order row
 * shows the id returned by submitOrder and the receiver name.
 */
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
public class MyOrderTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void listsTheUsersOrders() throws Exception {
		APIClient.saveDIY(rule.login(), "1", "LOMO卡片", "19.9", "12", "{}");
		String orderSn = APIClient.submitOrder("王小明", "110100", "朝阳路1号", "13800000000", "6", "100000", "",
				"", "1", "0", "0").get("id");

		MyOrder screen = Robolectric.buildActivity(MyOrder.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lvOrder);
		// Count 3 is header, order and footer; the child count check also waits until the rows are
		// laid out.
		Wait.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		assertEquals(orderSn, ((TextView) list.getChildAt(1).findViewById(R.id.order_id)).getText().toString());
		assertEquals("王小明", ((TextView) list.getChildAt(1).findViewById(R.id.order_receiver)).getText().toString());
	}
}
