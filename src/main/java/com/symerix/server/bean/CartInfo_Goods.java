package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

/**
 * A plain goods line in the cart: the CartInfo_DIY fields without nested DIY goods.
 */
public class CartInfo_Goods extends Entity{
	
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

}
