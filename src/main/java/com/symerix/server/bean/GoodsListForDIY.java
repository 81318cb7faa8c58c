/*
 * Parses a reply whose info is an array of goods into GoodsForDIY objects held behind a getter and
 * setter. On result 1 each array entry is copied field by field, and its diy_data string is parsed
 * as JSON and reduced to its unit value. The error code is set only after the loop. On result 0
 * only error_code and message are copied. For any other result parse returns null, so callers must
 * check for it.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListForDIY extends Entity {

	/**
	 * setGoodsList stores the reference it is given, so the caller's list is shared, not copied.
	 */
	private List<GoodsForDIY> goodsList = new ArrayList<GoodsForDIY>();

	public List<GoodsForDIY> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsForDIY> goodsList) {
		this.goodsList = goodsList;
	}


	public static GoodsListForDIY parse(String requestString)
			throws AppException, IOException {
		GoodsListForDIY gl = null;
		JSONObject json;
		try {
			json = new JSONObject(requestString);
			if (json.getInt("result") == 1) {
				gl = new GoodsListForDIY();
				JSONArray goodsArr = json.getJSONArray("info");
				for (int i = 0; i < goodsArr.length(); i++) {
					GoodsForDIY goods = new GoodsForDIY();
					JSONObject goodObj = goodsArr.getJSONObject(i);
					goods.created_at = goodObj.getString("created_at");
					goods.diy_data = goodObj.getString("diy_data");
					goods.goods_desc = goodObj.getString("goods_desc");
					goods.goods_favor = goodObj.getString("goods_favor");
					goods.goods_group = goodObj.getString("goods_group");
					goods.goods_groupname = goodObj.getString("goods_groupname");
					goods.goods_groupthumb = goodObj.getString("goods_groupthumb");
					goods.goods_id = goodObj.getString("goods_id");
					goods.goods_name = goodObj.getString("goods_name");
					goods.goods_name_style = goodObj.getString("goods_name_style");
					goods.goods_number = goodObj.getString("goods_number");
					goods.goods_price = goodObj.getString("goods_price");
					goods.goods_sellcount = goodObj.getString("goods_sellcount");
					goods.goods_sn = goodObj.getString("goods_sn");
					goods.goods_state = goodObj.getString("goods_state");
					goods.goods_subhead = goodObj.getString("goods_subhead");
					goods.goods_thumb = goodObj.getString("goods_thumb");
					goods.goods_type = goodObj.getString("goods_type");
					goods.goodscat_id = goodObj.getString("goodscat_id");
					goods.sort_order = goodObj.getString("sort_order");
					goods.update_at = goodObj.getString("update_at");
					goods.visitor_count = goodObj.getString("visitor_count");
					// diy_data holds a JSON object encoded as a string, so it is parsed a second
					// time. A value that is not valid JSON, or that lacks unit, throws and fails
					// the whole list.
					String diydataStr = goodObj.getString("diy_data");
					JSONObject diydataJson = new JSONObject(diydataStr);
					goods.diy_data = diydataJson.getString("unit");					
					gl.getGoodsList().add(goods);
				}
				// Reached only when every entry parsed; an exception in the loop makes the method
				// throw instead of returning.
				gl.error_code = Result.RESULT_OK;
			} else if (json.getInt("result") == 0) {
				gl = new GoodsListForDIY();
				gl.error_code = json.getInt("error_code");
				gl.message = json.getString("message");
			} 
		} catch (JSONException e) {
			Logger.i(requestString);
			throw AppException.json(e);
		}
		return gl;
	}

}
