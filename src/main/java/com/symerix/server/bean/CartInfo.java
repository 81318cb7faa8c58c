package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart contents from the server: DIY lines, shipping choice and price totals, all kept as strings.
 */
public class CartInfo extends Entity {

	/**
	 * Both lists start empty, never null; parse adds to diyList only, so goodsList stays empty
	 * after it.
	 */
	public List<CartInfo_DIY> diyList = new ArrayList<CartInfo_DIY>();
	public List<CartInfo_Goods> goodsList = new ArrayList<CartInfo_Goods>();

	public String price;
	public String express_price;
	public String goods_price;
	public Express express;

	/**
	 * Result 1 sets error_code to -1 and requires info.cart.diy, info.express and the three price
	 * keys; any missing key throws AppException and the partly filled cart is dropped. Any other
	 * result copies only error_code and message.
	 */
	public static CartInfo parse(String str) throws AppException, IOException {

		CartInfo cartInfo = new CartInfo();
		try {
			JSONObject js = new JSONObject(str);
			if (js.getInt("result") == 1) {

				cartInfo.error_code = Result.RESULT_OK;

				JSONObject infoObject = js.getJSONObject("info");
				JSONArray diyArray = infoObject.getJSONObject("cart").getJSONArray("diy");
				// An empty "diy" array gives an empty diyList; each element must hold a "diygoods"
				// object.
				for (int i = 0; i < diyArray.length(); i++) {
					CartInfo_DIY cartInfoDIY = new CartInfo_DIY();
					CartInfo_DIY_DIYGoods diygoods = new CartInfo_DIY_DIYGoods();
					diygoods.card_number = diyArray.getJSONObject(i).getJSONObject("diygoods").getString("card_number");
					diygoods.diygoods_name = diyArray.getJSONObject(i).getJSONObject("diygoods").getString("diygoods_name");
					diygoods.update_at = diyArray.getJSONObject(i).getJSONObject("diygoods").getString("update_at");

					cartInfoDIY.diygoods = diygoods;
					cartInfoDIY.diygoods_id = diyArray.getJSONObject(i).getString("diygoods_id");
					cartInfoDIY.goods_id = diyArray.getJSONObject(i).getString("goods_id");
					cartInfoDIY.goods_name = diyArray.getJSONObject(i).getString("goods_name");
					cartInfoDIY.goods_number = diyArray.getJSONObject(i).getString("goods_number");
					cartInfoDIY.goods_price = diyArray.getJSONObject(i).getString("goods_price");
					cartInfoDIY.goods_thumb = diyArray.getJSONObject(i).getString("goods_thumb");
					cartInfoDIY.is_gift = diyArray.getJSONObject(i).getString("is_gift");
					cartInfoDIY.number = diyArray.getJSONObject(i).getString("number");
					cartInfoDIY.session_id = diyArray.getJSONObject(i).getString("session_id");
					cartInfoDIY.type = diyArray.getJSONObject(i).getString("type");
					cartInfoDIY.user_id = diyArray.getJSONObject(i).getString("user_id");

					cartInfo.diyList.add(cartInfoDIY);
				}

				// Required even when the cart is empty.
				JSONObject expressObj = infoObject.getJSONObject("express");
				Express express = new Express();
				express.express_name = expressObj.getString("express_name");
				express.express_price = expressObj.getString("express_price");
				express.express_time = expressObj.getString("express_time");
				express.express_type = expressObj.getString("express_type");
				express.pay_type = expressObj.getString("pay_type");

				cartInfo.express = express;

				cartInfo.price = infoObject.getString("price");
				cartInfo.express_price = infoObject.getString("express_price");
				cartInfo.goods_price = infoObject.getString("goods_price");
			} else {
				cartInfo.error_code = js.getInt("error_code");
				cartInfo.message = js.getString("message");
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return cartInfo;
	}

}
