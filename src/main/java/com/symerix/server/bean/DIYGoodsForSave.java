/*
 * Parses the server's reply to saving a DIY goods item into one flat record. On result 1 it copies
 * the eleven info fields, and on result 0 it copies error_code and message. For any other result
 * the record is returned without parse setting any field. A JSONException is logged with the raw
 * reply before being rethrown as an AppException.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DIYGoodsForSave extends Entity {
	public String diygoods_state;
	public String user_id;
	public String goods_id;
	public String diygoods_name;
	public String diygoods_price;
	public String diygoods_thumb;
	public String card_number;
	public String params;
	public String created_at;
	public String update_at;
	public String  diygoods_id;

	
	
	@Override
	public String toString() {
		return "DIYGoodsForSave [diygoods_state=" + diygoods_state
				+ ", user_id=" + user_id + ", goods_id=" + goods_id
				+ ", diygoods_name=" + diygoods_name + ", diygoods_price="
				+ diygoods_price + ", diygoods_thumb=" + diygoods_thumb
				+ ", card_number=" + card_number + ", params=" + params
				+ ", created_at=" + created_at + ", update_at=" + update_at
				+ ", diygoods_id=" + diygoods_id + "]";
	}


	/**
	 * 解析请求返回的数据，并生成DIYGoodsForSave对象
	 * @param requestString
	 * @return DIYGoodsForSave
	 * @throws AppException
	 */
	public static DIYGoodsForSave parse(String requestString)
			throws AppException {
		DIYGoodsForSave diy = new DIYGoodsForSave();
		JSONObject json, info;
		try {
			json = new JSONObject(requestString);
			if (json.getInt("result") == 1) {
				info = json.getJSONObject("info");
				
				diy.error_code = Result.RESULT_OK;
				diy.card_number = info.getString("card_number");
				diy.created_at = info.getString("created_at");
				diy.diygoods_id = info.getString("diygoods_id");
				diy.diygoods_name = info.getString("diygoods_name");
				diy.diygoods_price = info.getString("diygoods_price");
				diy.diygoods_state = info.getString("diygoods_state");
				diy.diygoods_thumb = info.getString("diygoods_thumb");
				diy.goods_id = info.getString("goods_id");
				diy.params = info.getString("params");
				diy.update_at = info.getString("update_at");
				diy.user_id = info.getString("user_id");
				
			} else if (json.getInt("result") == 0) {
				diy.error_code = json.getInt("error_code");
				diy.message = json.getString("message");
			} 
		} catch (JSONException e) {
			// Logs the unparsed text first, so the malformed reply can still be inspected after
			// the exception is thrown.
			Logger.i(requestString);
			throw AppException.json(e);
		}
		return diy;
	}


}
