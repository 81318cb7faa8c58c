package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

/**
 * One DIY line in the cart, with its DIY goods summary nested in diygoods.
 */
public class CartInfo_DIY extends Entity{
	
	public String user_id;
	public String session_id;
	public String type;
	public String goods_id;
	public String diygoods_id;
	public String goods_name;
	public String goods_price;
	public String goods_thumb;
	public String number;
	public String is_gift;
	public String goods_number;
	public CartInfo_DIY_DIYGoods diygoods;
	/**
	 * The nested diygoods prints in the default Object form, since CartInfo_DIY_DIYGoods has no
	 * toString of its own.
	 */
	@Override
	public String toString() {
		return "CartInfo_DIY [user_id=" + user_id + ", session_id="
				+ session_id + ", type=" + type + ", goods_id=" + goods_id
				+ ", diygoods_id=" + diygoods_id + ", goods_name=" + goods_name
				+ ", goods_price=" + goods_price + ", goods_thumb="
				+ goods_thumb + ", number=" + number + ", is_gift=" + is_gift
				+ ", goods_number=" + goods_number + ", diygoods=" + diygoods
				+ "]";
	}

	
	
	
	
	
	
}
