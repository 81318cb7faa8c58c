/*
 * Drives the shop screens against the server from ServerRule. Cart lists saved DIYs with a final
 * totals row and opens CartCheckout with the prices. CartCheckout validates the form, takes a
 * region from a three-spinner dialog and submits an order that opens AlipayWeb. AlipayWeb's done
 * button asks the server whether the order is paid. Screens load on a background thread and post
 * back, so each test waits with Wait.until or idles the main looper before reading views.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.uploader.UploadFileService;
import com.symerix.server.bean.OrderDetail;
import com.symerix.server.bean.OrderPay;
import com.symerix.server.bean.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop jobs: the cart's lines and prices, the checkout with its checks, and the web payment
 * that is checked against the server when the user says it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Set by openWebPayment so the paid test can read the order's DIYs afterwards.
	 */
	private String sn;

	@Test
	public void cartShowsItsLinesAndPrices() throws Exception {
		AppContext app = rule.login();
		APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "");
		APIClient.saveDIY(app, "2", "拍立得相纸", "15.0", "9", "");

		final Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
		final ListView lines = (ListView) cart.findViewById(R.id.lvCart);
		// Two DIY lines plus the row that carries the totals.
		Wait.until(() -> lines.getChildCount() == 3);
		assertEquals("LOMO卡片", text(lines.getChildAt(0), R.id.goods_name));
		assertEquals("共12张", text(lines.getChildAt(0), R.id.goods_num));
		// A line shows its unit price times its count.
		assertEquals("19.9x1", text(lines.getChildAt(0), R.id.goods_price));
		assertEquals("拍立得相纸", text(lines.getChildAt(1), R.id.goods_name));
		// The total adds the lines' prices, 19.9 + 15.0 = 34.9, with the 10 express fee shown
		// apart.
		assertEquals("金额:34.9元", text(lines.getChildAt(2), R.id.total_price));
		assertEquals("运费:10元", text(lines.getChildAt(2), R.id.express_price));

		cart.findViewById(R.id.next).performClick();
		// Next starts the checkout at once, passing the goods and express prices as string extras.
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(CartCheckout.class.getName(), checkout.getComponent().getClassName());
		assertEquals("34.9", checkout.getStringExtra("goods_price"));
		assertEquals("10", checkout.getStringExtra("express_price"));
	}

	/** The checkout of a cart that holds one DIY, as Cart opens it. */
	private CartCheckout openCheckout(AppContext app) throws Exception {
		APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "");
		// The extras carry the prices as strings, as Cart passes them.
		Intent intent = new Intent(app, CartCheckout.class).putExtra("goods_price", "19.9")
				.putExtra("express_price", "10");
		return Robolectric.buildActivity(CartCheckout.class, intent).setup().get();
	}

	@Test
	public void checkoutRefusesABadNameThenSubmitsAndOpensTheWebPayment() throws Exception {
		final CartCheckout checkout = openCheckout(rule.login());
		// The shown total is goods plus express, 19.9 + 10 = 29.9.
		assertEquals("29.9", text(checkout.getWindow().getDecorView(), R.id.total_price));

		((EditText) checkout.findViewById(R.id.name)).setText("Tom");
		((EditText) checkout.findViewById(R.id.address)).setText("中关村大街1号");
		((EditText) checkout.findViewById(R.id.phone)).setText("13800138000");
		checkout.findViewById(R.id.next).performClick();
		// A Latin name fails the Chinese-name check: a toast says so and nothing is started.
		assertEquals("请输入有效的中文姓名", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(shadowOf(checkout).peekNextStartedActivity());

		((EditText) checkout.findViewById(R.id.name)).setText("张三");
		checkout.findViewById(R.id.province).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Button province = (Button) checkout.findViewById(R.id.province);
		Wait.until(() -> province.getText().length() > 0);
		// The region shows as the province, city and district names joined without spaces.
		assertEquals("北京市北京市东城区", province.getText().toString());
		checkout.findViewById(R.id.next).performClick();
		Wait.until(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		Intent pay = shadowOf(checkout).getNextStartedActivity();
		assertEquals(AlipayWeb.class.getName(), pay.getComponent().getClassName());
		OrderPay order = (OrderPay) pay.getSerializableExtra("alipay_web_pay_url");
		// The order handed to AlipayWeb carries, in sign, the web payment URL for its id.
		assertEquals(rule.server.baseUrl() + "pay/alipay_web?order_sn=" + order.id, order.sign);
		// The checkout finishes with RESULT_OK once the payment page is opened.
		assertTrue(checkout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}

	@Test
	public void regionDialogWritesAndOrdersTheRegionItShows() throws Exception {
		AppContext app = rule.login();
		final CartCheckout checkout = openCheckout(app);
		Button region = (Button) checkout.findViewById(R.id.province);
		region.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner provinces = (Spinner) dialog.findViewById(R.id.provinces);
		Spinner cities = (Spinner) dialog.findViewById(R.id.citys);
		Spinner districts = (Spinner) dialog.findViewById(R.id.districts);

		// 广东省, 深圳市, its first district left as shown
		choose(provinces, 2);
		choose(cities, 1);
		confirm(dialog);
		assertEquals("广东省深圳市福田区", region.getText().toString());

		// a city on the second row, then 浙江省: its second city stays shown
		region.performClick();
		choose(provinces, 3);
		assertEquals("宁波市", cities.getSelectedItem().toString());
		confirm(dialog);
		assertEquals("浙江省宁波市海曙区", region.getText().toString());

		// 东莞市 has no districts
		region.performClick();
		choose(provinces, 2);
		choose(cities, 2);
		// The districts spinner is hidden, not removed, and the region text then ends at the city.
		assertEquals(View.INVISIBLE, districts.getVisibility());
		confirm(dialog);
		assertEquals("广东省东莞市", region.getText().toString());

		((EditText) checkout.findViewById(R.id.name)).setText("张三");
		((EditText) checkout.findViewById(R.id.address)).setText("东城大道1号");
		((EditText) checkout.findViewById(R.id.phone)).setText("13800138000");
		checkout.findViewById(R.id.next).performClick();
		Wait.until(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		// the order's address, as the server keeps it for the next checkout
		User user = app.userShow();
		assertEquals("441900", user.city_code);
		// With no district chosen, the district field is empty and adds nothing to the joined
		// text.
		assertEquals("广东省东莞市", user.province + user.city + user.district);
	}

	/**
	 * Idling lets the spinner's selection listener run, which refills the dependent spinners
	 * before the next step.
	 */
	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling after the confirm click lets the region button's text update before it is read.
	 */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidOrderShowsTheFailure() throws Exception {
		final AlipayWeb web = openWebPayment(false);
		web.findViewById(R.id.navigationbar_right).performClick();
		// Waits until the latest alert dialog carries the failure title.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "购买失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// An unpaid order leaves the user on the payment page, with no activity started.
		assertNull(shadowOf(web).peekNextStartedActivity());
	}

	@Test
	public void paidOrderOpensCartTakedAndStartsTheUpload() throws Exception {
		final AlipayWeb web = openWebPayment(true);
		web.findViewById(R.id.navigationbar_right).performClick();
		Wait.until(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals(CartTaked.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// The upload service is started on the application context, and its ids list begins with
		// the order's DIY id.
		Intent upload = shadowOf(rule.app()).getNextStartedService();
		assertEquals(UploadFileService.class.getName(), upload.getComponent().getClassName());
		// The DIY id comes back from the server's order detail for sn.
		String diyId = OrderDetail.parse(APIClient.getOrderDetail(rule.app(), sn, "json")).diys.get(0).diygoods_id;
		assertEquals(diyId, upload.getStringArrayListExtra("ids").get(0));
		// The payment screen finishes after handing off to CartTaked.
		assertTrue(web.isFinishing());
	}

	/** An order of one DIY, at the web payment page; paid by the server's own hand or not. */
	private AlipayWeb openWebPayment(boolean paid) throws Exception {
		AppContext app = rule.login();
		APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "");
		sn = APIClient.submitOrder("张三", "110101", "中关村大街1号", "13800138000", "6", "", "", "", "", "", "")
				.get("id");
		OrderPay order = APIClient.payOrder(sn, "6");
		if (paid) {
			// Marked paid before the screen opens, so the done button's server check finds it
			// paid.
			rule.server.setOrderPaid(sn);
		}
		Intent intent = new Intent(app, AlipayWeb.class).putExtra("alipay_web_pay_url", order);
		AlipayWeb web = Robolectric.buildActivity(AlipayWeb.class, intent).setup().get();
		// The page loads exactly the URL the server put in sign.
		assertEquals(order.sign, shadowOf((android.webkit.WebView) web.findViewById(R.id.webpay)).getLastLoadedUrl());
		assertEquals("完成支付", ((Button) web.findViewById(R.id.navigationbar_right)).getText().toString());
		return web;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
