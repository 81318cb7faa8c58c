package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

import org.json.JSONObject;

public class OrderPay extends Entity {
	public String id;
	public String price;
	public String sign;

	/**
	 * Result 1 fills id, price and sign from "info" and sets error_code to -1. Result 0 fills message and error_code. Any
	 * other result leaves every field unset.
	 */
	public static OrderPay parse(String requestString) {
		OrderPay order = new OrderPay();
		try {
			JSONObject js = new JSONObject(requestString);
			if (js.getInt("result") == 1) {
				order.error_code = -1;
				order.id = js.getJSONObject("info").getString("id");
				order.price = js.getJSONObject("info").getString("price");
				order.sign = js.getJSONObject("info").getString("sign");
			} else if (js.getInt("result") == 0) {
				order.setMessage(js.getString("message"));
				order.setError_code(js.getInt("error_code"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

}
