/*
 * Runs the login screen, which switches between a Weibo page and an account-and-password page
 * inside one activity by calling setContentView again and rebinding its view fields. The Weibo
 * path authorizes through SsoHandler, whose result comes back through onActivityResult into
 * AuthDialogListener, and then sends the token to the server in oauth. The password path checks
 * the inputs and calls userLogin. Both server calls run on a new thread and pass a Message to a
 * Handler, with what 1 carrying a User and -1 an AppException. On success the login is saved, the
 * oauth list is refreshed in the background and the activity finishes with RESULT_OK.
 */
package com.symerix.app.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.OAuthFeedBack;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 登陆界面
 */
public class Login extends BaseActivity {

	private Button backwardBtn;
	private Button loadingBackBtn;
	private RelativeLayout loadingLayout;
	private Button symerixBtn;
	private RelativeLayout sinaBtn;
	private EditText accountEdt;
	private EditText pwdEdt;
	private AppContext ac;
	/**
	 * Used to show the keyboard on the account page and to hide it before leaving that page or
	 * logging in.
	 */
	private InputMethodManager imm;
	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken accessToken;
	/** 微博微博开放平台应用*/
	private Weibo mWeibo;
	/**
	 * Null until the Weibo button is tapped; onActivityResult checks for that.
	 */
	private SsoHandler mSsoHandler;
	private TextView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Weibo client is built from the app key and redirect address and reused by every
		// SsoHandler created on this screen.
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.auth.example/oauthreturn/sina");
		ac = (AppContext) getApplication();
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Builds the Weibo page first; the account page is shown only from its button.
		initSinaLoginView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Restarts the looping loading animation on every focus change, so each layout this
		// activity shows needs a view with id loading_anim.
		super.onWindowFocusChanged(hasFocus);
		
		ImageView animLoading = (ImageView) findViewById(R.id.loading_anim);
		animLoading
				.setBackgroundResource(R.anim.loading_page_loading);
		AnimationDrawable anim = (AnimationDrawable) animLoading
				.getBackground();
		anim.setOneShot(false);
		anim.start();
	}

	/**
	 * 初始化使用新浪微博登陆页面
	 */
	private void initSinaLoginView() {
		setContentView(R.layout.login_page);
		logo = (TextView) findViewById(R.id.logo);
		// Callers pass LOGINISDISPLAYLOGO as true to hide the logo; INVISIBLE keeps its space in
		// the layout.
		if(getIntent().getBooleanExtra("LOGINISDISPLAYLOGO", false)) {
			logo.setVisibility(View.INVISIBLE);
		}
		// Fields are reassigned on each call because setContentView replaces the views the old
		// references pointed to.
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingBackBtn = (Button) findViewById(R.id.loading_back);
		symerixBtn = (Button) findViewById(R.id.symerix_button);
		sinaBtn = (RelativeLayout) findViewById(R.id.sina_button);
		backwardBtn = (Button) findViewById(R.id.back);

		loadingBackBtn.setOnClickListener(UIHelper.finish(this));
		symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override  
            public void onClick(View v) {
				initSymerixLoginView();
			}
		});
		
		sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override  
            public void onClick(View v) {
				// A new SsoHandler is made per tap. The buttons stay hidden and the loading layout
				// shown until AuthDialogListener or the oauth handler restores them.
				mSsoHandler = new SsoHandler(Login.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
				loadingLayout.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
				sinaBtn.setVisibility(View.GONE);
				symerixBtn.setVisibility(View.GONE);
			}
		});
		
		backwardBtn.setOnClickListener(UIHelper.finish(this));
	}

	/**
	 * Replaces the content view. From here on, symerixBtn refers to the login button, not the
	 * button that opened this page.
	 */
	private void initSymerixLoginView() {
		// sinaBtn and logo are not reassigned here and keep referring to views of the replaced
		// Weibo layout.
		setContentView(R.layout.login_symerix_page);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingBackBtn = (Button) findViewById(R.id.loading_back);
		symerixBtn = (Button) findViewById(R.id.login_button);
		backwardBtn = (Button) findViewById(R.id.back);
		accountEdt = (EditText) findViewById(R.id.account_edt);
		pwdEdt = (EditText) findViewById(R.id.pwd_edt);
		
		accountEdt.setFocusable(true);
		accountEdt.setFocusableInTouchMode(true);
		accountEdt.requestFocus();
		// SHOW_FORCED opens the keyboard at once for the focused account field.
		imm.showSoftInput(accountEdt, InputMethodManager.SHOW_FORCED);
		
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard, then rebuilds the Weibo page in this same activity rather
				// than finishing it.
				imm.hideSoftInputFromWindow(pwdEdt.getWindowToken(), 0);
				initSinaLoginView();
			}
		});

		loadingBackBtn.setOnClickListener(UIHelper.finish(this));

		symerixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdt.getText().toString();
				String password = pwdEdt.getText().toString();
				// An empty account is checked before the password, so at most one toast shows and
				// no request is sent.
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(Login.this,
							R.layout.toastmessage_text,
							R.string.login_check_account,
							Toast.LENGTH_SHORT);
					return;
				}
				if (StringUtils.isEmpty(password)) {
					UIHelper.ToastMessage(Login.this,
							R.layout.toastmessage_text,
							R.string.login_check_password,
							Toast.LENGTH_SHORT);
					return;
				}
				
				// The keyboard is hidden and the loading layout shown before the request starts;
				// the login handler hides the layout again on failure.
				imm.hideSoftInputFromWindow(pwdEdt.getWindowToken(), 0);
				loadingLayout.setVisibility(View.VISIBLE);

				ImageView animLoading = (ImageView) findViewById(R.id.loading_anim);
				animLoading
						.setBackgroundResource(R.anim.loading_page_loading);
				AnimationDrawable anim = (AnimationDrawable) animLoading
						.getBackground();
				anim.setOneShot(false);
				anim.start();

				// 联网登陆
				userLogin(account, password);
			}
		});
	}

	// 微博Web授权回调类,微博登陆
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Reads the token, expiry and uid from the callback bundle; all three are forwarded to
			// the server.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String Uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a token that the SDK reports as a valid session goes to the server; otherwise
			// the UI is restored as on cancel.
			if (accessToken.isSessionValid()) {
				//封装成OAuthFeedBack对象 将授权信息返回给服务端 
				OAuthFeedBack oauth = new OAuthFeedBack();
				// The authorization is also kept in AppContext through saveSinaOAuth before the
				// server check.
				oauth.setOauth_theid(Uid);
				oauth.setOauth_token(token);
				oauth.setOauth_expire(expires_in);
				oauth.setOauth_type("sina");
				//临时保存Sina回调认证信息
				ac.saveSinaOAuth(oauth);
				
				//信息返回服务端验证
				oauth("sina", Uid, token, expires_in);
			} else {
				onCancel();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Shows the error, then hides the loading layout and brings back the Weibo page's
			// buttons and logo, as onCancel does.
			UIHelper.ToastMessage(Login.this, R.layout.toastmessage_text,
					"授权错误:" + e.getMessage(), Toast.LENGTH_SHORT);
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancel() {
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			UIHelper.ToastMessage(Login.this, R.layout.toastmessage_text,
					"授权异常:" + e.getMessage(), Toast.LENGTH_SHORT);
			loadingLayout.setVisibility(View.GONE);
			sinaBtn.setVisibility(View.VISIBLE);
			symerixBtn.setVisibility(View.VISIBLE);
			logo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// sso 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// SSO results reach the handler only through this forwarding; mSsoHandler is null if
			// the Weibo button was never tapped.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * OAuth授权认证
	 * @param oauthType
	 * @param Uid
	 * @param token
	 * @param expires_in
	 */
	private void oauth(final String oauthType, final String Uid, final String token,  final String expires_in) {
		// The Handler belongs to the looper of the thread that calls oauth. handleMessage makes
		// all UI changes there, while the network work runs on the thread started below.
		final Handler oauthHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 处理数据并显示
					User user = (User) msg.obj;
					// The server answer counts as a login only when its error code equals
					// Result.RESULT_OK; any other code shows the server's message.
					if (user.getResult_validate().getError_code() == Result.RESULT_OK) {//登陆成功
						ac.saveLoginInfo(user);
						// The oauth list refresh runs on its own thread after the login is saved;
						// its failures are only printed and do not stop the activity finishing
						// with RESULT_OK.
						new Thread() {
							@Override
							public void run() {
								try {
									ac.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
						
						setResult(RESULT_OK);
						finish();
					} else {//提示错误
						// Restores the Weibo page views that were hidden when authorization began.
						loadingLayout.setVisibility(View.GONE);
						sinaBtn.setVisibility(View.VISIBLE);
						symerixBtn.setVisibility(View.VISIBLE);
						logo.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(Login.this,R.layout.toastmessage_text, 
								user.getResult_validate().getMessage(),Toast.LENGTH_SHORT);// 登陆失败
					}
				} else if (msg.what == -1) {
					// A message with what -1 carries the AppException, which shows its own toast.
					loadingLayout.setVisibility(View.GONE);
					sinaBtn.setVisibility(View.VISIBLE);
					symerixBtn.setVisibility(View.VISIBLE);
					logo.setVisibility(View.VISIBLE);
					((AppException) msg.obj).makeToast(Login.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 获取客户端分辨率
					String client_screen = ImageUtils.getScreenSize(Login.this);
					// The screen size string is sent with the oauth login; an AppException becomes
					// a message with what -1.
					User user = ac.oauthLogin(oauthType,Uid, token, expires_in, client_screen);
					msg.what = 1;
					msg.obj = user;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Handing the result to the Handler moves its processing back to the Handler's
				// thread.
				oauthHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 用户登陆服务端验证
	 * @param username
	 * @param password
	 */
	private void userLogin(final String username, final String password) {
		// Uses the same message protocol as oauth: what 1 with a User, what -1 with an
		// AppException.
		final Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 处理数据并显示
					User user = (User) msg.obj;
					if (user.getResult_validate().getError_code() == Result.RESULT_OK) {//登陆成功
						ac.saveLoginInfo(user);
						new Thread() {
							@Override
							public void run() {
								try {
									ac.getUserOauthList(true);
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
						
						setResult(RESULT_OK);
						finish();
					} else {
						// On failure only the loading layout is hidden, leaving the account page
						// with the values already entered.
						loadingLayout.setVisibility(View.GONE);
						UIHelper.ToastMessage(Login.this,R.layout.toastmessage_text, 
								user.getResult_validate().getMessage(),Toast.LENGTH_SHORT);// 登陆失败
					}
				} else if (msg.what == -1) {
					loadingLayout.setVisibility(View.GONE);
					((AppException) msg.obj).makeToast(Login.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 获取客户端分辨率
					String client_screen = ImageUtils.getScreenSize(Login.this);
					// Sends the account, password and screen size; the call blocks this worker
					// thread, not the UI.
					User user = ac.userLogin(username, password,client_screen);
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
}
