/*
 * Binds a list of cart entries to rows of a layout given by the caller, one row per CartInfo_DIY.
 * Rows are reused through a ViewHolder kept in each view's tag, and one
 * WebImageLoaderWithRelativeLayout fetches every thumbnail at the size given to the constructor.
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
import com.symerix.server.bean.CartInfo_DIY;

import java.util.List;

/**
 * 购物车列表适配器
 * 
 */
public class CartListViewAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list object, since only its reference is stored, so changes the
	 * caller makes show up here after notifyDataSetChanged.
	 */
	private List<CartInfo_DIY> listItems;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private Context context;

	private int coverSize;// 封面图片大小

	/**
	 * One loader is shared by all rows of this adapter.
	 */
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();// 自定义图片转换类

	static class ViewHolder {// 自定义控件集合
		public TextView goods_name;
		public ImageView goods_thumb;
		public TextView goods_type;
		public TextView goods_price;
		public TextView goods_num;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            listItmes数据源
	 * @param resource
	 *            布局视图
	 */
	public CartListViewAdapter(Context context, List<CartInfo_DIY> data,
			int resource, int coverSize) {
		this.context = context;
		this.listItems = data;
		this.itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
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
		// Row ids come from the entry's own id, not from its position.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder listItemView = null;
		// Only a new view is inflated and has its children looked up; a reused one brings them
		// back through the ViewHolder stored in its tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ViewHolder();
			listItemView.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			listItemView.goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);
			listItemView.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			listItemView.goods_thumb = (ImageView) convertView
					.findViewById(R.id.goods_thumb);
			listItemView.goods_type = (TextView) convertView
					.findViewById(R.id.goods_type);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// 设置缩略图
		CartInfo_DIY info = listItems.get(position);
		// With an empty thumb URL the picture is cleared, so a reused row shows none of its last
		// one.
		if (!StringUtils.isEmpty(info.goods_thumb)) {
			imageLoader.download(info.goods_thumb, listItemView.goods_thumb,
					coverSize, false);
		} else {
			listItemView.goods_thumb.setImageDrawable(null);
		}
		// 设置文字和图片
		listItemView.goods_name.setText(info.goods_name);
		// Example: card_number 12 shows as 共12张.
		listItemView.goods_num.setText("共" + info.diygoods.card_number + "张");
		// The row shows the unit price and the quantity, not their product: price 9.9 and number 2
		// show as "9.9x2".
		listItemView.goods_price.setText((info.goods_price) + "x"
				+ info.number);
		return convertView;
	}
}
