/*
 * Shows the photos chosen so far in rows of a layout given by the caller, each with a remove
 * button. Thumbnails come from MediaStoreImageLoader by file path, at the size passed to the
 * constructor. Removing a photo edits the shared list in place and then calls back into the
 * DIY_ShowAndSelectCameraPhoto screen, so the context must be that activity.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symerix.R;
import com.symerix.app.bean.PhotoForCameraLibrary;
import com.symerix.app.tools.MediaStoreImageLoader;
import com.symerix.app.ui.DIY_ShowAndSelectCameraPhoto;

import java.util.List;

/**
 * 已选照片适配器
 * 
 */
public class GalleryForPhotoSelectedAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passed, so a removal made here is seen by every
	 * other holder of that list.
	 */
	private List<PhotoForCameraLibrary> listItems;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private Context context;
	private int photoSize;// 图片大小

	private MediaStoreImageLoader conveter = new MediaStoreImageLoader();// 自定义图片转换类

	static class ViewHolder {// 自定义控件集合
		public ImageView photoSelected;
		public ImageView removeBtn;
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
	public GalleryForPhotoSelectedAdapter(Context context,
			List<PhotoForCameraLibrary> data, int resource, int coverSize) {
		this.context = context;
		this.listItems = data;
		this.itemViewResource = resource;
		listContainer = LayoutInflater.from(context);
		this.photoSize = coverSize;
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
		return listItems.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ViewHolder();
			listItemView.photoSelected = (ImageView) convertView
					.findViewById(R.id.photoSelected);
			listItemView.removeBtn = (ImageView) convertView
					.findViewById(R.id.removeBtn);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		// 设置照片
		String photoPath = listItems.get(position).getOriginal_photo_path();
		conveter.download(photoPath, listItemView.photoSelected, photoSize);
		// 设置点击事件
		listItemView.removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is removed first, so prepareToPay and viewChangeWhileDataChange already
				// see the shorter list, and the rows are redrawn last. Example: removing position
				// 1 of [a, b, c] leaves [a, c].
				listItems.remove(position);
				((DIY_ShowAndSelectCameraPhoto) context).prepareToPay();
				((DIY_ShowAndSelectCameraPhoto) context)
						.viewChangeWhileDataChange();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
