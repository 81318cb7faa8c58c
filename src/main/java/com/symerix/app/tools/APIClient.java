/*
 * Turns each server call into a form post. A method fills a parameter map, and post joins
 * HttpUtil.API_URL with the path. The reply text then goes to the matching bean's parse, or back
 * to the caller as it is. postFile sends a file as multipart. The parse helpers wrap a bean's
 * IOException in AppException.io, so callers catch one type. AppContext reuses post and the parse
 * helpers for its own calls.
 */
package com.symerix.app.tools;

import com.symerix.server.bean.BarCodeContent;
import com.symerix.server.bean.BarcodeData;
import com.symerix.server.bean.CartInfo;
import com.symerix.server.bean.CommentsList;
import com.symerix.server.bean.DIYGoodsForSave;
import com.symerix.server.bean.OrderPay;
import com.symerix.server.bean.Record;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.Update;
import com.symerix.server.bean.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API客户端接口：用于访问网络数据. Each call posts to HttpUtil.API_URL + its path; every failure leaves
 * as an AppException (http, io or json).
 */
public class APIClient {

	static String post(String path, Map<String, String> params) throws AppException {
		// Package-private so AppContext can use it too. HttpUtil.postRequest reports failures
		// itself as AppException, so nothing is wrapped here.
		return HttpUtil.postRequest(HttpUtil.API_URL + path, params);
	}

	/**
	 * A multipart post; filePath "" sends the text fields only.
	 */
	static String postFile(String path, Map<String, String> params, String filePath) throws AppException {
		String result;
		try {
			result = HttpUtil.postFileRequest(HttpUtil.API_URL + path, params, filePath);
		} catch (IOException e) {
			throw AppException.io(e);
		}
		// A null reply is treated like an I/O failure, with the path in the message, so callers
		// never parse null.
		if (result == null) {
			throw AppException.io(new IOException("no reply from " + path));
		}
		return result;
	}

	static User parseUser(String reply) throws AppException {
		try {
			// User.parse declares IOException; it is wrapped so callers handle AppException alone.
			return User.parse(reply);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	static Result parseResult(String reply) throws AppException {
		try {
			// Result.parse declares IOException; it is wrapped the same way as for users.
			return Result.parse(reply);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	private static CartInfo parseCart(String reply) throws AppException {
		try {
			// CartInfo.parse declares IOException; it is wrapped the same way.
			return CartInfo.parse(reply);
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	public static CartInfo getCartInfo(AppContext appContext, String city_code, String express_type,
			String pay_type, String promocode, String used_account, String used_promo) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city_code", city_code);
		params.put("express_type", express_type);
		params.put("pay_type", pay_type);
		params.put("promocode", promocode);
		params.put("used_account", used_account);
		params.put("used_promo", used_promo);
		// Every choice goes in the map as given, so the returned CartInfo is priced for exactly
		// these values.
		return parseCart(post("cart/info", params));
	}

	public static CartInfo addCart(AppContext appContext, String goods_id, String diygoods_id, String number)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);
		params.put("diygoods_id", diygoods_id);
		params.put("number", number);
		return parseCart(post("cart/add", params));
	}

	public static Result clearCart(AppContext appContext) throws AppException {
		// An empty map still sends a post, just with no fields.
		return parseResult(post("cart/clear", new HashMap<String, String>()));
	}

	/**
	 * Submits the cart as an order. The map holds "code" ("1" when done), "id" (the order number)
	 * and "message".
	 */
	public static Map<String, String> submitOrder(String name, String city_code, String address, String phone,
			String pay_type, String zipcode, String promocode, String note, String express_type,
			String used_account, String used_promo) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("city_code", city_code);
		params.put("address", address);
		params.put("phone", phone);
		params.put("pay_type", pay_type);
		params.put("zipcode", zipcode);
		params.put("promocode", promocode);
		params.put("note", note);
		params.put("express_type", express_type);
		params.put("used_account", used_account);
		params.put("used_promo", used_promo);
		String reply = post("order/submit", params);
		Map<String, String> res = new HashMap<String, String>();
		try {
			// The reply is read by hand rather than through a bean. Example:
			// {"result":1,"message":"ok","info":{"id":"123"}} gives code "1", message "ok" and id
			// "123".
			JSONObject js = new JSONObject(reply);
			res.put("code", String.valueOf(js.getInt("result")));
			// optString gives "" when message is missing, while a missing result throws
			// JSONException.
			res.put("message", js.optString("message"));
			// info is read only on success, so a failed order's map has no "id" key; callers must
			// check "code" before reading "id".
			if (js.getInt("result") == 1) {
				res.put("id", js.getJSONObject("info").getString("id"));
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return res;
	}

	public static OrderPay payOrder(String order_sn, String pay_type) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_sn", order_sn);
		params.put("pay_type", pay_type);
		// OrderPay.parse takes the reply as it is; only AppException can leave this method.
		return OrderPay.parse(post("order/pay", params));
	}

	/**
	 * The order as the server's reply text: type "json" for OrderDetail.parse, "html" for a page.
	 */
	public static String getOrderDetail(AppContext appContext, String order_sn, String type) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_sn", order_sn);
		params.put("type", type);
		// Raw text is returned, so the caller must use the parser that fits the type it asked for.
		return post("order/detail", params);
	}

	public static DIYGoodsForSave saveDIY(AppContext appContext, String goods_id, String goods_name, String price,
			String photo_count, String params) throws AppException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goods_id", goods_id);
		map.put("goods_name", goods_name);
		map.put("price", price);
		map.put("photo_count", photo_count);
		// params arrives as one string and goes out as a single field; this map's own name is map,
		// so it does not clash with that argument.
		map.put("params", params);
		return DIYGoodsForSave.parse(post("diy/save", map));
	}

	/**
	 * Uploads the love code's photo; the reply is {"result":1} or {"result":0,"message":..}.
	 */
	public static String saveBarcodePhoto(AppContext appContext, String hash, String filePath, String geo)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hash", hash);
		params.put("geo", geo);
		// The file goes as the multipart part, with hash and geo as text fields beside it.
		return postFile("barcode/photo", params, filePath);
	}

	public static String saveBarcodeRecord(AppContext appContext, String hash, String filePath, String duration,
			String geo) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hash", hash);
		params.put("duration", duration);
		params.put("geo", geo);
		// duration is sent as text; RecordHelper measures whole seconds.
		return postFile("barcode/record", params, filePath);
	}

	public static String saveBarcodeText(AppContext appContext, String hash, String content) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hash", hash);
		params.put("content", content);
		// Text needs no file, so the plain post is used.
		return post("barcode/text", params);
	}

	/**
	 * The card of a scanned or typed code.
	 */
	public static BarCodeContent getBarCodeContent(AppContext appContext, String pncode) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pncode", pncode);
		try {
			// BarCodeContent.parse declares IOException, which is wrapped in AppException.io.
			return BarCodeContent.parse(post("card/show", params));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * A page of a card's comments, newest first: max_id "0" from the newest, else older than it.
	 */
	public static CommentsList getCommentsList(AppContext appContext, String type, String pncode, String max_id,
			String count) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("pncode", pncode);
		// To get the next older page, pass the oldest comment id already shown.
		params.put("max_id", max_id);
		params.put("count", count);
		try {
			// CommentsList.parse declares IOException, which is wrapped in AppException.io.
			return CommentsList.parse(post("comment/list", params));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * The photo, text and voice of a love code.
	 */
	public static BarcodeData getLoveCodeData(AppContext appContext, String hash) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hash", hash);
		// BarcodeData.parse takes the reply text as it is.
		return BarcodeData.parse(post("lovecode/show", params));
	}

	/**
	 * Publishes a recorded voice on a card; it becomes one of the card's comments.
	 */
	public static Record pubVoice(AppContext appContext, String pncode, String duration, String filePath)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pncode", pncode);
		params.put("duration", duration);
		// The voice file goes as the multipart part, with the card code and duration as text
		// fields. postFile's null check means a lost reply throws before Record.parse runs.
		return Record.parse(postFile("voice/pub", params, filePath));
	}

	/**
	 * The newest version of the app.
	 */
	public static Update checkVersion(AppContext appContext) throws AppException {
		// No fields are sent; Update.parse reads the reply.
		return Update.parse(post("app/version", new HashMap<String, String>()));
	}

	/**
	 * Registers the phone with the server, for the app's own push service.
	 */
	public static Result registerPush(AppContext appContext, String device_id) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", device_id);
		// PushService calls this from its worker thread and only logs the reply.
		return parseResult(post("push/register", params));
	}
}
