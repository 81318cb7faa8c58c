/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list, or a login screen when nobody
 * is signed in. onResume picks the screen. Weibo SSO and account/password login each run on a
 * worker thread and report back through a Handler. On success, initOrderView builds the navigation
 * bar, the list and lvOrdersHandler, then loads the first page. Every fetch goes through
 * loadOrderData, which records currentPage and maxPage and posts a Message: the order count or -1
 * in what, and the action in arg1 (1 initial, 2 refresh, 3 next page). A refresh can come from the
 * nav button, a pull, the "ACTION.REFRESH.MYORDER" broadcast, or request code 7.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.OrderListViewAdapter;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.widget.NewDataToast;
import com.symerix.app.widget.PullToRefreshListView;
import com.symerix.server.bean.OAuthFeedBack;
import com.symerix.server.bean.Order;
import com.symerix.server.bean.OrderList;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrder extends BaseActivity {
	private AnimationDrawable footerLoadingAnim;
	private AppContext appContext; // 全局Context
	/**
	 * Set true only at the end of initOrderView and never reset. onResume and RefreshReceiver read
	 * it to know whether lvOrders, navBarRightItem and the handler exist yet.
	 */
	private boolean isOrderViewLoaded = false;
	private List<Order> lvOrdersData = new ArrayList<Order>();
	private OrderListViewAdapter lvOrdersAdapter; // listview适配器
	private View lvOrders_footer;
	private TextView lvOrders_footer_more;
	/**
	 * Footer state: 1 means another page can be loaded, 2 means a next-page request is pending, 3
	 * means the last page is shown, and 4 means the list is empty. Only state 1 lets reaching the
	 * footer start a load.
	 */
	private int lvDataState;
	private ImageView rotationImg;
	private ImageView lvOrders_footer_progressbar;
	private Button navBarRightItem;
	/**
	 * Written from the server response inside loadOrderData's worker thread. Scroll loading asks
	 * for currentPage + 1.
	 */
	private int currentPage = 1;
	private int maxPage = 0;
	private PullToRefreshListView lvOrders;
	private Animation animation;
	private Handler lvOrdersHandler;
	private TextView logo;
	private RelativeLayout loadingLayout;
	private RelativeLayout sinaBtn;
	private Button symerixBtn;
	private Button loadingBackBtn;
	private EditText pwdEdt;
	private EditText accountEdt;
	private InputMethodManager imm;
	/**
	 * A new handler is created on each Weibo button click. onActivityResult hands the SSO result
	 * to whichever one is current.
	 */
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken accessToken;
	private Weibo mWeibo;
	private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// 注册广播接收者
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshInfilter = new IntentFilter();
		refreshInfilter.addAction("ACTION.REFRESH.MYORDER");
		registerReceiver(refreshReceiver, refreshInfilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// There are three cases. Signed in with no list yet: build the list and stop. Signed in
		// with a list: restore the refresh button unless a refresh is still running. Signed out:
		// show the login page.
		if (appContext.isLogin()) {
			if (!isOrderViewLoaded) {
				initOrderView();
				return;
			} else if (lvOrders.state != PullToRefreshListView.REFRESHING) { // a running refresh restores them when it ends
				navBarRightItem.setVisibility(View.VISIBLE);
				rotationImg.clearAnimation();
			}
		} else {
			// While sinaLoging is true the current login layout is kept, because the SSO screen
			// returning also triggers onResume and rebuilding would drop the pending loading view.
			if (!appContext.sinaLoging) {
				initSinaLoginView();
				return;
			}
		}
		if (appContext.isLogin()) {
			// Request code 7 is stored in appContext elsewhere and cleared here before reloading,
			// so the reload happens once. Action 1 makes the handler put the header back to DONE
			// itself.
			if (appContext.getRequestCode() == 7) {
				appContext.setRequestCode(0);
				lvOrders.smoothScrollToPosition(0); // 返回顶部
				lvOrders.state = PullToRefreshListView.REFRESHING;
				lvOrders.changeHeaderViewByState();
				// 禁用刷新按钮，播放刷新动画
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
				// 刷新数据
				loadOrderData("1", "10", lvOrdersHandler, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result must reach the SsoHandler, a cancel too, or the Weibo authorization listener
		// is never called.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			// 7 is the request code used when opening MyOrderDetail. Only RESULT_OK reloads, as a
			// refresh (action 2).
			if (requestCode == 7) {
				lvOrders.smoothScrollToPosition(0); // 返回顶部
				lvOrders.state = PullToRefreshListView.REFRESHING;
				lvOrders.changeHeaderViewByState();
				// 禁用刷新按钮，播放刷新动画
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
				// 刷新数据
				loadOrderData("1", "10", lvOrdersHandler, 2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 未登录时，每次触发此方法都播放Loading动画
		if (!appContext.isLogin()) {
			ImageView animLoading = (ImageView) findViewById(R.id.loading_anim);
			animLoading.setBackgroundResource(R.anim.loading_page_loading);
			AnimationDrawable anim = (AnimationDrawable) animLoading.getBackground();
			anim.setOneShot(false);
			anim.start();
		}
	}

	/**
	 * 初始化SinaLogin界面
	 */
	private void initSinaLoginView() {
		// Replacing the content view discards the old views, so every field used by the listeners
		// below is re-bound from this layout.
		setContentView(R.layout.login_page);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.shop.example/oauthreturn/sina");
		logo = ((TextView) findViewById(R.id.logo));
		loadingLayout = ((RelativeLayout) findViewById(R.id.loading_layout));
		loadingBackBtn = ((Button) findViewById(R.id.loading_back));
		symerixBtn = ((Button) findViewById(R.id.symerix_button));
		sinaBtn = (RelativeLayout) findViewById(R.id.sina_button);
		Button backwardBtn = (Button) findViewById(R.id.back);
		backwardBtn.setVisibility(View.INVISIBLE);
		loadingBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing sinaLoging means the next onResume rebuilds the login page instead of
				// keeping the loading view.
				appContext.sinaLoging = false;
				loadingLayout.setVisibility(View.GONE);
				sinaBtn.setVisibility(View.VISIBLE);
				symerixBtn.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
			}
		});
		symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSymerixLoginView();
			}
		});
		sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sinaLoging is set so that onResume leaves this screen alone while authorization
				// is pending. The result arrives in AuthDialogListener.
				mSsoHandler = new SsoHandler(MyOrder.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
				appContext.sinaLoging = true;
				loadingLayout.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
				sinaBtn.setVisibility(View.GONE);
				symerixBtn.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化Momoka Login界面
	 */
	private void initSymerixLoginView() {
		// symerixBtn is re-bound to this layout's submit button. imm must already have been set by
		// initSinaLoginView, which is the only way to reach this screen.
		setContentView(R.layout.login_symerix_page);
		loadingLayout = ((RelativeLayout) findViewById(R.id.loading_layout));
		loadingBackBtn = ((Button) findViewById(R.id.loading_back));
		symerixBtn = ((Button) findViewById(R.id.login_button));
		Button backwardBtn = (Button) findViewById(R.id.back);
		accountEdt = (EditText) findViewById(R.id.account_edt);
		pwdEdt = (EditText) findViewById(R.id.pwd_edt);
		accountEdt.setFocusable(true);
		accountEdt.setFocusableInTouchMode(true);
		accountEdt.requestFocus();
		imm.showSoftInput(accountEdt, InputMethodManager.SHOW_FORCED);
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(pwdEdt.getWindowToken(), 0);
				initSinaLoginView();
			}
		});
		loadingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingLayout.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
				sinaBtn.setVisibility(View.VISIBLE);
				symerixBtn.setVisibility(View.VISIBLE);
				appContext.sinaLoging = false;
			}
		});
		symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdt.getText().toString();
				String password = pwdEdt.getText().toString();
				// The account is checked before the password. Login starts only when both are
				// non-empty; otherwise a toast names the empty field.
				if (!StringUtils.isEmpty(account)) {
					if (!StringUtils.isEmpty(password)) {
						imm.hideSoftInputFromWindow(pwdEdt.getWindowToken(), 0);
						loadingLayout.setVisibility(View.VISIBLE);
						// 播放Loading动画
						ImageView animLoading = (ImageView) findViewById(R.id.loading_anim);
						animLoading.setBackgroundResource(R.anim.loading_page_loading);
						AnimationDrawable anim = (AnimationDrawable) animLoading.getBackground();
						anim.setOneShot(false);
						anim.start();
						userLogin(account, password);
					} else {
						UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, R.string.login_check_password, Toast.LENGTH_SHORT);
					}
				} else {
					UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, R.string.login_check_account, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * OAuth验证
	 * 
	 * @param oauthType
	 *            第三方OAuth平台名
	 * @param Uid
	 *            第三方OAuth用户ID
	 * @param token
	 *            第三方OAuthToken
	 * @param expires_in
	 *            第三方OAuth授权过期时间
	 */
	private void oauth(final String oauthType, final String Uid, final String token, final String expires_in) {
		// Created on the UI thread, so handleMessage runs there. The worker sends what 1 with a
		// User or what -1 with an AppException.
		final Handler oauthHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					// On success, the order view is built and the login saved. The OAuth list is
					// then fetched on a separate thread whose errors are only printed.
					if (user.getResult_validate().getError_code() == Result.RESULT_OK) {
						initOrderView();
						// 保存登陆信息
						appContext.saveLoginInfo(user);
						new Thread() {
							public void run() {
								try {
									appContext.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						// On a server-side refusal, the login buttons are restored and the
						// server's message is shown.
						loadingLayout.setVisibility(View.GONE);
						sinaBtn.setVisibility(View.VISIBLE);
						symerixBtn.setVisibility(View.VISIBLE);
						logo.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, user.getResult_validate().getMessage(), Toast.LENGTH_SHORT);
					}
				} else if (msg.what == -1) {
					loadingLayout.setVisibility(View.GONE);
					sinaBtn.setVisibility(View.VISIBLE);
					symerixBtn.setVisibility(View.VISIBLE);
					logo.setVisibility(View.VISIBLE);
					((AppException) msg.obj).makeToast(MyOrder.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The screen size is sent with the login request.
					String client_screen = ImageUtils.getScreenSize(MyOrder.this);
					User user = appContext.oauthLogin(oauthType, Uid, token, expires_in, client_screen);
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				oauthHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 用户登录验证
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void userLogin(final String username, final String password) {
		// Follows the same Handler and worker pattern as oauth. A failure only hides the loading
		// view, since this layout keeps its form visible.
		final Handler loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user.getResult_validate().getError_code() == Result.RESULT_OK) {
						initOrderView();
						// 保存登陆信息
						appContext.saveLoginInfo(user);
						new Thread() {
							public void run() {
								try {
									appContext.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						loadingLayout.setVisibility(View.GONE);
						UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, user.getResult_validate().getMessage(), Toast.LENGTH_SHORT);
					}
				} else if (msg.what == -1) {
					loadingLayout.setVisibility(View.GONE);
					((AppException) msg.obj).makeToast(MyOrder.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String client_screen = ImageUtils.getScreenSize(MyOrder.this);
					User user = appContext.userLogin(username, password, client_screen);
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化OrderView界面
	 */
	private void initOrderView() {
		// Reset first because initOrderData requests currentPage.
		currentPage = 1; // 复位默认页
		setContentView(R.layout.my_order);
		// The order matters: initOrderData uses navBarRightItem and rotationImg from
		// initNavBarView and the adapter from initListView. It also creates lvOrdersHandler before
		// its first loadOrderData call.
		initNavBarView();
		initListView();
		initOrderData();
		isOrderViewLoaded = true;
	}

	/**
	 * 初始化导航条
	 */
	private void initNavBarView() {
		// 刷新按钮的旋转动画，按8帧分步播放
		rotationImg = (ImageView) findViewById(R.id.rotation);
		animation = AnimationUtils.loadAnimation(this, R.anim.refresh_button_rotation);
		animation.setDuration(1000);
		// Splits progress into 8 steps, so the icon turns in eighths over the 1000 ms rather than
		// smoothly. For example, an input of 0.3 gives floor(2.4) = 2, so 2/8 = 0.25.
		animation.setInterpolator(new Interpolator() {
			private final int frameCount = 8;

			@Override
			public float getInterpolation(float input) {
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});

		// 不显示返回按钮
		Button navBarLeftBack = ((Button) findViewById(R.id.navigationbar_left));
		navBarLeftBack.setVisibility(View.INVISIBLE);

		// 显示页面标题
		TextView navBarTitle = ((TextView) findViewById(R.id.navigationbar_title));
		navBarTitle.setText(R.string.main_my_order);

		// 显示刷新控件
		navBarRightItem = ((Button) findViewById(R.id.navigationbar_right));
		navBarRightItem.setBackgroundResource(R.drawable.refresh_button);
		navBarRightItem.setText("");
		navBarRightItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the header as refreshing and reloads page 1 as action 2. The handler
				// restores the button when the result arrives.
				lvOrders.smoothScrollToPosition(0); // 返回顶部
				lvOrders.state = PullToRefreshListView.REFRESHING;
				lvOrders.changeHeaderViewByState();
				loadOrderData("1", "10", lvOrdersHandler, 2);
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
			}
		});
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// The footer's frame animation is set to loop. It is started only when a next-page load
		// begins.
		lvOrders_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvOrders_footer_more = (TextView) lvOrders_footer.findViewById(R.id.listview_foot_more);
		lvOrders_footer_progressbar = (ImageView) lvOrders_footer.findViewById(R.id.listview_foot_loading);
		lvOrders_footer_progressbar.setBackgroundResource(R.anim.loading_page_loading);
		footerLoadingAnim = (AnimationDrawable) lvOrders_footer_progressbar.getBackground();
		footerLoadingAnim.setOneShot(false);

		lvOrders = (PullToRefreshListView) findViewById(R.id.lvOrder);
		lvOrders.setDividerHeight(0);
		// The footer is added before setAdapter, which older Android versions require.
		lvOrders.addFooterView(lvOrders_footer);
		lvOrdersAdapter = new OrderListViewAdapter(this, lvOrdersData, R.layout.my_order_list_item);
		lvOrders.setAdapter(lvOrdersAdapter);
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvOrders_footer)
					return;
				Order order = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					order = (Order) view.getTag();
				} else {
					ImageView img = (ImageView) view.findViewById(R.id.order_thumb);
					order = (Order) img.getTag();
				}
				if (order == null)
					return;
				// 跳转到订单详情
				Intent intent = new Intent(MyOrder.this, MyOrderDetail.class);
				intent.putExtra("orderDetail", order);
				// The code 7 brings the result back to onActivityResult, which reloads the list.
				startActivityForResult(intent, 7);
			}
		});
		lvOrders.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded before the empty check, so the list receives every scroll-state
				// change.
				lvOrders.onScrollStateChanged(view, scrollState);
				if (lvOrdersData.isEmpty())
					return;
				boolean scrollEnd = false;
				// Any exception counts as not having reached the footer.
				try {
					if (view.getPositionForView(lvOrders_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// Switching to state 2 before the request blocks repeat requests while it is
				// pending. For example, with currentPage 2 this asks for page "3".
				if (scrollEnd && lvDataState == 1) {
					lvDataState = 2;
					lvOrders_footer_more.setText(R.string.load_ing);
					lvOrders_footer_progressbar.setVisibility(View.VISIBLE);
					footerLoadingAnim.start();
					// 加载更多数据
					loadOrderData(String.valueOf(currentPage + 1), "10", lvOrdersHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvOrders.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvOrders.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 禁用刷新按钮，播放刷新动画
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
				// 加载最新数据
				loadOrderData("1", "10", lvOrdersHandler, 2);
			}
		});
	}

	/**
	 * 初始化订单数据
	 */
	private void initOrderData() {
		lvOrdersHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the order count of the fetched page, or -1 on error. arg1 carries
				// the action.
				int newdata = 0; // 新数据加载项
				int action = msg.arg1;
				if (msg.what >= 0) {
					OrderList list = (OrderList) msg.obj;
					list.getNotice();
					// 根据不同操作加载不同数据（1:初始化 2:刷新 3:滚动加载）
					switch (action) {
					case 1:
						lvOrdersData.clear();
						lvOrdersData.addAll(list.orderList);
						break;
					case 2:
						lvOrdersData.clear();
						lvOrdersData.addAll(list.orderList);
						newdata = list.orderList.size();
						break;
					case 3:
						lvOrdersData.addAll(list.orderList);
						break;
					default:
						break;
					}
					// 判断是否最后一页
					if (maxPage == 1 || currentPage == maxPage) {
						lvDataState = 3;
						lvOrdersAdapter.notifyDataSetChanged();
						lvOrders_footer_more.setText(R.string.order_load_full);
					} else if (msg.what >= 1 && maxPage > 1) {
						lvDataState = 1;
						lvOrdersAdapter.notifyDataSetChanged();
						lvOrders_footer_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 请求出错
					lvDataState = 1;
					lvOrders_footer_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MyOrder.this);
				}
				// An empty list overrides the states above with state 4, whatever the action or
				// outcome.
				if (lvOrdersData.isEmpty()) {
					lvDataState = 4;
					lvOrders_footer_more.setText(R.string.message_load_empty);
				}

				lvOrders_footer_progressbar.setVisibility(View.GONE);
				// A refresh restores the nav button, stamps the header with the current time, and
				// returns to the top. The toast count is the size of the refreshed first page.
				// Sound is used only when that count is non-zero.
				if (action == 2) {
					navBarRightItem.setVisibility(View.VISIBLE);
					rotationImg.clearAnimation();
					lvOrders.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvOrders.smoothScrollToPosition(0); // 返回顶部
					if (newdata > 0) {
						NewDataToast.makeText(getBaseContext(), getString(R.string.new_data_toast_message, newdata),
								appContext.isAppSound()).show();
					} else {
						NewDataToast.makeText(getBaseContext(), getString(R.string.new_data_toast_none), false).show();
					}
				}
				// An initial load does not go through onRefreshComplete. The header is set to DONE
				// directly, which covers the onResume reload that set it to REFRESHING.
				if (action == 1) {
					navBarRightItem.setVisibility(View.VISIBLE);
					rotationImg.clearAnimation();
					lvOrders.state = PullToRefreshListView.DONE;
					lvOrders.changeHeaderViewByState();
				}
			}
		};
		// The refresh button is hidden while the first load runs; the action-1 branch of the
		// handler shows it again.
		navBarRightItem.setVisibility(View.INVISIBLE);
		rotationImg.startAnimation(animation);
		loadOrderData(String.valueOf(currentPage), "10", lvOrdersHandler, 1);
	}

	/**
	 * 更新订单数据
	 * 
	 * @param page
	 *            请求页
	 * @param count
	 *            请求数
	 * @param handler
	 *            请求句柄
	 * @param action
	 *            操作句柄
	 */
	private void loadOrderData(final String page, final String count, final Handler handler, final int action) {
		// Runs off the UI thread. isRefresh is true for actions 2 and 3 and false for 1, and is
		// passed to getOrderList. currentPage and maxPage are updated here before the message is
		// sent, so the handler sees the new page numbers. Any exception is wrapped as what -1.
		// arg1 is set in both cases.
		new Thread() {
			public void run() {
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				Message msg = new Message();
				try {
					OrderList orderList = appContext.getOrderList(page, count, isRefresh);
					msg.what = orderList.orderList.size();
					currentPage = orderList.page;
					maxPage = orderList.max;
					msg.obj = orderList;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 授权回调监听器
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The bundle supplies the token, its expiry and the uid. A valid session is saved as a
			// "sina" OAuth record and then used for the server login. An invalid one is handled
			// like a cancel.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String Uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				OAuthFeedBack oauth = new OAuthFeedBack();
				oauth.setOauth_theid(Uid);
				oauth.setOauth_token(token);
				oauth.setOauth_expire(expires_in);
				oauth.setOauth_type("sina");
				appContext.saveSinaOAuth(oauth);
				oauth("sina", Uid, token, expires_in);
			} else {
				onCancel();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Restores the login buttons and clears sinaLoging as onCancel does, after showing the
			// error message.
			UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, "授权错误:" + e.getMessage(),
					Toast.LENGTH_SHORT);
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
		}

		@Override
		public void onCancel() {
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Handled the same way as onError.
			UIHelper.ToastMessage(MyOrder.this, R.layout.toastmessage_text, "授权异常:" + e.getMessage(),
					Toast.LENGTH_SHORT);
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
		}
	}

	/**
	 * Receiver广播接收器
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Runs only once the order view exists, since the list, handler and nav views are
				// unset before initOrderView. Any exception is printed and ignored.
				if (appContext.isLogin() && isOrderViewLoaded) {
					lvOrders.smoothScrollToPosition(0); // 返回顶部
					lvOrders.state = PullToRefreshListView.REFRESHING;
					lvOrders.changeHeaderViewByState();
					loadOrderData("1", "10", lvOrdersHandler, 2);
					// 禁用刷新按钮，播放刷新动画
					navBarRightItem.setVisibility(View.INVISIBLE);
					rotationImg.startAnimation(animation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
