/*
 * Drives the app's server calls end to end against the replacement server that ServerRule starts.
 * It covers login and logout, DIY goods and saved DIYs, the cart, orders and their payment, and
 * message paging. It also covers comments and shares, photo upload and the saved-copy fallback.
 * Most tests start from rule.login(), which returns an AppContext holding a logged-in session.
 * rule.server changes server state directly, as setOrderPaid and stop do.
 */
package com.symerix.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.symerix.ServerRule;
import com.symerix.app.uploader.FileStatusForUpload;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.app.uploader.UploadFileService;
import com.symerix.server.bean.CartInfo;
import com.symerix.server.bean.Comment;
import com.symerix.server.bean.DIYDetail;
import com.symerix.server.bean.DIYGoodsForSave;
import com.symerix.server.bean.DIYList;
import com.symerix.server.bean.GoodsListForDIY;
import com.symerix.server.bean.MessagesList;
import com.symerix.server.bean.OrderDetail;
import com.symerix.server.bean.OrderList;
import com.symerix.server.bean.OrderPay;
import com.symerix.server.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each server call family through AppContext and APIClient, answered by the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void loginSessionAndLogout() throws Exception {
		AppContext app = rule.app();
		// A wrong password comes back as a User carrying error code 1002 rather than as an
		// exception.
		User refused = app.userLogin(ServerRule.ACCOUNT, "wrong", "480x800");
		assertEquals(1002, refused.getResult_validate().getError_code());

		User user = app.userLogin(ServerRule.ACCOUNT, ServerRule.PASSWORD, "480x800");
		assertEquals(-1, user.getResult_validate().getError_code());
		app.saveLoginInfo(user);
		assertTrue(app.isLogin());
		assertEquals("小爱", app.userShow().getNickname());

		assertEquals(-1, app.Logout().getError_code());
		assertFalse(app.isLogin());
		// After logout, userShow still returns a User, carrying error code 1000 instead of a
		// profile.
		assertEquals(1000, app.userShow().getResult_validate().getError_code());
	}

	@Test
	public void diyGoodsList() throws Exception {
		GoodsListForDIY goods = rule.app().getDIYList(true);
		assertEquals(3, goods.getGoodsList().size());
		assertEquals("12", goods.getGoodsList().get(0).diy_data);
	}

	@Test
	public void savedDiyInListAndDetail() throws Exception {
		AppContext app = rule.login();
		// The returned diygoods_id is what links the list and the detail reads below.
		DIYGoodsForSave saved = APIClient.saveDIY(app, "2", "拍立得相纸", "15.0", "9", "");
		assertEquals(-1, saved.getError_code());
		DIYList list = app.getMYDIYList("1", "10", true);
		assertEquals(saved.diygoods_id, list.diyList.get(0).diygoods_id);
		DIYDetail detail = app.getMYDIYDetail(saved.diygoods_id, true);
		assertEquals("9", detail.card_number);
		assertEquals("6", detail.diygoods_state);
	}

	@Test
	public void cartAddReadClear() throws Exception {
		AppContext app = rule.login();
		DIYGoodsForSave saved = APIClient.saveDIY(app, "1", "LOMO卡片", "19.9", "12", "");
		CartInfo cart = APIClient.addCart(app, "", saved.diygoods_id, "1");
		// The number reads 2 after adding 1, so the cart already held one of this DIY from saving
		// it.
		assertEquals("2", cart.diyList.get(0).number);
		cart = APIClient.getCartInfo(app, "", "", "", "", "", "");
		// 19.9 twice gives 39.8; the express price is returned separately, not added in.
		assertEquals("39.8", cart.goods_price);
		assertEquals("10", cart.express_price);
		APIClient.clearCart(app);
		assertTrue(APIClient.getCartInfo(app, "", "", "", "", "", "").diyList.isEmpty());
	}

	@Test
	public void orderSubmitPayAndPaidOnlyByTheTest() throws Exception {
		AppContext app = rule.login();
		APIClient.saveDIY(app, "3", "明信片", "12.0", "6", "");
		Map<String, String> submitted = APIClient.submitOrder("张三", "110101", "长安街1号", "13800138000", "6",
				"", "", "", "", "", "");
		assertEquals("1", submitted.get("code"));
		String sn = submitted.get("id");

		OrderPay pay = APIClient.payOrder(sn, "6");
		assertEquals(-1, pay.getError_code());
		// sign holds the web payment URL under the API base, which AlipayWeb later loads.
		assertTrue(pay.sign.startsWith(HttpUtil.API_URL));
		// The same detail call answers in JSON or HTML by its last argument; order_state stays 0
		// until the server marks the order paid.
		assertEquals("0", OrderDetail.parse(APIClient.getOrderDetail(app, sn, "json")).order_state);
		assertTrue(APIClient.getOrderDetail(app, sn, "html").contains(sn));

		// The order turns paid only through the server's setOrderPaid, not through any app call
		// made here.
		rule.server.setOrderPaid(sn);
		assertEquals("1", OrderDetail.parse(APIClient.getOrderDetail(app, sn, "json")).order_state);
		assertEquals("0", APIClient.submitOrder("张三", "110101", "长安街1号", "13800138000", "6", "", "", "", "",
				"", "").get("code"));
	}

	@Test
	public void orderAndMessagePages() throws Exception {
		AppContext app = rule.login();
		APIClient.saveDIY(app, "3", "明信片", "12.0", "6", "");
		APIClient.submitOrder("张三", "110101", "长安街1号", "13800138000", "6", "", "", "", "", "", "");
		OrderList orders = app.getOrderList("1", "10", true);
		assertEquals(1, orders.count);
		assertEquals(1, orders.orderList.size());

		// Messages page by cursor: the first call starts at 0, each reply gives next_cursor, and
		// -1 comes back on the last page; here 12 messages split into 10, then 2.
		MessagesList first = app.getMessagesList("0", "0", "10", true);
		assertEquals(10, first.getMessagesList().size());
		assertNotEquals(-1, first.getNext_cursor());
		MessagesList next = app.getMessagesList(String.valueOf(first.getNext_cursor()), "0", "10", true);
		assertEquals(2, next.getMessagesList().size());
		assertEquals(-1, next.getNext_cursor());
	}

	@Test
	public void commentAndShare() throws Exception {
		AppContext app = rule.app();
		app.saveLoginInfo(app.oauthLogin("sina", "1234567", "token", "86400", "480x800"));
		Comment comment = app.pubTextComment("1", "865164577058", "0", "真好看");
		assertEquals(-1, comment.getResult().getError_code());
		// Passing the first comment's id in the third argument, where the first call passed 0,
		// makes this a reply whose parent reads back.
		Comment reply = app.pubTextComment("1", "865164577058", comment.getCommment_id(), "谢谢");
		assertEquals("真好看", reply.getParentComment().getContent());

		assertEquals(-1, app.share2ThirdApp("1", "865164577058", "sina", "分享一张卡片", "").getError_code());
		assertEquals(Arrays.asList("sina:865164577058:分享一张卡片"), rule.server.shares());
	}

	@Test
	public void paidPhotoUploaded() throws Exception {
		AppContext app = rule.login();
		DIYGoodsForSave saved = APIClient.saveDIY(app, "3", "明信片", "12.0", "1", "");
		// A real JPEG on external storage, since the upload service reads the file from the path
		// stored in the database.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		FileStatusForUpload status = new FileStatusForUpload();
		status.filePath = photo.getPath();
		status.fileSize = String.valueOf(photo.length());
		status.fileUserID = saved.user_id;
		status.fileDIYGoodsID = saved.diygoods_id;
		// Records the photo as a pending upload for this user's saved DIY, then marks that DIY
		// paid; the service run below picks it up.
		FileStatusForUploadDatabase.saveFileStatus(app, Arrays.asList(status));
		FileStatusForUploadDatabase.updateFileisPayed(app, saved.diygoods_id);

		Intent intent = new Intent(app, UploadFileService.class);
		intent.setAction("symerix.upload.service.START.SELF");
		// handleIntent runs the IntentService's work on the test thread, so the upload has
		// finished when it returns.
		Robolectric.buildIntentService(UploadFileService.class, intent).create().handleIntent();

		assertTrue(FileStatusForUploadDatabase.getFileIsUnUploadWithUserID(app, app.getLoginUid()).isEmpty());
		DIYDetail detail = app.getMYDIYDetail(saved.diygoods_id, true);
		assertEquals(1, detail.cards.size());
	}

	@Test
	public void listFromSavedCopyWhenNotRefreshed() throws Exception {
		AppContext app = rule.app();
		assertEquals(3, app.getDIYList(true).getGoodsList().size());
		// Stopping the server after one refreshed read shows that getDIYList(false) answers from
		// the copy saved by that read.
		rule.server.stop();
		assertEquals(3, app.getDIYList(false).getGoodsList().size());
		try {
			app.getDIYList(true);
			fail("a refresh without the server must fail");
		} catch (AppException expected) {
			// A refresh with the server gone surfaces as an AppException of type TYPE_IO.
			assertEquals(AppException.TYPE_IO, expected.getType());
		}
	}
}
