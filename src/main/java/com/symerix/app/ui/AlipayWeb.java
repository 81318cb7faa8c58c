/*
 * Shows a web payment page for one order and then asks the server whether that order was paid.
 * onCreate reads the order from the intent before initView, because initView loads its sign field
 * as the page URL. The page script, through payFinished, and the right navigation button both run
 * checkPayState. checkPayState fetches the order detail on a worker thread and passes it to a
 * main-thread Handler, which reports failure, or marks the order's files as paid and starts their
 * upload. The back key is swallowed, so the page is left only through that check.
 */
package com.symerix.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.app.uploader.UploadFileService;
import com.symerix.server.bean.OrderDetail;
import com.symerix.server.bean.OrderDetail_diy;
import com.symerix.server.bean.OrderPay;

import java.util.ArrayList;

/**
 * 网页支付
 * 
 */
public class AlipayWeb extends BaseActivity {
	/**
	 * Created in initView and torn down in onDestroy.
	 */
	private WebView webView;
	private AppContext appContext;
	// 处理订单的进度条
	private ProgressDialog loadingPD;
	/**
	 * Comes from the intent extra "alipay_web_pay_url": sign is the URL loaded, and id is the
	 * order whose state is checked.
	 */
	private OrderPay orderPay;
	/**
	 * Built on the main thread, so payFinished can post work to it from the WebView's JavaScript
	 * bridge thread.
	 */
	final Handler myHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_web_pay);
		appContext = (AppContext) getApplication();
		// A missing extra leaves this null and fails later at loadUrl(orderPay.sign).
		orderPay = (OrderPay) getIntent().getSerializableExtra(
				"alipay_web_pay_url");
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the page is never closed by it; every other key keeps
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView is released empty.
		webView.removeAllViews();
		webView.destroy();
	}

	private void initView() {
		Button navBarLeftItem = (Button) this
				.findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		// The back button stays hidden, matching the disabled Back key; the title stays hidden
		// until loading reaches 100%.
		navBarLeftItem.setVisibility(View.INVISIBLE);
		final TextView navBarTitle = (TextView) this
				.findViewById(R.id.navigationbar_title);
		navBarTitle.setVisibility(View.INVISIBLE);
		Button navBarRightItem = (Button) this
				.findViewById(R.id.navigationbar_right);
		navBarRightItem.setBackgroundResource(R.drawable.start_order_button);
		navBarRightItem.setText("完成支付");
		navBarRightItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				checkPayState(orderPay);
			}
		});
		webView = (WebView) this.findViewById(R.id.webpay);
		// The page reaches this object under the name "symerix", so that string must match what the
		// page script calls.
		final symerix myJavaScriptInterface = new symerix(this);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Cache, history and form data from earlier sessions are dropped before the first load.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		// 为了让 JavaScript 能够调用到 java 方法
		webView.addJavascriptInterface(myJavaScriptInterface, "symerix");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView; returning true stops the system from also
				// handling the URL.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView webview,
					SslErrorHandler handler, SslError sslerror) {
				// Any certificate error cancels that load, so the page stays blank.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				AlipayWeb.this.setTitle("页面加载中，请稍候..." + progress + "%");
				// Window progress runs from 0 to 10000, so page progress 45 becomes 4500.
				AlipayWeb.this.setProgress(progress * 100);
				if (progress == 100) {
					navBarTitle.setVisibility(View.VISIBLE);
					navBarTitle.setText("网页支付");
				}
			}
		});
		webView.loadUrl(orderPay.sign);
	}

	public class symerix {
		Context mContext;

		symerix(Context c) {
			mContext = c;
		}

		/**
		 * Script calls arrive off the UI thread, so the check is posted to myHandler rather than
		 * run directly.
		 */
		public void payFinished() {
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.i("sdafsdaf");
					checkPayState(orderPay);
				}
			});
		}
	}

	// 检查支付状态
	private void checkPayState(final OrderPay orderPay) {
		// This dialog is dismissed at the end of handleMessage on every path, whether success,
		// server error or exception.
		loadingPD = BaseHelper.showProgress(this, null, "正在检查支付状态", false, true);
		final Handler checkPayStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries an OrderDetail; any other value carries the AppException built by
				// the worker thread.
				if (msg.what == 1) {
					OrderDetail orderDetail = (OrderDetail) msg.obj;
					// Only error code -1 is read as a usable reply; any other code shows the
					// server's message.
					if (orderDetail.getError_code() == -1) {
						Logger.i(orderDetail.order_state);
						// State "0" asks whether to leave: Cancel stays on the page and OK closes
						// it. States other than "0" and "1" only dismiss the dialog.
						if (orderDetail.order_state.equals("0")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									AlipayWeb.this);
							builder.setTitle("购买失败");
							builder.setMessage("返回我的订单");
							builder.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
							builder.create().show();
						} else if (orderDetail.order_state.equals("1")) {
							ArrayList<String> filepaths = new ArrayList<String>();
							// Each diy item's diygoods_id is marked paid in the local upload
							// database and collected, and the whole list then goes to the upload
							// service.
							for (OrderDetail_diy orderDiy : orderDetail.diys) {
								filepaths.add(orderDiy.diygoods_id);
								FileStatusForUploadDatabase.updateFileisPayed(
										AlipayWeb.this, orderDiy.diygoods_id);
							}
							UploadFileService.actionStartPAY(AlipayWeb.this,
									filepaths);
							Intent intent = new Intent(AlipayWeb.this,
									CartTaked.class);
							startActivity(intent);
							// Closing here means backing out of CartTaked does not return to the
							// payment page.
							finish();
						}
					} else {
						UIHelper.ToastMessage(AlipayWeb.this,
								R.layout.toastmessage_text,
								orderDetail.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					((AppException) msg.obj).makeToast(AlipayWeb.this);
				}
				BaseHelper.dismissProgress(loadingPD);
			}
		};
		// The network call runs off the main thread; the Handler created above delivers its result
		// back there for the UI work.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					OrderDetail orderDetail = OrderDetail
							.parse(APIClient.getOrderDetail(appContext,
									orderPay.id, "json"));
					msg.what = 1;
					msg.obj = orderDetail;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// Every failure, parsing included, becomes an AppException so handleMessage
					// can show it as a toast.
					msg.obj = AppException.wrap(e);
				}
				checkPayStateHandler.sendMessage(msg);
			}
		}.start();
	}
}
