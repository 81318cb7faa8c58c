/*
 * Fills a grid with the cards of one print item. getView reuses a cell's ViewHolder when one is
 * recycled, then resets the image view to a square of the computed side on every bind. It then
 * hands the card's thumbnail_pic either to the phone-image loader or to the web loader, depending
 * on isInPhone. Both loaders are made once per adapter and serve every cell.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symerix.R;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.MediaStoreImageLoader;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.DIYDetailCard;

import java.util.List;

/**
 * 印品详情适配器: one grid cell per card, sized so that the given number of columns fills the
 * display width. A card still on the phone (isInPhone, thumbnail_pic is its local path) shows its
 * file; any other card shows its web thumbnail.
 */
public class MYDIYDetailGridViewAdapter extends BaseAdapter {

	/**
	 * The caller's list; MyDiyDetail fills it and calls notifyDataSetChanged.
	 */
	private List<DIYDetailCard> listItems;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * Side in pixels of a square cell, computed once in the constructor and applied again on every
	 * bind.
	 */
	private int photoSize;// 图片大小

	/**
	 * Reads cards whose thumbnail_pic is a path on the phone.
	 */
	private MediaStoreImageLoader localLoader = new MediaStoreImageLoader();// 手机图片
	/**
	 * Reads cards whose thumbnail_pic is a web address.
	 */
	private WebImageLoaderWithRelativeLayout webLoader = new WebImageLoaderWithRelativeLayout();// 网络图片

	/**
	 * Keeps the cell's image view so a recycled cell skips findViewById.
	 */
	static class ViewHolder {// 自定义控件集合
		public ImageView photo;
	}

	/**
	 * @param hSpacing
	 *            列间距
	 * @param columns
	 *            列数
	 * @param padding
	 *            GridView的内边距
	 */
	public MYDIYDetailGridViewAdapter(Context context, List<DIYDetailCard> data,
			int resource, int hSpacing, int columns, int padding) {
		this.listItems = data;
		this.itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
		// The display width less the padding on both sides and the spacing between the columns,
		// split over the columns.
		photoSize = (ImageUtils.getDisplayWidth(context) - 2 * padding - (columns - 1)
				* hSpacing)
				/ columns;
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
		// The card's id as Entity holds it.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			// Inflated without a parent, so only the sizes set below shape the photo view.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ViewHolder();
			listItemView.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// The web loader sets the height from the image's aspect ratio, so every bind starts again
		// from a square cell.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listItemView.photo
				.getLayoutParams();
		lp.width = photoSize;
		lp.height = photoSize;
		listItemView.photo.setLayoutParams(lp);

		DIYDetailCard card = listItems.get(position);
		// The same field holds a file path when isInPhone is true and a web address otherwise, so
		// the flag decides which loader may read it.
		if (card.isInPhone) {
			localLoader.download(card.thumbnail_pic, listItemView.photo, photoSize);
		} else {
			// Clears the picture of the card this recycled cell showed before, so it does not stay
			// visible while the web image loads.
			listItemView.photo.setImageDrawable(null);
			webLoader.download(card.thumbnail_pic, listItemView.photo, photoSize, false);
		}
		return convertView;
	}
}
