/*
 * Shows the signed-in user's DIY list, or a login flow when nobody is logged in. onResume chooses
 * the screen: with a login it builds the list once through initDIYView, and without one it shows
 * the Sina login page unless a Sina authorization is in progress. Both login paths (Sina SSO
 * through AuthDialogListener and oauth, or account and password through userLogin) do their
 * network call on a worker thread and post the result to a Handler. On success they save the login
 * and build the list. loadDIYData fetches one page on a worker thread, stores currentPage and
 * maxPage, and sends lvDIYsHandler a message whose what is the item count (or -1) and whose arg1
 * is the action (1 initial, 2 refresh, 3 load more). The "ACTION.REFRESH.MYGOOD" broadcast,
 * request code 13 on resume, the nav button and pull-down all start an action 2 refresh.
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
import com.symerix.app.adapter.MYDIYListAdapter;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.widget.NewDataToast;
import com.symerix.app.widget.PullToRefreshListView;
import com.symerix.server.bean.DIY;
import com.symerix.server.bean.DIYList;
import com.symerix.server.bean.OAuthFeedBack;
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

public class MyDiy extends BaseActivity {
	private AppContext appContext;
	/**
	 * Set to true only at the end of initDIYView. onResume reads it so the list screen is built
	 * once, and RefreshReceiver reads it so a refresh never touches list views that do not exist
	 * yet.
	 */
	private boolean isMyDiyViewLoaded = false;
	private InputMethodManager imm;
	
	//毛玻璃蒙版
	private RelativeLayout loadingLayout;
	private TextView logo;
	private RelativeLayout sinaBtn;
	private Button loadingBackBtn;
	
	//Symerix 登陆
	private EditText accountEdt;
	private EditText pwdEdt;
	private Button symerixBtn;
	
	//SinaWeiBo
	private Weibo mWeibo;
	private Oauth2AccessToken accessToken;
	private SsoHandler mSsoHandler;

	//刷新按钮
	private Button navBarRightItem;
	private Animation animation;
	private ImageView rotationImg;
	
	//DIY LIST
	private PullToRefreshListView lvDIYs;
	private View lvDIYs_footer;
	private TextView lvDIYs_footer_more;
	private ImageView lvDIYs_footer_progressbar;
	/**
	 * Footer state: 1 means more pages can load, 2 means a load-more request is running, 3 means
	 * every page is loaded, and 4 means the list is empty. A scroll to the footer starts a load
	 * only in state 1.
	 */
	private int lvDataState;
	private AnimationDrawable footerLoadingAnim;
	private Handler lvDIYsHandler;
	
	/**
	 * Backs the adapter and is changed only inside lvDIYsHandler, so every change happens on the
	 * handler's thread before notifyDataSetChanged.
	 */
	private List<DIY> lvDIYsData = new ArrayList<DIY>();
	private MYDIYListAdapter lvDIYssAdapter;
	/**
	 * currentPage and maxPage are overwritten by the loadDIYData worker from each server reply.
	 * The handler and the scroll listener then read them to decide the footer state and the next
	 * page number.
	 */
	private int currentPage = 1;
	private int maxPage = 0;
	
	private RefreshReceiver refreshReceiver;//刷新广播接收器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_diy);
		this.appContext = (AppContext)getApplication();
		
		//注册刷新广播接收器
		refreshReceiver = new RefreshReceiver();
		IntentFilter refreshInfilter = new IntentFilter();
		refreshInfilter.addAction("ACTION.REFRESH.MYGOOD");
		this.registerReceiver(refreshReceiver, refreshInfilter);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A logged-in user whose list is already built falls through. So does a logged-out user
		// while Sina authorization is pending, which keeps the login overlay from being rebuilt
		// when the SSO screen returns.
		if(this.appContext.isLogin()){
			if(!this.isMyDiyViewLoaded){
				this.initDIYView();
				return;
			}
		}else{
			//是否新浪登陆
			if(!this.appContext.sinaLoging){
				this.initSinaLoginView();
				return;
			}
		}
		
		// This block runs only for a logged-in user whose list is already built, because the other
		// cases return above. Resetting the request code makes the refresh happen once, not on
		// every later resume.
		if(this.appContext.isLogin() && this.appContext.getRequestCode() == 13){
			this.appContext.setRequestCode(0); //重置
			lvDIYs.smoothScrollToPosition(0);
			lvDIYs.state = PullToRefreshListView.REFRESHING;
			lvDIYs.changeHeaderViewByState();
			this.navBarRightItem.setVisibility(View.INVISIBLE);
			this.rotationImg.startAnimation(animation);
			loadDIYData("1","10",lvDIYsHandler,2);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调: a cancel too, so that the listener puts the login page back
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(refreshReceiver);//注销广播
	}
	
	//未登录时开启loading动画
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change while logged out. It needs the current layout to contain an
		// ImageView with id loading_anim, whose background becomes a looping frame animation.
		if(!appContext.isLogin()){
			//loading图
			ImageView animLoading = (ImageView)findViewById(R.id.loading_anim);
			animLoading.setBackgroundResource(R.anim.loading_page_loading);
        	AnimationDrawable anim = (AnimationDrawable) animLoading.getBackground();
        	anim.setOneShot(false);
        	anim.start();
		}
	}
	
	/**
	 * 初始化新浪登陆界面
	 */
	private void initSinaLoginView(){
		// Replaces the whole content view, so every view field below is rebound to this layout.
		this.setContentView(R.layout.login_page);
		// imm is assigned only here. initSymerixLoginView and its listeners use it, so that screen
		// must be reached through this one.
		this.imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		this.mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.vendor.example/oauthreturn/sina");
		
		this.logo = (TextView)findViewById(R.id.logo);
		this.loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		this.loadingBackBtn = (Button)findViewById(R.id.loading_back);
		this.symerixBtn = (Button)findViewById(R.id.symerix_button);
		this.sinaBtn = (RelativeLayout)findViewById(R.id.sina_button);
		
		Button backwardBtn = (Button)findViewById(R.id.back);
		backwardBtn.setVisibility(Button.INVISIBLE);
		
		//返回
		this.loadingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingLayout.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
				sinaBtn.setVisibility(View.VISIBLE);
				symerixBtn.setVisibility(View.VISIBLE);
				appContext.sinaLoging = false;
			}
		});
		this.symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSymerixLoginView();
			}
		});
		
		this.sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new SsoHandler is made for each tap and kept in the field so onActivityResult
				// can pass the SSO result back to it.
				mSsoHandler = new SsoHandler(MyDiy.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
				// Setting sinaLoging before the SSO activity opens stops onResume, which runs when
				// that activity returns, from replacing the loading overlay.
				appContext.sinaLoging = true;
				loadingLayout.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
				sinaBtn.setVisibility(View.GONE);
				symerixBtn.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 初始化Momoka登陆界面
	 */
	private void initSymerixLoginView(){
		// Swaps in the account login layout. Only the views this layout owns are rebound; logo and
		// sinaBtn are not reassigned here.
		this.setContentView(R.layout.login_symerix_page);
		this.loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		this.loadingBackBtn = (Button)findViewById(R.id.loading_back);
		this.symerixBtn = (Button)findViewById(R.id.login_button);
		Button backwardBtn = (Button)findViewById(R.id.back);
		this.accountEdt = (EditText)findViewById(R.id.account_edt);
		this.pwdEdt = (EditText)findViewById(R.id.pwd_edt);
		
		//屏幕输入状态
		this.accountEdt.setFocusable(true);
		this.accountEdt.setFocusableInTouchMode(true);
	    this.accountEdt.requestFocus();
	    // Puts focus on the account field and forces the soft keyboard open.
	    this.imm.showSoftInput(this.accountEdt, InputMethodManager.SHOW_FORCED);
		
		//返回
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before swapping back to the Sina login layout.
				imm.hideSoftInputFromWindow(pwdEdt.getWindowToken() , 0);
				//返回到新浪登陆
				initSinaLoginView();
			}
		});
		
		//返回
		this.loadingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				appContext.sinaLoging = false;
				loadingLayout.setVisibility(View.GONE);
				sinaBtn.setVisibility(View.VISIBLE);
				symerixBtn.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
			}
		});
		
		this.symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdt.getText().toString();
				String password = pwdEdt.getText().toString();
				//判断是否为空
				if(StringUtils.isEmpty(account)){
					UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, R.string.login_check_account, Toast.LENGTH_SHORT);
					return;
				}
				if(StringUtils.isEmpty(password)){
					UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, R.string.login_check_password, Toast.LENGTH_SHORT);
					return;
				}
				
				// Hides the keyboard, shows the overlay and starts its looping animation before
				// userLogin starts the request; the handler hides the overlay again on failure.
				imm.hideSoftInputFromWindow(pwdEdt.getWindowToken() , 0);
				loadingLayout.setVisibility(View.VISIBLE);
				//loading图
				ImageView animLoading = (ImageView)findViewById(R.id.loading_anim);
				animLoading.setBackgroundResource(R.anim.loading_page_loading);
	        	AnimationDrawable anim = (AnimationDrawable) animLoading.getBackground();
	        	anim.setOneShot(false);
	        	anim.start();
				userLogin(account,password);
			}
		});
	}
	
	/**
	 * 单独授权登陆
	 * @param oauthType
	 * @param Uid
	 * @param token
	 * @param expires_in
	 */
	private void oauth(String oauthType,String Uid,String token,String expires_in){
		// Handles what 1 (a User from the server) or -1 (an AppException). With RESULT_OK it saves
		// the login, refreshes the user's authorization list on a separate thread that only prints
		// errors, and builds the list screen. Otherwise it restores the login buttons and shows
		// the server's message.
		final Handler oauthHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					User user = (User)msg.obj;
					if(user.getResult_validate().getError_code() == Result.RESULT_OK){
						appContext.saveLoginInfo(user);
						//更新用户授权列表
						new Thread(){
        					public void run() {
        						try {
									appContext.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
        					}
        				}.start();
						initDIYView();
					}else{
						loadingLayout.setVisibility(View.GONE);
						sinaBtn.setVisibility(View.VISIBLE);
						symerixBtn.setVisibility(View.VISIBLE);
						logo.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, user.getResult_validate().getMessage(), Toast.LENGTH_SHORT);
					}
				}else if(msg.what == -1){
					loadingLayout.setVisibility(View.GONE);
					sinaBtn.setVisibility(View.VISIBLE);
					symerixBtn.setVisibility(View.VISIBLE);
					logo.setVisibility(View.VISIBLE);
					((AppException)msg.obj).makeToast(MyDiy.this);
				}
			}
		};
		// The login request runs off the calling thread. The current screen size is sent with the
		// Sina uid, token and expiry.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					//获取屏幕像素
					String client_screen = ImageUtils.getScreenSize(MyDiy.this);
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
	 * Momoka登陆
	 * @param username
	 * @param password
	 */
	private void userLogin(String username,String password){
		// Same result handling as oauth. On failure it only hides the overlay, because the account
		// layout keeps its own form visible.
		final Handler loginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					User user = (User)msg.obj;
					if(user.getResult_validate().getError_code() == Result.RESULT_OK){
						appContext.saveLoginInfo(user);
						//更新用户授权列表
						new Thread(){
        					public void run() {
        						try {
									appContext.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
        					}
        				}.start();
						initDIYView();
					}else{
						loadingLayout.setVisibility(View.GONE);
						UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, user.getResult_validate().getMessage(), Toast.LENGTH_SHORT);
					}
				}else if(msg.what == -1){
					loadingLayout.setVisibility(View.GONE);
					((AppException)msg.obj).makeToast(MyDiy.this);
				}
			}
		};
		// Runs the account login off the calling thread and always sends exactly one message: 1
		// with the User, or -1 with the exception.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					//获取屏幕像素
					String client_screen = ImageUtils.getScreenSize(MyDiy.this);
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
	 * 初始化我的图卡View
	 */
	private void initDIYView(){
		// Resets to page 1 before rebuilding. The nav bar and list must be set up first, because
		// initDIYData uses navBarRightItem, rotationImg and lvDIYsHandler's views right away.
		this.currentPage = 1;
		this.setContentView(R.layout.my_diy);
		this.initNavBarView();
		this.initListView();
		this.initDIYData();
		
		this.isMyDiyViewLoaded = true;
	}
	
	/**
	 * 初始化导航条
	 */
	private void initNavBarView() {
		this.rotationImg = (ImageView) findViewById(R.id.rotation);
		this.animation = AnimationUtils.loadAnimation(this, R.anim.refresh_button_rotation);
        this.animation.setDuration(1000);
        this.animation.setInterpolator(new Interpolator() {
            // Quantizes the rotation into 8 steps: input 0.3 gives floor(2.4)/8 = 0.25. Over the
            // 1000 ms duration the icon jumps every 125 ms.
            private final int frameCount = 8;
            public float getInterpolation(float input) {
                return (float) Math.floor( input * frameCount ) / frameCount;
            }
        });
		Button navLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navLeftItem.setVisibility(Button.INVISIBLE);
		TextView navTitle = (TextView) findViewById(R.id.navigationbar_title);
		navTitle.setText(R.string.main_my_card);
		this.navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		this.navBarRightItem.setBackgroundResource(R.drawable.refresh_button);
		this.navBarRightItem.setText("");
		// A manual refresh scrolls to the top, puts the header into REFRESHING and requests page 1
		// as action 2. The button stays hidden and the icon spins until the handler restores them.
		this.navBarRightItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvDIYs.smoothScrollToPosition(0);
				lvDIYs.state = PullToRefreshListView.REFRESHING;
				lvDIYs.changeHeaderViewByState();
				loadDIYData("1","10",lvDIYsHandler,2);
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
			}
		});
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListView(){
		this.lvDIYs = (PullToRefreshListView) findViewById(R.id.lvDiy);
		this.lvDIYs_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvDIYs_footer_more = (TextView) lvDIYs_footer.findViewById(R.id.listview_foot_more);
		this.lvDIYs_footer_progressbar = (ImageView) lvDIYs_footer.findViewById(R.id.listview_foot_loading);
		this.lvDIYs_footer_progressbar.setBackgroundResource(R.anim.loading_page_loading);
		this.footerLoadingAnim = (AnimationDrawable)(this.lvDIYs_footer_progressbar.getBackground());
		this.footerLoadingAnim.setOneShot(false);

		this.lvDIYs.setDividerHeight(0);
		this.lvDIYs.addFooterView(this.lvDIYs_footer);// 添加底部视图 必须在setAdapter前
		// This local holds the same list object as the field. The scroll listener captures it, so
		// it sees every change the handler makes.
		List<DIY> lvDIYsData = this.lvDIYsData;
		
		//根据屏幕大小自适应
		int thumbSize = ValueClass.COVER_SIZE_PHONE;
		// Values above 6 from AppContext select the pad cover size for thumbnails; anything else
		// keeps the phone size.
		double screenSize = this.appContext.getScreenSize();
		if(screenSize > 6){
			thumbSize = ValueClass.COVER_SIZE_PAD;
		}
		
		this.lvDIYssAdapter = new MYDIYListAdapter(this,lvDIYsData,R.layout.my_diy_list_item,thumbSize);
		this.lvDIYs.setAdapter(this.lvDIYssAdapter);
		this.lvDIYs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
				View view, int position, long arg3) {
				// Clicks at position 0 or on the footer view are ignored.
				if(position == 0 || view == lvDIYs_footer) return;
				
				DIY diy = null;
				// The DIY is read from the tag of the clicked TextView or of its diy_thumb image.
				// A row without a tag opens nothing.
				if(view instanceof TextView){
					diy = (DIY)view.getTag();
				}else{
					ImageView img = (ImageView)view.findViewById(R.id.diy_thumb);
					diy = (DIY)img.getTag();
				}
				if(diy == null) return;
				
		        Intent intent = new Intent(MyDiy.this,MyDiyDetail.class);
		        intent.putExtra("mydiydetail", diy);
		        startActivity(intent);
			}
		});
		this.lvDIYs.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//控制对ListView顶部下拉刷新 
				lvDIYs.onScrollStateChanged(view, scrollState);
				
				// With no data there is nothing to page, so only the pull-to-refresh handling
				// above runs.
				if(lvDIYsData.isEmpty()) return;
				
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when its position equals the last visible
					// position. Any exception from the lookup counts as not reached.
					if(view.getPositionForView(lvDIYs_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Setting state 2 before the request blocks a second load from further scroll
				// events until the handler sets a new state. With currentPage 2, page "3" is
				// requested.
				if(scrollEnd && lvDataState==1){
					lvDataState = 2;
					lvDIYs_footer_more.setText(R.string.load_ing);
					lvDIYs_footer_progressbar.setVisibility(View.VISIBLE);
					footerLoadingAnim.start();
					loadDIYData(String.valueOf(currentPage+1),"10",lvDIYsHandler,3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//控制对ListView顶部下拉刷新 
				lvDIYs.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// Pull-down refresh does the same as the nav button, except that the list header state is
		// handled by PullToRefreshListView itself.
		this.lvDIYs.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				navBarRightItem.setVisibility(View.INVISIBLE);
				rotationImg.startAnimation(animation);
				loadDIYData("1","10",lvDIYsHandler,2);
			}
		});
	}

	/**
	 * 初始化DIY数据
	 */
	private void initDIYData(){
		lvDIYsHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the page's item count (0 or more) or -1 on error. newdata stays 0
				// except for a refresh, where it is used in the toast.
				int newdata = 0;
				if(msg.what >= 0){
					DIYList diyList = (DIYList)msg.obj;
					diyList.getNotice();
					//处理listview数据: 1 初始化, 2 刷新, 3 滚动加载
					switch (msg.arg1) {
					case 1:
						lvDIYsData.clear();//先清除原有数据
						lvDIYsData.addAll(diyList.diyList);
						break;
					case 2:
						lvDIYsData.clear();//先清除原有数据
						lvDIYsData.addAll(diyList.diyList);
						newdata = diyList.diyList.size();
						break;
					case 3:
						lvDIYsData.addAll(diyList.diyList);
						break;
					}
					// This picks the footer from the reply's paging. Page 3 of 3, or any page when
					// maxPage is 1, gives state 3 "loaded full". Page 2 of 3 with items gives
					// state 1 "load more".
					if(maxPage == 1 || currentPage == maxPage){
						lvDataState = 3;
						lvDIYssAdapter.notifyDataSetChanged();
						lvDIYs_footer_more.setText(R.string.order_load_full);
					}else if(msg.what >= 1 && maxPage>1){
						lvDataState = 1;
						lvDIYssAdapter.notifyDataSetChanged();
						lvDIYs_footer_more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// On an error, state 1 lets the next scroll to the footer retry the same
					// request.
					lvDataState = 1;
					lvDIYs_footer_more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(MyDiy.this);
				}
				// An empty list overrides the states set above with state 4 and the empty message.
				if(lvDIYsData.isEmpty()){
					lvDataState = 4;
					lvDIYs_footer_more.setText(R.string.message_load_empty);
				}
				lvDIYs_footer_progressbar.setVisibility(View.GONE);

				// Actions 1 and 2 started the nav spinner, so they stop it here; action 3 only
				// used the footer animation.
				if(msg.arg1==2 || msg.arg1==1){
					navBarRightItem.setVisibility(View.VISIBLE);
					rotationImg.clearAnimation();
				}
				
				if(msg.arg1==2){
					// Closes the pull header with the update time. The toast reports how many
					// items the refresh returned, and plays a sound only when the app's sound
					// setting is on.
					lvDIYs.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvDIYs.smoothScrollToPosition(0);
					if(newdata>0){
						NewDataToast.makeText(getBaseContext(), getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
					}else{
						NewDataToast.makeText(getBaseContext(), getString(R.string.new_data_toast_none), false).show();
					}
				}
				if(msg.arg1 == 1){
					lvDIYs.state = PullToRefreshListView.DONE;
					lvDIYs.changeHeaderViewByState();
				}
			}
		};
		
		// lvDIYsHandler must be assigned before this load, because the worker sends its reply to
		// it. currentPage is 1 here after initDIYView.
		this.navBarRightItem.setVisibility(View.INVISIBLE);
		this.rotationImg.startAnimation(animation);
		this.loadDIYData(String.valueOf(this.currentPage), "10", this.lvDIYsHandler, 1);
	}
	
	/**
	 * loadDIYData
	 */
	private void loadDIYData(final String page,final String count,final Handler handler,final int action){
		new Thread(){
			public void run() {
				//下拉刷新或向上拉取都为真实刷新
				boolean isRefresh = false;
				// Refresh (2) and load more (3) pass true to getMYDIYList; the initial load (1)
				// passes false.
				if(action==2 || action==3)
					isRefresh = true;
				Message msg = new Message();
				try {
					DIYList diyList = appContext.getMYDIYList(page,count,isRefresh);
					// The page fields are written on this worker thread before the message is
					// sent, so the handler sees the paging of this reply.
					msg.what = diyList.diyList.size();
					currentPage = diyList.page;
					maxPage = diyList.max;
					msg.obj = diyList;
				} catch (Exception e) {
					msg.what = -1;
					// Any exception, not only AppException, is wrapped so the handler can always
					// call makeToast on msg.obj.
					msg.obj = AppException.wrap(e);
				}
				// arg1 is set on success and failure alike, so the handler always knows which
				// spinner to stop.
				msg.arg1 = action;//告知handler当前action 
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 实现认证
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
        public void onComplete(Bundle values) {
            // Reads the token, expiry and uid from the SSO result bundle; the expiry is handed to
            // the server login as a string.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String Uid = values.getString("uid");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid session puts the login page back, as a cancel does. A valid one is saved
            // locally before the server login starts.
            if (accessToken.isSessionValid()) {
            	OAuthFeedBack oauth = new OAuthFeedBack();
            	oauth.setOauth_theid(Uid);
            	oauth.setOauth_token(token);
            	oauth.setOauth_expire(expires_in);
            	// The saved record is marked with type "sina", which is the same type passed to
            	// oauth below.
            	oauth.setOauth_type("sina");
            	//保存新浪账号到本地
            	appContext.saveSinaOAuth(oauth);
            	//认证登陆
            	oauth("sina" , Uid , token , expires_in);
            } else {
            	onCancel();
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	// Shows the error text, then restores the Sina login layout and clears sinaLoging, as
        	// onCancel does.
        	UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, "授权错误:" + e.getMessage(), Toast.LENGTH_SHORT);
        	loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
        }

        @Override
        public void onCancel() {
        	Logger.i("adsfssdfsafsad");
        	loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	// Handles a Weibo exception the same way as onError: a toast, then the login layout
        	// and flag are reset.
        	UIHelper.ToastMessage(MyDiy.this, R.layout.toastmessage_text, "授权异常:" + e.getMessage(), Toast.LENGTH_SHORT);
        	loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
			appContext.sinaLoging = false;
        }
	}
	
	/**
     * 广播接收器
     */
    class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// Before initDIYView has run, lvDIYs, lvDIYsHandler and the nav views are unset,
				// so the broadcast is ignored until the list screen exists. Any exception is only
				// printed.
				if(appContext.isLogin() && isMyDiyViewLoaded){
					lvDIYs.smoothScrollToPosition(0);
					lvDIYs.state = PullToRefreshListView.REFRESHING;
					lvDIYs.changeHeaderViewByState();
					loadDIYData("1","10",lvDIYsHandler,2);
					navBarRightItem.setVisibility(View.INVISIBLE);
					rotationImg.startAnimation(animation);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
