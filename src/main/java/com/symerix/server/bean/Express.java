/*
 * Plain holder for one delivery option's name, price, time, type and payment type, all as strings.
 */
package com.symerix.server.bean;

import com.symerix.app.bean.Entity;

public class Express extends Entity {
	public String express_name;
	public String express_price;
	public String express_time;
	public String express_type;
	public String pay_type;
}
