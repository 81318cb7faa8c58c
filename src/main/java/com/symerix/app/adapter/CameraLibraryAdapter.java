/*
 * Supplies a grid with one cell per camera photo. The constructor works out one cell side from the
 * display width. getView inflates a cell only when none is recycled, sizes its image view once and
 * keeps it in a ViewHolder tag. Every bind then passes the photo's path and that side to the one
 * shared loader. The list is read on each call, so its owner's changes show after
 * notifyDataSetChanged.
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
import com.symerix.app.bean.PhotoForCameraLibrary;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.MediaStoreImageLoader;

import java.util.List;

/**
 * 相机照片库适配器: square cells of the phone's camera photos, sized so that the given number of
 * columns fills the display width.
 */
public class CameraLibraryAdapter extends BaseAdapter {

	/**
	 * The caller's list; DIY_ShowAndSelectCameraPhoto fills it and calls notifyDataSetChanged.
	 */
	private List<PhotoForCameraLibrary> listItems;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * Side in pixels of every cell, fixed when the adapter is built; other spacing or column
	 * values need a new adapter.
	 */
	private int photoSize;// 图片大小

	/**
	 * One loader instance serves every cell of this adapter.
	 */
	private MediaStoreImageLoader conveter = new MediaStoreImageLoader();// 自定义图片转换类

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
	public CameraLibraryAdapter(Context context, List<PhotoForCameraLibrary> data,
			int resource, int hSpacing, int columns, int padding) {
		this.listItems = data;
		this.itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
		// Cell side: the display width less the padding on both sides and the spacing between the
		// columns, split over the columns. For example, width 720, padding 3, spacing 5 and 3
		// columns give (720 - 6 - 10) / 3 = 234.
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
		// The photo bean's id as Entity holds it.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout params are not applied; only the
			// photo view's size is set below.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ViewHolder();
			listItemView.photo = (ImageView) convertView.findViewById(R.id.photo);
			// The cast holds only while the photo view sits in a RelativeLayout. Sizing once per
			// inflate is enough, because a recycled cell keeps the size it was given.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listItemView.photo
					.getLayoutParams();
			lp.width = photoSize;
			lp.height = photoSize;
			listItemView.photo.setLayoutParams(lp);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// 加载缩略图
		conveter.download(listItems.get(position).getOriginal_photo_path(),
				listItemView.photo, photoSize);
		return convertView;
	}
}
