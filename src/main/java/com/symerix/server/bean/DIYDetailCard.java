/*
 * Plain holder for one card inside a DIY goods detail, filled field by field by DIYDetail.parse
 * with the server's string values.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class DIYDetailCard extends Entity {
//	card数组参数
	public String card_id;
	public String user_id;
	public String card_thumb;
	public String thumbnail_pic;
	public String bmiddle_pic;
	public String original_pic;
	public String geo;
	public String location;
	public String date;
	public String text;
	public String created_at;
	public String visitor_count;
	public String user_nickname;
	public String user_avatar;
	public String user_link;
	public String oauth_type;
	public String oauth_theid;
	public String card_source;
	public String card_theid;
	public String card_url;
	public String hash;
	public String card_data;
	public String card_sort;
	public String pncode;
//	附加判断参数，判断圈片是否时手机上的圈片。
	public boolean isInPhone;
}
