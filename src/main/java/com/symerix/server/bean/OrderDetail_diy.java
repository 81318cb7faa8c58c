/*
 * Holds one custom goods line of an order detail; OrderDetail.parse fills every field from one diy
 * array element and its nested diygoods object.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class OrderDetail_diy extends Entity {
	public String order_id;
	public String user_id;
	public String type;
	public String goods_id;

	public String diygoods_id;
	public String diygoods_name;

	public String goods_name;
	public String goods_price;
	public String goods_thumb;
	public String number;

	public String is_gift;
	public String card_number;

}
