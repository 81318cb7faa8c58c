/*
 * Pages through DIY goods in a ViewPager, one DIYGoodsVIewPagerItemView per position. Views are
 * cached by position in mHashMap, so a page that comes back is reloaded, not rebuilt. destroyItem
 * only recycles the view and leaves it in the pager and in the cache. Clicking a page opens
 * DIY_Introduction for a result with that page's goods.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symerix.app.ui.DIY;
import com.symerix.app.ui.DIY_Introduction;
import com.symerix.app.widget.DIYGoodsVIewPagerItemView;
import com.symerix.server.bean.GoodsForDIY;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DIY商品翻页适配器
 * 
 */
public class DIYGoodsViewPagerAdapter extends PagerAdapter {

	private List<GoodsForDIY> listsItem;
	private Context mContext;

	/**
	 * Page cache keyed by position. Entries are never removed, so it grows by one view for each
	 * new page shown.
	 */
	private Map<Integer, DIYGoodsVIewPagerItemView> mHashMap;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param lsit
	 *            listItmes数据源
	 */
	public DIYGoodsViewPagerAdapter(Context context, List<GoodsForDIY> lsit) {
		this.mContext = context;
		this.listsItem = lsit;
		mHashMap = new HashMap<Integer, DIYGoodsVIewPagerItemView>();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		DIYGoodsVIewPagerItemView view = (DIYGoodsVIewPagerItemView) object;
		view.recycle();
	}

	@Override
	public int getCount() {
		return listsItem.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		DIYGoodsVIewPagerItemView view = null;
		if (mHashMap.containsKey(position)) {
			view = mHashMap.get(position);
			// 重新加载数据
			view.reload();
		} else {
			// A page is added to the pager only here, on first creation; cached pages stay
			// attached.
			view = new DIYGoodsVIewPagerItemView(mContext);
			try {
				GoodsForDIY dataObj = listsItem.get(position);
				view.setData(dataObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHashMap.put(position, view);
			((ViewPager) container).addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DIY_Introduction.class);
					intent.putExtra("GoodsForDIY", listsItem.get(position));
					((DIY) mContext).startActivityForResult(intent, 12);
				}
			});
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

}
