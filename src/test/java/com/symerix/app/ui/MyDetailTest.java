/*
 * Drives the DIY detail and unpaid order detail screens against the server held by ServerRule.
 * Each test logs in and creates its data through APIClient or HttpUtil. It then builds the
 * activity with Robolectric and uses Wait.until for the screen's background load. Last, it checks
 * what the screen shows, the dialog it opens or the activity it starts.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.HttpUtil;
import com.symerix.server.bean.DIY;
import com.symerix.server.bean.Order;
import com.symerix.server.bean.OrderPay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own things: a DIY's detail (its uploaded photos, a photo zoomed, buying it again) and
 * an unpaid order's detail with its pay button.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDetailTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void diyDetailShowsThePhotosAndBuysIt() throws Exception {
		AppContext app = rule.login();
		DIY diy = new DIY();
		// Only the saved DIY's id is copied into the bean handed to the screen; every other field
		// of that bean stays unset.
		diy.diygoods_id = APIClient.saveDIY(app, "3", "明信片", "12.0", "1", "").diygoods_id;
		File photo = new File(app.getCacheDir(), "card.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 40x30 JPEG at quality 80 gives the upload a real image file, and the stream is closed
		// before the upload so the file is complete.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		Map<String, String> params = new HashMap<String, String>();
		params.put("diygoods_id", diy.diygoods_id);
		// The photo is posted to diy/upload under the DIY's id, so the detail grid below is
		// expected to hold exactly this one photo.
		HttpUtil.postFileRequest(HttpUtil.API_URL + "diy/upload", params, photo.getPath());

		Intent intent = new Intent(app, MyDiyDetail.class).putExtra("mydiydetail", diy);
		// The screen loads its photos off the main thread, so setup() returning does not mean the
		// grid is filled.
		final MyDiyDetail detail = Robolectric.buildActivity(MyDiyDetail.class, intent).setup().get();
		final GridView grid = (GridView) detail.findViewById(R.id.diydetail);
		Wait.until(() -> grid.getChildCount() == 1);

		// Tapping the only cell opens the zoom dialog, which getLatestDialog returns as the last
		// dialog shown.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		final Dialog zoom = ShadowDialog.getLatestDialog();
		final ImageView image = (ImageView) zoom.findViewById(R.id.imagezoomdialog_image);
		// The zoomed image loads asynchronously; once it is drawn, a click on the image's parent
		// view must dismiss the dialog.
		Wait.until(() -> image.getDrawable() != null);
		((android.view.View) image.getParent()).performClick();
		assertFalse(zoom.isShowing());

		detail.findViewById(R.id.navigationbar_right).performClick();
		// peekNextStartedActivity waits without consuming the started Intent;
		// getNextStartedActivity then takes it.
		Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(Cart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// saved into the cart once, bought once more
		assertEquals("2", APIClient.getCartInfo(app, "", "", "", "", "", "").diyList.get(0).number);
	}

	@Test
	public void diyDetailWithoutItsDiyShowsTheFailure() throws Exception {
		rule.login();
		// No "mydiydetail" extra is given, so the screen has no DIY to read and must report the
		// failure as a toast.
		Robolectric.buildActivity(MyDiyDetail.class).setup();
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidOrderDetailPaysThroughTheWebPayment() throws Exception {
		AppContext app = rule.login();
		// A DIY is saved first so the order has something in it; the "id" entry of submitOrder's
		// result is used as the order sn.
		APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "");
		Order order = new Order();
		order.order_sn = APIClient.submitOrder("张三", "110101", "中关村大街1号", "13800138000", "6", "", "", "",
				"", "", "").get("id");
		// State "0" is what this test gives the unpaid order whose pay button is pressed below.
		order.order_state = "0";

		Intent intent = new Intent(app, MyOrderDetail.class).putExtra("orderDetail", order);
		final MyOrderDetail detail = Robolectric.buildActivity(MyOrderDetail.class, intent).setup().get();
		final WebView page = (WebView) detail.findViewById(R.id.webview1);
		// The order page is rendered through loadDataWithBaseURL, whose last call the shadow
		// records so the HTML can be searched for the order sn.
		Wait.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(order.order_sn));

		detail.findViewById(R.id.navigationbar_right).performClick();
		// The pay button opens a choice dialog, and item 0 is the choice that starts AlipayWeb.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(AlipayWeb.class.getName(), pay.getComponent().getClassName());
		OrderPay orderPay = (OrderPay) pay.getSerializableExtra("alipay_web_pay_url");
		// The payment URL travels in the OrderPay's sign field: the test server's base URL plus
		// "pay/alipay_web?order_sn=" plus the sn.
		assertEquals(rule.server.baseUrl() + "pay/alipay_web?order_sn=" + order.order_sn, orderPay.sign);
	}
}
