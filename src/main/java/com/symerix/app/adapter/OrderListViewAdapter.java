/*
 * Shows a list of Order objects, with rows built once through a ViewHolder and reused from the
 * view's tag. Each row shows serial number, receiver, date, a state label looked up in
 * ValueClass.ORDER_STATE, and the price, and every view in it is tagged with its Order.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.ValueClass;
import com.symerix.server.bean.Order;

import java.util.List;

public class OrderListViewAdapter extends BaseAdapter{
	
	private Context context;
	private List<Order> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Kept as the row's tag so a reused row skips the findViewById calls.
	 */
	static class ViewHolder {
		ImageView thumb;
		TextView id;
		TextView receiver;
		TextView date;
		TextView state;
		TextView price;
	}
	public OrderListViewAdapter(Context context, List<Order> data, int resource) {
		this.context = context;
		this.listItems = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		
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
		// The id comes from the order, not the position, so it stays with the item when the list
		// changes.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			vh = new ViewHolder();
			vh.thumb = (ImageView) convertView.findViewById(R.id.order_thumb);
			vh.id = (TextView) convertView.findViewById(R.id.order_id);
			vh.receiver = (TextView) convertView.findViewById(R.id.order_receiver);
			vh.date = (TextView) convertView.findViewById(R.id.order_date);
			vh.state = (TextView) convertView.findViewById(R.id.order_state);
			vh.price = (TextView) convertView.findViewById(R.id.order_price);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Order order = listItems.get(position);
		vh.id.setText(order.order_sn);
		vh.receiver.setText(order.name);
		vh.date.setText(StringUtils.phpLongtoDate(order.update_at));
		// order_state is an index into ValueClass.ORDER_STATE: it must be numeric and within the
		// array, or this throws.
		vh.state.setText(ValueClass.ORDER_STATE[Integer.valueOf(order.order_state)]);
		vh.price.setText(order.price);
		
		vh.id.setTag(order);
		vh.receiver.setTag(order);
		vh.date.setTag(order);
		vh.state.setTag(order);
		vh.price.setTag(order);
		// The thumbnail view is only tagged here; this method loads no image into it.
		vh.thumb.setTag(order);
		return convertView;
	}

}
