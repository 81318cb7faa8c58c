/*
 * Plain holder for one goods item offered for DIY, filled by GoodsListForDIY.parse with every
 * value kept as the server's string.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class GoodsForDIY extends Entity {
	public String goods_id;
	public String goods_name;
	public String goods_price;
	public String goods_subhead;
	public String goods_sellcount;
	public String goods_favor;
	public String goods_number;
	public String goods_type;
	public String goods_state;
	public String goodscat_id;
	public String goods_name_style;
	public String visitor_count;
	public String goods_thumb;
	public String goods_group;
	public String goods_groupthumb;
	public String goods_groupname;
	/**
	 * After GoodsListForDIY.parse this holds only the unit entry of the nested diy_data JSON. For
	 * a diy_data of {"unit":"3"}, the field ends up as "3".
	 */
	public String diy_data;
	public String goods_sn;
	public String goods_desc;
	public String sort_order;
	public String created_at;
	public String update_at;
	
	
	@Override
	public String toString() {
		return "GoodsForDIY [goods_id=" + goods_id + ", goods_name=" + goods_name
				+ ", goods_price=" + goods_price + ", goods_subhead="
				+ goods_subhead + ", goods_sellcount=" + goods_sellcount
				+ ", goods_favor=" + goods_favor + ", goods_number="
				+ goods_number + ", goods_type=" + goods_type
				+ ", goods_state=" + goods_state + ", goodscat_id="
				+ goodscat_id + ", goods_name_style=" + goods_name_style
				+ ", visitor_count=" + visitor_count + ", goods_thumb="
				+ goods_thumb + ", goods_group=" + goods_group
				+ ", goods_groupthumb=" + goods_groupthumb
				+ ", goods_groupname=" + goods_groupname + ", diy_data="
				+ diy_data + ", goods_sn=" + goods_sn + ", goods_desc="
				+ goods_desc + ", sort_order=" + sort_order + ", created_at="
				+ created_at + ", update_at=" + update_at + "]";
	}

	
	
}
