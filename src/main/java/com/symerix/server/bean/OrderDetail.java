/*
 * Turns a JSON order-detail response into an OrderDetail that holds the order's identifiers and
 * state, a list of custom goods entries and one Express record. The static parse reads the
 * top-level result flag first. When the flag is 1 it reads info.order_info, then
 * info.goods_list.diy, then info.express; otherwise it copies the server's error_code and message.
 * Every key it reads is required, so a missing key or a mistyped value raises an AppException
 * instead of returning a partly filled object.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends Entity {
	public String order_id;
	public String order_sn;
	public String order_state;

	public String receive_time;

	public String express_price;
	public String express_num;

	public String pay_type;

	public String goods_price;
	public String user_id;

	public String zipcode;
	public String promocode;
	public String price;
	public String receive_at;
	public String created_at;
	public String note;
	public String phone;
	public String name;
	public String address;
	public String used_promo;
	public String update_at;
	public String express_type;
	public String province;
	public String city;
	public String district;
	public String city_code;
	public String used_account;

	/**
	 * Starts empty and is never null, so callers can iterate it when the diy array has no elements
	 * or when the response was an error.
	 */
	public List<OrderDetail_diy> diys = new ArrayList<OrderDetail_diy>();

	public Express express;

	public static OrderDetail parse(String request) throws AppException {
		OrderDetail info = new OrderDetail();
		try {
			JSONObject js = new JSONObject(request);
			// Only a result of 1 counts as success; any other value, 0 included, takes the error
			// branch, which itself throws if error_code or message is absent.
			if (js.getInt("result") == 1) {
				JSONObject infoObj = js.getJSONObject("info");
				JSONObject orderInfoObj = infoObj.getJSONObject("order_info");
				// -1 is the same value as Result.RESULT_OK and marks a successful parse.
				info.error_code = -1;
				info.order_id = orderInfoObj.getString("order_id");
				info.order_sn = orderInfoObj.getString("order_sn");
				info.order_state = orderInfoObj.getString("order_state");
				JSONObject goodsListObj = infoObj.getJSONObject("goods_list");
				JSONArray diyArr = goodsListObj.getJSONArray("diy");
				// Each array element becomes one OrderDetail_diy, appended in array order. The
				// name and card number come from a nested diygoods object, which every element
				// must carry.
				for (int i = 0; i < diyArr.length(); i++) {
					JSONObject diyObj = diyArr.getJSONObject(i);
					OrderDetail_diy detail_diy = new OrderDetail_diy();
					detail_diy.order_id = diyObj.getString("order_id");
					detail_diy.user_id = diyObj.getString("user_id");
					detail_diy.type = diyObj.getString("type");
					detail_diy.goods_id = diyObj.getString("goods_id");
					detail_diy.diygoods_id = diyObj.getString("diygoods_id");
					detail_diy.goods_name = diyObj.getString("goods_name");
					detail_diy.goods_price = diyObj.getString("goods_price");
					detail_diy.goods_thumb = diyObj.getString("goods_thumb");
					detail_diy.number = diyObj.getString("number");
					detail_diy.is_gift = diyObj.getString("is_gift");
					JSONObject diygoodsObj = diyObj.getJSONObject("diygoods");
					detail_diy.diygoods_name = diygoodsObj
							.getString("diygoods_name");
					detail_diy.card_number = diygoodsObj
							.getString("card_number");
					info.diys.add(detail_diy);
				}

				JSONObject expressObj = infoObj.getJSONObject("express");
				Express ex = new Express();
				ex.express_type = expressObj.getString("express_type");
				ex.express_name = expressObj.getString("express_name");
				ex.express_time = expressObj.getString("express_time");
				ex.express_price = expressObj.getString("express_price");
				info.express = ex;
			} else {
				info.error_code = js.getInt("error_code");
				info.message = js.getString("message");
			}
		} catch (JSONException e) {
			// Wraps every JSON parse or lookup failure, so callers only ever see AppException from
			// this method.
			throw AppException.json(e);
		}

		return info;
	}

}
