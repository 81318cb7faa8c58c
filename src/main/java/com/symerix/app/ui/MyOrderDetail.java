/*
 * Shows one order, passed under "orderDetail", as server-rendered HTML in a WebView and lets the
 * user pay it while it is unpaid. getOrderDetail fetches both the HTML and the JSON form on a
 * background thread. When the parsed JSON has error code -1, it turns on canPay and records the
 * order number and item ids. Payment goes from showPayTypeOption to payOrder. From there it either
 * opens AlipayWeb or, through alipayOperate, gives a signed string to MobileSecurePayer and reads
 * the returned resultStatus. Worker threads report to UI-thread Handlers, with what 1 for results
 * and -1 for a wrapped AppException.
 */
package com.symerix.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.alipay.MobileSecurePayHelper;
import com.symerix.app.alipay.MobileSecurePayer;
import com.symerix.app.alipay.ResultChecker;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.Order;
import com.symerix.server.bean.OrderDetail;
import com.symerix.server.bean.OrderDetail_diy;
import com.symerix.server.bean.OrderPay;

import java.util.ArrayList;

public class MyOrderDetail extends Activity {
	
	private WebView webView;
	private Order order;
	/**
	 * Assigned on the worker thread before sendMessage, so the handler sees it set whenever it
	 * receives what 1.
	 */
	private OrderDetail orderDetail;
	/**
	 * Bound to the UI thread at construction; the JavaScript bridge uses it to get back onto the
	 * main thread, because WebView calls interface methods on a background thread.
	 */
	final Handler myHandler = new Handler();
	private AppContext appContext;
	private ProgressDialog loadingPd;
	private String orderSnNotPayed;
	/**
	 * Set true only in getOrderDetail's handler; until then the pay button only shows a toast.
	 */
	private boolean canPay = false;
	/**
	 * Collects the diygoods_id of every item in an order found to be payable.
	 */
	private ArrayList<String> idsNotPayed = new ArrayList<String>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		
		appContext = (AppContext)getApplication();
		
		order = (Order)this.getIntent().getSerializableExtra("orderDetail");
		
		initView();
		
		getOrderDetail();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches child views and releases the WebView's native resources together with the
		// activity.
		webView.removeAllViews();
		webView.destroy();
	}
	
	private void initView(){
		
		Button navBarLeftItem = (Button)this.findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));
		
		TextView navBarTitle = (TextView)this.findViewById(R.id.navigationbar_title);
		navBarTitle.setVisibility(View.INVISIBLE);
		
		Button navBarRightItem = (Button)this.findViewById(R.id.navigationbar_right);
		navBarRightItem.setText("付款");
		navBarRightItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (canPay) {
					showPayTypeOption();
				}
				else {
					UIHelper.ToastMessage(MyOrderDetail.this, R.layout.toastmessage_text,"无法付款，请稍后再试！", Toast.LENGTH_SHORT);
				}
			}
		});
		// Any order_state other than "0" hides the pay button, so only those orders can reach
		// showPayTypeOption.
		if(!order.order_state.equals("0")){
			navBarRightItem.setVisibility(View.INVISIBLE);
		}
		
		webView = (WebView)this.findViewById(R.id.webview1);	
		
		// Page scripts reach this object under the name "symerix", which lets them call
		// showDiyGoods.
		symerix myJavaScriptInterface = new symerix(this);
	    
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Clearing cache, history and form data makes each opening render fresh content rather
		// than an earlier page.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	    webView.addJavascriptInterface(myJavaScriptInterface, "symerix");  
	}
	
	
	private void getOrderDetail(){
		final ProgressDialog loadingPD = BaseHelper.showProgress(this, null, getString(R.string.load_ing), false, true);
		final Handler orderDetailHandler = new Handler() {
			public void handleMessage(Message msg) {		
				if (msg.what == 1) {
		
					String orderHtml = (String)msg.obj;
					webView.loadDataWithBaseURL(null, orderHtml, "text/html", null, null);
					// Error code -1 in the parsed JSON is the only case treated as payable; the
					// order number and item ids are then kept for payOrder.
					if (orderDetail.getError_code() == -1) {
						canPay = true;
						orderSnNotPayed = orderDetail.order_sn;
						for (OrderDetail_diy detail : orderDetail.diys) {
							idsNotPayed.add(detail.diygoods_id);
						}
					}			
				}
				else {
					((AppException)msg.obj).makeToast(MyOrderDetail.this);
				}
				// Runs in both branches, so the spinner closes on success and on failure.
				BaseHelper.dismissProgress(loadingPD);
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// Two sequential requests for the same order_sn: the HTML to display and the
					// JSON to parse. A failure in either, including the parse, sends -1 and
					// nothing is rendered.
					String orderDetailString = APIClient.getOrderDetail(appContext, order.order_sn, "html");
					String orderDetailStringJson = APIClient.getOrderDetail(appContext, order.order_sn, "json");
					orderDetail = OrderDetail.parse(orderDetailStringJson);
					msg.what = 1;
					msg.obj = orderDetailString;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				orderDetailHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	private void showPayTypeOption(){
		// Index of the first entry in R.array.pay_type_options; any other choice does nothing.
		final int CARD_TYPE_ALIPAY = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setItems(R.array.pay_type_options, new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int item) {
		    	switch (item) {
		    	case CARD_TYPE_ALIPAY:
		    		// Uses payType "6", which payOrder routes to the AlipayWeb activity.
		    		payOrder(orderSnNotPayed,"6");
		    		break;

		    	default:
		    		break;
		    	}
		    }  
		});
		builder.create().show();

	}

	/**
	 * 给订单付款
	 * @param orderId
	 * @param payType
	 */
	private void payOrder(final String orderId, final String payType){
		// Kept in a field so alipayOperate can later dismiss it or swap it for its own dialog.
		loadingPd = BaseHelper.showProgress(this, null, "支付订单...", true);
		final Handler payHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				BaseHelper.dismissProgress(loadingPd);
				
				if (msg.what == 1) {
					OrderPay order = (OrderPay)msg.obj;
					
					if (order.getError_code() == -1) {
						
						appContext.setRequestCode(12);

						// Type "6" opens AlipayWeb with the whole OrderPay as an extra, then
						// closes with RESULT_OK; any other type sends order.sign to the secure-pay
						// client.
						if(payType.equals("6")){
							Intent intent = new Intent(MyOrderDetail.this,AlipayWeb.class);
							intent.putExtra("alipay_web_pay_url", order);
							MyOrderDetail.this.startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
						else {
							alipayOperate(order.sign, MyOrderDetail.this);
						}
					}
					else {
						UIHelper.ToastMessage(MyOrderDetail.this, R.layout.toastmessage_text,order.getMessage(), Toast.LENGTH_SHORT);	
					}
				}
				else {
					((AppException)msg.obj).makeToast(MyOrderDetail.this);
				}
				BaseHelper.dismissProgress(loadingPd);

			}
		};
		
		new Thread() {			
			@Override
			public void run() {
				Message msg = new Message();
				try {
					OrderPay order = APIClient.payOrder(orderId, payType);
					msg.what = 1;
					msg.obj = order;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				payHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	
	private void alipayOperate(String data, final Activity activity) {
		final Handler alipayHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					String strRet = (String) msg.obj;
					switch (msg.what) {
					case 1:
						BaseHelper.dismissProgress(loadingPd);
						try {
							// 获取交易状态码
							String tradeStatus = "resultStatus={";
							// Example: for "resultStatus={9000};memo=..." the start is 0 + 14 (the
							// length of "resultStatus={") = 14, and "};memo=" is found at 18, so
							// substring(14, 18) gives "9000". If either marker is missing the
							// range is invalid, and the catch below shows the raw string.
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);

							new ResultChecker(strRet);
							int retVal = 2;
							// 验签失败
							if (retVal == 1) {
								BaseHelper.showDialog(
										activity,
										"提示",
										MyOrderDetail.this
												.getResources()
												.getString(
														R.string.check_sign_failed),
										android.R.drawable.ic_dialog_alert);
							} else {
								// 验签成功，判断交易状态码
								if (tradeStatus.equals("9000")) { // 判断交易状态码，只有9000表示交易成功
									// Success and failure both close with RESULT_OK; only the
									// dialog text differs.
									BaseHelper.showDialog(activity, "提示", "支付成功。交易状态码：" + tradeStatus, R.drawable.infoicon);
									setResult(RESULT_OK);
									finish();
								} else {
									BaseHelper.showDialog(activity, "提示", "支付失败。交易状态码:" + tradeStatus, R.drawable.infoicon);
									setResult(RESULT_OK);
									finish();
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure shows the whole returned string to the user.
							BaseHelper.showDialog(activity, "提示", strRet,R.drawable.infoicon);
						}
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 调用安全支付接口
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		// Payment is attempted only if detectMobile_sp returns true; otherwise nothing more
		// happens and no new dialog opens.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			MobileSecurePayer msp = new MobileSecurePayer();
			Logger.i("");
			// The result comes back to alipayHandler with what 1. On true, the payOrder dialog is
			// replaced by one that case 1 dismisses.
			boolean bRet = msp.pay(data, alipayHandler, 1, activity);
			if (bRet) {
				// 显示Loading
				BaseHelper.dismissProgress(loadingPd);
				loadingPd = BaseHelper.showProgress(activity, null, "正在支付",false, true);
			} 
		} 
	}
	
		/**
		 * Object exposed to the WebView page; its one method shows a toast from page scripts.
		 */
		public class symerix {  
		    Context mContext;  

		    /** Instantiate the interface and set the context */  
		    symerix(Context c) {  
		        mContext = c;  
		    }    
		    
		    public void showDiyGoods(String msgeToast){

		    	// Posting through myHandler moves the Toast onto the UI thread, since this method
		    	// is called from WebView's thread.
		    	myHandler.post(new Runnable(){
		    		public void run(){
		    			Logger.i("sdafsdaf");
		    			Toast.makeText(MyOrderDetail.this, msgeToast, Toast.LENGTH_SHORT).show(); 
		    		}
		    	}); 
		    	
		    }
		}

}
