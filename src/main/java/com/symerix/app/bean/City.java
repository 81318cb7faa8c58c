/*
 * Holds one city row; toString gives the name that spinners show.
 */
package com.symerix.app.bean;

/**
 * 城市, city_id is the city code sent with an order.
 */
public class City {
	public String city_id;
	public String city_name;

	@Override
	public String toString() {
		return city_name;
	}
}
