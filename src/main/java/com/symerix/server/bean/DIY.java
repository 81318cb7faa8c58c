package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's DIY goods with its cards; all values are server strings and cards starts as an empty
 * list.
 */
public class DIY extends Entity{

	public String diygoods_id;
	public String user_id;
	public String goods_id;
	public String diygoods_name;
	public String diygoods_thumb;
	public String diygoods_price;
	public String diygoods_state;
	public String params;
	public String created_at;
	public String update_at;
	public String card_number;
	
	public List<DIYCard> cards = new ArrayList<DIYCard>();
}
