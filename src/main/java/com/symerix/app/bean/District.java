/*
 * Holds one district row; toString gives the name that spinners show.
 */
package com.symerix.app.bean;

/**
 * 区县
 */
public class District {
	public String district_id;
	public String district_name;

	@Override
	public String toString() {
		return district_name;
	}
}
