/*
 * Turns a paged order-list JSON response into an OrderList. When result is 1, each element of
 * info.order becomes an Order appended in array order, and count, max and page are read from info.
 * Any other result copies only error_code and message. A missing key or a mistyped value raises
 * AppException.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends Entity {
	public int max;
	public int page;
	public int count;
	/**
	 * Initialized empty, so it is non-null on the error branch and when the order array has no
	 * elements.
	 */
	public List<Order> orderList = new ArrayList<Order>();

	public static OrderList parse(String request) throws AppException {
		OrderList list = new OrderList();
		try {
			JSONObject js = new JSONObject(request);
			if (js.getInt("result") == 1) {
				list.error_code = Result.RESULT_OK;
				JSONObject infoObj = js.getJSONObject("info");
				JSONArray orderArr = infoObj.getJSONArray("order");
				for (int i = 0; i < orderArr.length(); i++) {
					JSONObject orderObj = orderArr.getJSONObject(i);
					Order order = new Order();
					order.address = orderObj.getString("address");
					order.city = orderObj.getString("city");
					order.express_price = orderObj.getString("express_price");
					order.name = orderObj.getString("name");
					order.order_sn = orderObj.getString("order_sn");
					order.order_state = orderObj.getString("order_state");
					order.phone = orderObj.getString("phone");
					order.price = orderObj.getString("price");
					order.province = orderObj.getString("province");
					order.update_at = orderObj.getString("update_at");
					order.user_id = orderObj.getString("user_id");

					list.orderList.add(order);
				}
				// These keys are read after the loop, so a missing paging key still throws even
				// when every order parsed.
				list.count = infoObj.getInt("count");
				list.max = infoObj.getInt("max");
				list.page = infoObj.getInt("page");

			} else {
				list.error_code = js.getInt("error_code");
				list.message = js.getString("message");
			}

		} catch (JSONException e) {
			throw AppException.json(e);
		}

		return list;
	}

}
