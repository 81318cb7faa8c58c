/*
 * Parses a paged list of DIY goods, each with its own short card list. On result 1 the info object
 * supplies count, max and page as integers, plus a diy array. Each diy entry becomes a DIY, and
 * its cards array becomes DIYCard objects that hold only seven card fields. Any other result
 * copies error_code and message and leaves the list empty.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYList extends Entity {

	public int count;
	public int max;
	public int page;
	/**
	 * Filled in the order of the reply's diy array; empty for an error reply or an empty array.
	 */
	public List<DIY> diyList = new ArrayList<DIY>();
	
	public static DIYList parse(String requestRes) throws AppException {
		DIYList diyList = new  DIYList();
		try {
			JSONObject json = new JSONObject(requestRes);
			if (json.getInt("result") == 1){
				diyList.error_code = Result.RESULT_OK;
				JSONObject infoObj = json.getJSONObject("info");				
				// getInt accepts numbers or numeric strings, but a non-numeric value throws and
				// ends the parse.
				diyList.count = infoObj.getInt("count");
				diyList.max = infoObj.getInt("max");
				diyList.page = infoObj.getInt("page");
				JSONArray diyArr = infoObj.getJSONArray("diy");
				for (int i = 0; i < diyArr.length(); i++){
					DIY diy = new DIY();
					JSONObject diyObj = diyArr.getJSONObject(i);
					diy.diygoods_id = diyObj.getString("diygoods_id");
					diy.diygoods_state = diyObj.getString("diygoods_state");
					diy.user_id = diyObj.getString("user_id");
					diy.goods_id = diyObj.getString("goods_id");
					diy.diygoods_name = diyObj.getString("diygoods_name");
					diy.diygoods_price = diyObj.getString("diygoods_price");
					diy.diygoods_thumb = diyObj.getString("diygoods_thumb");
					diy.card_number = diyObj.getString("card_number");
					diy.created_at = diyObj.getString("created_at");
					diy.update_at = diyObj.getString("update_at");
					// Every diy entry must carry a cards array, even an empty one, or the whole
					// list fails to parse.
					JSONArray cardArr = diyObj.getJSONArray("cards");
					for (int j = 0; j < cardArr.length(); j++){
						DIYCard card = new DIYCard();
						JSONObject cardObj = cardArr.getJSONObject(j);
						card.card_id = cardObj.getString("card_id");
						card.thumbnail_pic = cardObj.getString("thumbnail_pic");
						card.date = cardObj.getString("date");
						card.text = cardObj.getString("text");
						card.created_at = cardObj.getString("created_at");
						card.visitor_count = cardObj.getString("visitor_count");
						card.card_sort = cardObj.getString("card_sort");
					
						diy.cards.add(card);
					}
					diyList.diyList.add(diy);
				}
			}else{
				diyList.error_code = json.getInt("error_code");
				diyList.message = json.getString("message");
			}
			return diyList;
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}
}
