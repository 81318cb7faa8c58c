/*
 * Home screen that opens scanning, a sample card and any pending card or message list, and checks
 * the saved session at startup. onCreate first consumes the static push code, then, when the
 * network is connected, may check for updates, runs isLogin and consumes the GO_TO_MESSAGELIB
 * flag. Each server call runs on a new thread and reports back through a Handler created on the UI
 * thread, with what 1 carrying the result and -1 an AppException. isLogin chains into
 * getUserOauthList on success.
 */
package com.symerix.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.UpdateManager;
import com.symerix.server.bean.OAuthList;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.User;

public class Home extends BaseActivity {
	// Uses UI
	private Button ScanBtn;
	private Button loginBtn;
	private Button messageBtn;
	private Dialog noticeDialog;
	private Button experienceBtn;
	private Button symerix1Btn;
	private Button symerix2Btn;
	// Uses Variable
	private AppContext ac;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// The value "0" marks that no push code is pending; resetting it after the launch makes
		// the card open only once.
		if (!AppContext.pnCode4Push.equals("0")) {
			Intent it = new Intent(Home.this, MOMOCard.class);
			it.putExtra("pncode", AppContext.pnCode4Push);
			startActivity(it);
			AppContext.pnCode4Push = "0";
		}

		ac = (AppContext) getApplication();

		initView();

		// When offline, only the toast is shown, and the update check, session check and
		// message-list jump are skipped.
		if (!ac.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		} else {

			if (ac.isCheckUp())
				UpdateManager.getUpdateManager().checkAppUpdate(this, false);

			isLogin();

			// The static flag is cleared after use, so the message list opens once.
			if (AppContext.GO_TO_MESSAGELIB) {
				Intent it = new Intent(Home.this, MessageLib.class);
				startActivity(it);
				AppContext.GO_TO_MESSAGELIB = false;
			}

		}

	}

	private void initView() {
		ScanBtn = (Button) findViewById(R.id.scan_button);

		ScanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				startActivity(new Intent(Home.this, CaptureActivity.class));
			}
		});

		loginBtn = (Button) findViewById(R.id.login);
		// Both buttons start hidden; log and Logout are the only places in this class that show or
		// relabel them.
		loginBtn.setVisibility(View.INVISIBLE);
		experienceBtn = (Button) findViewById(R.id.experience);
		experienceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent it = new Intent(Home.this, MOMOCard.class);
				// Opens the card screen with a fixed pncode rather than a scanned or pushed one.
				it.putExtra("pncode", "865164577058");
				startActivity(it);
			}
		});

		messageBtn = (Button) findViewById(R.id.messageBtn);
		messageBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Public with a View parameter, matching the signature of a layout onClick handler.
	 */
	public void jumpToDIY(View v) {
		Index.jumpToDIY();
	}

	private void log() {
		if (ac.isLogin()) {
			loginBtn.setText("登出");
			messageBtn.setVisibility(View.VISIBLE);
		} else {
			loginBtn.setText("登录");
			messageBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs out on a worker thread; on success it resets the login label and hides the message
	 * button, and on failure it shows the server message or the exception.
	 */
	private void Logout() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					final Result res = (Result) msg.obj;
					if (res.getError_code() == Result.RESULT_OK) {
						UIHelper.ToastMessage(Home.this,
								R.layout.toastmessage_text, "已登出", Toast.LENGTH_SHORT);
						loginBtn.setText("登录");
						messageBtn.setVisibility(View.INVISIBLE);
					} else {
						UIHelper.ToastMessage(Home.this,
								R.layout.toastmessage_text, res.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					((AppException) msg.obj).makeToast(Home.this);
				}

			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					final Result res = ac.Logout();
					msg.what = 1;
					msg.obj = res;
				} catch (final AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Revalidates the saved session with the server. On success it saves the user and loads the
	 * OAuth list; on a rejected session or an exception it logs out silently, on a thread of its
	 * own.
	 */
	private void isLogin() {
		final Handler loginHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					final User user = (User) msg.obj;

					if (user.getResult_validate().getError_code() == Result.RESULT_OK) {
						ac.saveLoginInfo(user);
						getUserOauthList();
						return;
					}
				} else {
					((AppException) msg.obj).makeToast(Home.this);
				}
				// Reached when the server rejects the session or the call failed; the logout
				// result is not reported.
				new Thread() {
					@Override
					public void run() {
						try {
							ac.Logout();
						} catch (final AppException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					final User user = ac.userShow();
					msg.what = 1;
					msg.obj = user;
				} catch (final AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Loads the user's OAuth list after a valid session; only failures produce a toast.
	 */
	private void getUserOauthList() {
		final Handler oauthlistHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {
					final OAuthList oauthList = (OAuthList) msg.obj;

					if (oauthList.getResult().getError_code() != Result.RESULT_OK) {
						UIHelper.ToastMessage(Home.this,
								R.layout.toastmessage_text, oauthList
										.getResult().getMessage(), Toast.LENGTH_SHORT);

					}
				} else {
					((AppException) msg.obj).makeToast(Home.this);
				}

			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The true argument is passed straight to AppContext; its effect is not
					// defined in this class.
					final OAuthList oauthList = ac.getUserOauthList(true);
					msg.what = 1;
					msg.obj = oauthList;
				} catch (final AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				oauthlistHandler.sendMessage(msg);
			}
		}.start();
	}
}
