/*
 * Shows goods that can be customised in a swipeable pager with a row of dot indicators, one dot
 * per item. onCreate registers a receiver for the "ACTION.REFRESH.DIY" broadcast, builds the pager
 * around the shared vpGoodsData list and starts a load; the receiver repeats that load whenever
 * the broadcast arrives, and onDestroy unregisters it. Each load calls getDIYList(false) on a
 * worker thread and posts the result to handler. The handler replaces the list contents, rebuilds
 * the dots, notifies the adapter and then starts a background getDIYList(true) whose return value
 * is not used.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symerix.R;
import com.symerix.app.adapter.DIYGoodsViewPagerAdapter;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.server.bean.GoodsForDIY;
import com.symerix.server.bean.GoodsListForDIY;

import java.util.ArrayList;
import java.util.List;

/**
 * DIY商品界面
 */
public class DIY extends BaseActivity {
	private AppContext appContext;

	private DIYGoodsViewPagerAdapter vpGoodsAdapter;
	/**
	 * The adapter holds this same list object, so new data is put in place with clear and addAll
	 * rather than by assigning a new list.
	 */
	private List<GoodsForDIY> vpGoodsData = new ArrayList<GoodsForDIY>();

	private ViewPager vpGoods;
	private LinearLayout pageSelectedView; // 用来放置代表(素)图片属于哪个页面的白色小圆点
	private ImageView[] pageView; // 存放代表(素)图片属于哪个页面的白色小圆点
	
	private RefreshReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy);
		appContext = (AppContext) getApplication();
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshInfilter = new IntentFilter();
		refreshInfilter.addAction("ACTION.REFRESH.DIY");
		registerReceiver(refreshReceiver, refreshInfilter);
		initView();
		loadDIYList(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			loadDIYList(false);
		}
		
	}

	private void initView() {
		vpGoods = (ViewPager) findViewById(R.id.diy_symerix_viewpager);
		vpGoodsAdapter = new DIYGoodsViewPagerAdapter(this, vpGoodsData);
		vpGoods.setAdapter(vpGoodsAdapter);
	}

	/**
	 * Runs after every successful load with the new item count; removeAllViews drops the old dots,
	 * so going from 5 items to 3 leaves exactly 3. Each call also installs a new page-change
	 * listener that captures the current size.
	 */
	private void addPageSelectedView(final int size) {
		pageView = new ImageView[size];
		pageSelectedView = (LinearLayout) findViewById(R.id.indexLayout);
		pageSelectedView.removeAllViews();
		for (int i = 0; i < size; i++) {
			pageView[i] = new ImageView(this);
			if (i == 0) {// 第一个属于哪个页面的白色小圆点获焦点
				pageView[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pageView[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 5 on the left and right of each dot, none above or below.
			layoutParams.setMargins(5, 0, 5, 0);
			pageView[i].setLayoutParams(layoutParams);
			pageSelectedView.addView(pageView[i]); // 添加白色小圆点到指示器容器中
		}
		vpGoods.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// 同个索引的白色小圆点获焦点，其余的非焦点
				pageSelectedView.getChildAt(index).setBackgroundResource(R.drawable.page_indicator_focused);
				// With size 3 and index 1, dot 1 is focused and dots 0 and 2 are set to unfocused.
				for (int id = 0; id < size; id++) {
					if (id != index) {
						pageSelectedView.getChildAt(id).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * The isRefresh flag is passed straight to getDIYList; onCreate and the broadcast receiver
	 * both pass false.
	 */
	public void loadDIYList(final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					GoodsListForDIY goodsListForDIY = appContext.getDIYList(isRefresh);
					msg.what = 1;
					msg.obj = goodsListForDIY;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// Every exception is wrapped so the handler can always cast msg.obj to
					// AppException.
					msg.obj = AppException.wrap(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during field initialisation on the UI thread, so results from the worker threads are
	 * handled on the main thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				GoodsListForDIY goodsList = (GoodsListForDIY) msg.obj;
				vpGoodsData.clear();// 先清除该数据
				vpGoodsData.addAll(goodsList.getGoodsList()); // 放入新数据
				addPageSelectedView(vpGoodsData.size()); // 初始化多首图白色小圆点
				vpGoodsAdapter.notifyDataSetChanged();

				// The value returned by this refreshing call is discarded and its errors are only
				// printed, so the visible list changes only on the next load.
				updateDIYList();
			} else {
				((AppException) msg.obj).makeToast(DIY.this);
			}
		}
	};

	private void updateDIYList() {
		new Thread() {
			@Override
			public void run() {
				try {
					appContext.getDIYList(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
