/*
 * Feeds a spinner from the given list of provinces. ArrayAdapter shows each item's toString, which
 * is the province name, and getItemId turns the province_id text into the row id.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.symerix.app.bean.Province;

import java.util.List;

/**
 * 省份下拉框适配器, showing each name. The caller's list is kept, not copied: CartCheckout refills it in
 * place and calls notifyDataSetChanged.
 */
public class ProvinceSpinnerAdapter extends ArrayAdapter<Province> {

	public ProvinceSpinnerAdapter(Context context, List<Province> data) {
		super(context, android.R.layout.simple_spinner_item, data);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * The region's own id, so that a refill that keeps the row still tells the spinner's listener
	 * of the new region.
	 */
	@Override
	public long getItemId(int position) {
		// Long.parseLong throws NumberFormatException when a province_id is not a decimal number.
		return Long.parseLong(getItem(position).province_id);
	}
}
