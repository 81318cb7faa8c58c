package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

/**
 * One card of a DIY goods, every field kept as the server's string.
 */
public class DIYCard extends Entity{

	public String card_id;
	public String card_sort;
	public String text;
	public String thumbnail_pic;
	public String created_at;
	public String visitor_count;
	public String date;
	
}
