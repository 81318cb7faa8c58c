package com.symerix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.symerix.R;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.GoodsForDIY;

/**
 * A pager page that shows one goods thumbnail, downloaded into mAlbumImageView while downPB sits
 * in the same layout.
 */
public class DIYGoodsVIewPagerItemView extends FrameLayout{

	private ProgressBar downPB;

	private ImageView mAlbumImageView;
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();
	private Bitmap mBitmap;
	private GoodsForDIY goods;
	
	public DIYGoodsVIewPagerItemView(Context context) {
		super(context);
		setupViews();
	}
	public DIYGoodsVIewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}
	public DIYGoodsVIewPagerItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	private void setupViews() {

		// Inflated without a parent, so the root's layout_ attributes are dropped; the view is
		// then added as this frame's child.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.diy_goods_viewpager_item, null);
		downPB = (ProgressBar) view.findViewById(R.id.goodsLoadingPB);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		addView(view);
	}

	/**
	 * Keeps the goods so reload can fetch the same thumbnail; a failed download is printed and the
	 * view is left as it was.
	 */
	public void setData(GoodsForDIY goods) {

		this.goods = goods;

			try {
				imageLoader.download(goods.goods_thumb, mAlbumImageView, ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public void recycle() {

		// Cleared before the bitmap is recycled, so the view never draws a recycled bitmap.
		mAlbumImageView.setImageBitmap(null);

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Before any setData call goods is null; the resulting exception is caught and printed like a
	 * download failure.
	 */
	public void reload() {
			try {
				imageLoader.download(goods.goods_thumb, mAlbumImageView, ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}


}
