/*
 * Calls each bean family's static parse on JSON written with single quotes, which q turns into
 * double quotes. It checks three shared outcomes. A result-1 document parses with error_code -1.
 * The shared FAIL document keeps error_code 1002 and its message. A document that lacks a required
 * key throws AppException.
 */
package com.symerix.server.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.symerix.app.tools.AppException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parse rules every bean family shares: result 1 is error_code -1, result 0 keeps the
 * server's error_code and message, and a missing key is an AppException.
 */
@RunWith(RobolectricTestRunner.class)
public class BeanParseTest {

	/**
	 * One failure document serves every family: result 0, error code 1002 and a message.
	 */
	private static final String FAIL = "{'result':0,'error_code':1002,'message':'密码错误'}";

	/**
	 * Lets parse methods that return different bean types be passed as method references such as
	 * User::parse.
	 */
	interface Parse {
		Object run(String json) throws Exception;
	}

	/**
	 * Quotes are converted here, so callers pass single-quote JSON. Only AppException counts as
	 * the expected failure: any other exception escapes and fails the test, and a normal return
	 * reaches fail.
	 */
	private static void assertMissingKey(Parse parse, String json) throws Exception {
		try {
			parse.run(json.replace('\'', '"'));
			fail("a missing key must fail");
		} catch (AppException expected) {
		}
	}

	/**
	 * Every single quote becomes a double quote, so test JSON cannot hold a literal apostrophe.
	 */
	private static String q(String json) {
		return json.replace('\'', '"');
	}

	@Test
	public void userAndResult() throws Exception {
		User user = User.parse(q("{'result':1,'info':{'user_id':'7','nickname':'小爱','phone':'','phone_validate':'0',"
				+ "'email':'','email_validate':'0','sex':'','location':'','birthday':'','avatar':'','account':'0',"
				+ "'account_gift':'0','address':{'name':'张三','city_code':'110101','province':'北京市','city':'北京市',"
				+ "'district':'东城区','address':'长安街1号','phone':'13800138000'}}}"));
		assertEquals(-1, user.getResult_validate().getError_code());
		assertEquals("7", user.getUser_id());
		// city_code comes from the nested address object, here "110101".
		assertEquals("110101", user.city_code);
		User refused = User.parse(q(FAIL));
		assertEquals(1002, refused.getResult_validate().getError_code());
		assertEquals("密码错误", refused.getResult_validate().getMessage());
		// info holds only user_id, and the missing keys must make parse throw.
		assertMissingKey(User::parse, "{'result':1,'info':{'user_id':'7'}}");

		// Even a successful Result needs info: without it parse throws, as checked just below.
		assertEquals(-1, Result.parse(q("{'result':1,'info':{'message':'ok'}}")).getError_code());
		assertEquals(1002, Result.parse(q(FAIL)).getError_code());
		assertMissingKey(Result::parse, "{'result':1}");
	}

	@Test
	public void diyFamily() throws Exception {
		// diy_data is JSON inside a JSON string: its \' become \" once q runs, so the embedded
		// object stays escaped inside the outer string.
		GoodsListForDIY goods = GoodsListForDIY.parse(q("{'result':1,'info':[{'created_at':'1','diy_data':'{\\'unit\\':\\'12\\'}',"
				+ "'goods_desc':'','goods_favor':'0','goods_group':'','goods_groupname':'','goods_groupthumb':'',"
				+ "'goods_id':'1','goods_name':'LOMO卡片','goods_name_style':'','goods_number':'99','goods_price':'19.9',"
				+ "'goods_sellcount':'0','goods_sn':'G1','goods_state':'1','goods_subhead':'','goods_thumb':'t',"
				+ "'goods_type':'1','goodscat_id':'1','sort_order':'1','update_at':'1','visitor_count':'0'}]}")
				.replace("\\'", "\\\""));
		assertEquals(-1, goods.getError_code());
		// diy_data comes back as the unit value inside that embedded JSON, "12", not the raw
		// string.
		assertEquals("12", goods.getGoodsList().get(0).diy_data);
		assertEquals(1002, GoodsListForDIY.parse(q(FAIL)).getError_code());

		DIYDetail inPhone = DIYDetail.parse(q("{'result':1,'info':{'diygoods_id':'3','diygoods_state':'6','user_id':'7',"
				+ "'goods_id':'1','diygoods_name':'n','diygoods_price':'19.9','diygoods_thumb':'t','card_number':'12',"
				+ "'created_at':'1','update_at':'1','params':''}}"));
		assertEquals(-1, inPhone.getError_code());
		// An empty params string gives an empty cards list rather than null.
		assertTrue(inPhone.cards.isEmpty());
		// This document has every key of the one above with other values, yet must throw, so what
		// parse requires depends on the values, not only on which keys are present.
		assertMissingKey(DIYDetail::parse, "{'result':1,'info':{'diygoods_id':'3','diygoods_state':'1','user_id':'7',"
				+ "'goods_id':'1','diygoods_name':'n','diygoods_price':'1','diygoods_thumb':'t','card_number':'1',"
				+ "'created_at':'1','update_at':'1','params':''}}");
		assertEquals(1002, DIYList.parse(q(FAIL)).getError_code());
		// A diy entry holding only its id makes the whole list parse throw.
		assertMissingKey(DIYList::parse, "{'result':1,'info':{'count':1,'max':1,'page':1,'diy':[{'diygoods_id':'3'}]}}");
		// DIYGoodsForSave gives the message directly rather than through a result object.
		assertEquals("密码错误", DIYGoodsForSave.parse(q(FAIL)).getMessage());
	}

	@Test
	public void cartAndOrderFamily() throws Exception {
		// express_price appears both inside express and at info level; price is read from the info
		// level, here "29.9".
		CartInfo cart = CartInfo.parse(q("{'result':1,'info':{'cart':{'diy':[]},'express':{'express_name':'快递',"
				+ "'express_price':'10','express_time':'3-5天','express_type':'1','pay_type':'6'},'price':'29.9',"
				+ "'express_price':'10','goods_price':'19.9'}}"));
		assertEquals(-1, cart.getError_code());
		assertEquals("29.9", cart.price);
		// Without express, express_price and goods_price the cart parse throws.
		assertMissingKey(CartInfo::parse, "{'result':1,'info':{'cart':{'diy':[]},'price':'1'}}");

		OrderPay pay = OrderPay.parse(q("{'result':1,'info':{'id':'20261215000001','price':'29.9','sign':'http://p'}}"));
		assertEquals(-1, pay.getError_code());
		assertEquals("http://p", pay.sign);
		assertEquals(1002, OrderPay.parse(q(FAIL)).getError_code());

		assertEquals(1002, OrderList.parse(q(FAIL)).getError_code());
		// order and count alone are not enough for an order list, so parse throws.
		assertMissingKey(OrderList::parse, "{'result':1,'info':{'order':[],'count':0}}");
		assertEquals(1002, OrderDetail.parse(q(FAIL)).getError_code());
		// An order_info with only id, sn and state is rejected.
		assertMissingKey(OrderDetail::parse, "{'result':1,'info':{'order_info':{'order_id':'1','order_sn':'2',"
				+ "'order_state':'0'},'goods_list':{'diy':[]}}}");
	}

	@Test
	public void messageAndCommentFamily() throws Exception {
		MessagesList messages = MessagesList.parse(q("{'result':1,'info':{'next_cursor':-1,'total_number':'1',"
				+ "'messages':[{'message_id':'5','type':'1','user_id':'7','from_nickname':'a','from_uid':'8',"
				+ "'from_avatar':'','title':'','message':'hi','created_at':'1','is_new':'1','is_push':'0',"
				+ "'params':{'card_pn':'865164577058','comment_id':'9','thumbnail_pic':'t'}}]}}"));
		// MessagesList and Comment wrap their status in getResult() instead of exposing error_code
		// themselves.
		assertEquals(-1, messages.getResult().getError_code());
		// For this message getParams_id gives the card_pn value, not comment_id "9".
		assertEquals("865164577058", messages.getMessagesList().get(0).getParams().getParams_id());
		assertEquals(1002, MessagesList.parse(q(FAIL)).getResult().getError_code());

		Comment reply = Comment.parse(q("{'result':1,'info':{'comment_id':'2','user_avatar':'','user_id':'7',"
				+ "'user_nickname':'a','user_link':'','content':'c','created_at':'1','parent_id':'1','parent':{"
				+ "'comment_id':'1','user_id':'8','user_nickname':'b','user_avatar':'','content':'p'}}}"));
		assertEquals(-1, reply.getResult().getError_code());
		// The nested parent object becomes getParentComment, here the nickname "b".
		assertEquals("b", reply.getParentComment().getUser_nickname());
		assertEquals(1002, CommentsList.parse(q(FAIL)).getResult().getError_code());
		assertMissingKey(CommentsList::parse, "{'result':1,'info':{'comments':[]}}");
		// The same reply without its parent object throws, although parent_id is present.
		assertMissingKey(Comment::parse, "{'result':1,'info':{'comment_id':'2','user_avatar':'','user_id':'7',"
				+ "'user_nickname':'a','user_link':'','content':'c','created_at':'1','parent_id':'1'}}");
	}

	@Test
	public void cardFamily() throws Exception {
		BarCodeContent card = BarCodeContent.parse(q("{'result':1,'info':{'barcode_id':'1','user_id':'7','content':'c',"
				+ "'thumb':'t','created_at':'1','visitor_count':'3','geo':'','hash':'h','lovecode':'1','url':'',"
				+ "'editable':'1'}}"));
		assertEquals(-1, card.getError_code());
		assertEquals("1", card.lovecode);
		assertEquals(1002, BarCodeContent.parse(q(FAIL)).getError_code());

		// BarcodeData has no result wrapper, and photo and record are empty strings rather than
		// objects.
		BarcodeData data = BarcodeData.parse(q("{'photo':'','text':{'barcodedata_id':'2','content':'爱','created_at':'1'},"
				+ "'record':''}"));
		// An empty photo still yields an object with empty content, and an empty record yields
		// duration "0".
		assertEquals("", data.photo.content);
		assertEquals("爱", data.text.content);
		assertEquals("0", data.record.duration);
		// A missing record key throws, though an empty string for it is accepted.
		assertMissingKey(BarcodeData::parse, "{'photo':'','text':''}");

		assertEquals(-1, Record.parse(q("{'result':1,'info':{'comment_id':'4','content':'[record duration=5]u[/record]',"
				+ "'duration':'5','url':'u','created_at':'1'}}")).getError_code());
		assertEquals(1002, Record.parse(q(FAIL)).getError_code());
	}

	@Test
	public void pushMessageType() throws Exception {
		// Type 2 carries pncode, which getPnCode returns. Type 1 without it gives null, and a type
		// 2 push that lacks pncode throws.
		Push push = Push.parse(q("{'type':2,'pncode':'865164577058','message':'m'}"));
		assertEquals("865164577058", push.getPnCode());
		assertNull(Push.parse(q("{'type':1,'message':'m'}")).getPnCode());
		assertMissingKey(Push::parse, "{'type':2,'message':'m'}");
	}
}
