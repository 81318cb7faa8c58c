/*
 * Plain holder for one order's number, price, state, user, update time, delivery contact and
 * address, and express price, all as strings.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class Order extends Entity {
	public String order_sn;
	public String price;
	public String order_state;
	public String user_id;
	public String update_at;
	public String name;
	public String phone;
	public String province;
	public String city;
	public String address;
	public String express_price;
}
