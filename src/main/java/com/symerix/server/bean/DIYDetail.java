/*
 * Turns a server JSON reply into one DIY goods record with its cards. parse reads the top-level
 * result flag. On 1 it copies every info field into the public string fields and, unless the goods
 * state equals ValueClass.DIYGOODS_IN_PHONE, builds one DIYDetailCard per entry of info.cards. Any
 * other result value copies error_code and message instead. A missing key or a wrong type comes
 * out as an AppException wrapping the JSONException.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ValueClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYDetail extends Entity {
	public String diygoods_id;
	public String diygoods_state;
	public String user_id;
	public String goods_id;
	public String diygoods_name;
	public String diygoods_price;
	public String diygoods_thumb;
	public String card_number;
	public String created_at;
	public String update_at;
	public String params;
	/**
	 * Starts empty and stays empty when the reply is an error or the goods is in the in-phone
	 * state, so callers can iterate it without a null check.
	 */
	public List<DIYDetailCard> cards = new ArrayList<DIYDetailCard>();
	
	
	/**
	 * Expects the whole response body. Every getString call throws if its key is absent, so one
	 * missing card field fails the entire parse rather than skipping that card.
	 */
	public static DIYDetail parse(String requestRes) throws AppException {
		DIYDetail diy = new DIYDetail();
		try {
			JSONObject json = new JSONObject(requestRes);
			if (json.getInt("result") == 1){
				diy.error_code = Result.RESULT_OK;
				JSONObject infoObj = json.getJSONObject("info");				
				diy.diygoods_id = infoObj.getString("diygoods_id");
				diy.diygoods_state = infoObj.getString("diygoods_state");
				diy.user_id = infoObj.getString("user_id");
				diy.goods_id = infoObj.getString("goods_id");
				diy.diygoods_name = infoObj.getString("diygoods_name");
				diy.diygoods_price = infoObj.getString("diygoods_price");
				diy.diygoods_thumb = infoObj.getString("diygoods_thumb");
				diy.card_number = infoObj.getString("card_number");
				diy.created_at = infoObj.getString("created_at");
				diy.update_at = infoObj.getString("update_at");
				diy.params = infoObj.getString("params");
				
				// Compares the raw JSON value, which is the same value stored in diygoods_state
				// above. For the in-phone state the cards key is never read, so it need not exist
				// in the reply.
				if (!infoObj.getString("diygoods_state").equals(ValueClass.DIYGOODS_IN_PHONE)) {
					JSONArray cardArr = infoObj.getJSONArray("cards");
					for (int i = 0; i < cardArr.length(); i++){
						DIYDetailCard card = new DIYDetailCard();
						JSONObject cardObj = cardArr.getJSONObject(i);
						card.card_id = cardObj.getString("card_id");
						card.user_id = cardObj.getString("user_id");
						card.card_thumb = cardObj.getString("card_thumb");
						card.thumbnail_pic = cardObj.getString("thumbnail_pic");
						card.bmiddle_pic = cardObj.getString("bmiddle_pic");
						card.original_pic = cardObj.getString("original_pic");
						card.geo = cardObj.getString("geo");
						card.location = cardObj.getString("location");
						card.date = cardObj.getString("date");
						card.text = cardObj.getString("text");
						card.created_at = cardObj.getString("created_at");
						card.visitor_count = cardObj.getString("visitor_count");
						card.user_nickname = cardObj.getString("user_nickname");
						card.user_avatar = cardObj.getString("user_avatar");
						card.user_link = cardObj.getString("user_link");
						card.oauth_type = cardObj.getString("oauth_type");
						card.oauth_theid = cardObj.getString("oauth_theid");
						card.card_source = cardObj.getString("card_source");
						card.card_theid = cardObj.getString("card_theid");
						card.card_url = cardObj.getString("card_url");
						card.hash = cardObj.getString("hash");
						card.card_data = cardObj.getString("card_data");
						card.card_sort = cardObj.getString("card_sort");
						card.pncode = cardObj.getString("pncode");
						// Cards built here come from the server reply, so the flag is set to false
						// explicitly.
						card.isInPhone = false;
						diy.cards.add(card);
					}
				}else{
					return diy;
				}
			}else{
				diy.error_code = json.getInt("error_code");
				diy.message = json.getString("message");
			}
			return diy;
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

}
