/*
 * Builds grid cells for a list of SingleData upload items. Each cell is a square thumbnail sized
 * from the screen width, faded until its item is uploaded, with a state label and progress bar
 * shown only while it uploads. Cells are recycled, and a ViewHolder kept in the view tag saves the
 * child lookups. Thumbnails are loaded through one MediaStoreImageLoader at the cell size.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.MediaStoreImageLoader;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.uploader.SingleData;

import java.util.List;

public class UploadLibraryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<SingleData> listItems;
	private MediaStoreImageLoader conveter = new MediaStoreImageLoader();

	private int photoSize;

	private int itemViewResource;

	public UploadLibraryAdapter(Context context, List<SingleData> data,
			int resource, int hMargin, int hItem, int vMargin) {
		this.context = context;
		listItems = data;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		// Side length of one cell in pixels, with integer division dropping any remainder; for
		// example a width of 1080, hMargin 10, vMargin 5 and hItem 3 give (1080 - 20 - 10) / 3 =
		// 350, and hItem must not be zero.
		photoSize = (ImageUtils.getDisplayWidth(context) - 2 * hMargin - 2
				* vMargin)
				/ hItem;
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
		// The id comes from the item itself, so it follows the data rather than the position.
		return listItems.get(position).getId();
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (converView == null) {
			// Sizing and the holder are set up only for new cells; a recycled cell keeps the
			// square size it was given here.
			converView = listContainer.inflate(itemViewResource, null);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) converView.findViewById(R.id.photo);
			// This cast needs the photo view to sit inside a RelativeLayout in the item layout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.photo
					.getLayoutParams();
			lp.width = photoSize;
			lp.height = photoSize;
			viewHolder.photo.setLayoutParams(lp);
			viewHolder.state = (TextView) converView.findViewById(R.id.state);
			viewHolder.progress = (ProgressBar) converView
					.findViewById(R.id.progress);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		SingleData node = listItems.get(position);
		
		
		// With an empty path no load is started for this cell.
		if (!StringUtils.isEmpty(node.path)) { // 加载缩略图
			conveter.download(node.path, viewHolder.photo, photoSize);
		}

		// Alpha runs from 0 to 255, so 77 is about 30% opaque; both branches must set it because a
		// recycled cell still carries the alpha of its last item.
		if (!node.isUploaded) // 设置图片透明度
			viewHolder.photo.setAlpha(77);
		else
			viewHolder.photo.setAlpha(255);

		// Both views are set on every call for the same recycling reason; INVISIBLE keeps their
		// space in the layout.
		if (node.isUploading) {
			// 显示进度条
			viewHolder.state.setVisibility(View.VISIBLE);
			viewHolder.progress.setVisibility(View.VISIBLE);
		} else {
			viewHolder.state.setVisibility(View.INVISIBLE);
			viewHolder.progress.setVisibility(View.INVISIBLE);
		}

		return converView;

	}

	static class ViewHolder {
		ImageView photo = null;
		TextView state = null;
		ProgressBar progress = null;
	}
}
