package com.symerix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symerix.app.bean.Province;

import java.util.List;

/**
 * 省份下拉框适配器. The caller's list is kept, not copied: CartCheckout refills it in place and calls
 * notifyDataSetChanged.
 */
public class ProvinceSpinnerAdapter extends BaseAdapter {

	private List<Province> listItems;
	private LayoutInflater listContainer;// 视图容器

	public ProvinceSpinnerAdapter(Context context, List<Province> data) {
		this.listItems = data;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent,
				android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent,
				android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int resource) {
		if (convertView == null) {
			convertView = listContainer.inflate(resource, parent, false);
		}
		// 显示名称
		((TextView) convertView).setText(listItems.get(position).province_name);
		return convertView;
	}
}
