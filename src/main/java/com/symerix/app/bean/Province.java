/*
 * Holds one province row; toString gives the name that spinners show.
 */
package com.symerix.app.bean;

/**
 * 省份
 */
public class Province {
	public String province_id;
	public String province_name;

	@Override
	public String toString() {
		return province_name;
	}
}
