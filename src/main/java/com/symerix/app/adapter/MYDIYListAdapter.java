/*
 * Shows a list of DIY objects, each row with a thumbnail, name, date and card number, reusing rows
 * through a ViewHolder kept in the view's tag. getItemId returns each item's own id rather than
 * its position, and each view of a row is tagged with its DIY item.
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
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.DIY;

import java.util.List;

public class MYDIYListAdapter extends BaseAdapter{

	private Context context;
	private List<DIY> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	WebImageLoaderWithRelativeLayout imageLoader= new WebImageLoaderWithRelativeLayout();
	private int coverSize;
	/**
	 * Kept as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView thumb;
		TextView name;
		TextView date;
		TextView card_num;
	}
	
	public MYDIYListAdapter(Context context, List<DIY> data, int resource, int coverSize) {
		this.context = context;
		this.listItems = data;
		this.itemViewResource = resource;
		this.listContainer = LayoutInflater.from(context);
		this.coverSize = coverSize;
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
		// Returns the item's id, so the id follows the item rather than its place in the list.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  viewHolder = null;
		if (convertView == null) {
			convertView=listContainer.inflate(this.itemViewResource, null);
			viewHolder = new ViewHolder();
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.diy_thumb);
			viewHolder.name = (TextView) convertView.findViewById(R.id.diy_name);
			viewHolder.date = (TextView) convertView.findViewById(R.id.diy_date);
			viewHolder.card_num = (TextView) convertView.findViewById(R.id.diy_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		DIY diy = listItems.get(position);
		viewHolder.name.setText(diy.diygoods_name);
		// created_at is turned into display text by StringUtils.phpLongtoDate.
		viewHolder.date.setText(StringUtils.phpLongtoDate(diy.created_at));
		viewHolder.card_num.setText(diy.card_number);
		// With no thumb the picture is cleared, so a recycled row shows none of its previous one.
		// The size 70 is passed as is, with no dip2px conversion.
		if(!StringUtils.isEmpty(diy.diygoods_thumb)) {
			imageLoader.download(diy.diygoods_thumb, viewHolder.thumb,70, false);
		} else {
			viewHolder.thumb.setImageDrawable(null);
		}
		
		// Every child is tagged with the same DIY item, so a handler on any of them can read the
		// whole item.
		viewHolder.thumb.setTag(diy);
		viewHolder.name.setTag(diy);
		viewHolder.date.setTag(diy);
		viewHolder.card_num.setTag(diy);
		return convertView;
	}

}
