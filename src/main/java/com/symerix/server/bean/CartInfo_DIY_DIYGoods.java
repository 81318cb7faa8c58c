package com.symerix.server.bean;

/**
 * Summary of the DIY goods inside a cart DIY line, read from its "diygoods" object.
 */
public class CartInfo_DIY_DIYGoods {

	public String card_number;
	public String diygoods_name;
	public String update_at;
	
}
