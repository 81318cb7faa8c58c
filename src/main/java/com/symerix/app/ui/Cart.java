/*
 * Loads the user's cart from the server and shows its items and price totals, then sends the user
 * on to checkout. onCreate sets up the views and adapter before starting the load, because the
 * load's Handler writes into the footer views and the shared list. The prices it stores are passed
 * to CartCheckout with request code 12, and a success there closes this screen with RESULT_OK as
 * well. A failed load clears canNext, and Next then does nothing. The back button sends a request
 * to clear the cart and, in the request-code-14 case, resets shared app state before returning OK.
 */
package com.symerix.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.CartListViewAdapter;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.server.bean.CartInfo;
import com.symerix.server.bean.CartInfo_DIY;
import com.symerix.server.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class Cart extends BaseActivity {
	private AppContext appContext;
	// ListView控件以及其相关Adapter、Data等
	private ListView lvCarts;
	/**
	 * This is the same list the adapter draws from; rows appear only after addAll followed by
	 * notifyDataSetChanged.
	 */
	private List<CartInfo_DIY> lvCartsData = new ArrayList<CartInfo_DIY>();
	private CartListViewAdapter lvCartsAdapter;
	// ListView的FOOT
	private View lvCartsFooterForBill;
	private TextView lvCartsFooterForBill_TotalPrie;
	private TextView lvCartsFooterForBill_ExpressPrie;
	private TextView lvCartsFooterForBill_ExpressTips;
	// 加载购物车的进度条
	private ProgressDialog loadingPD;
	// 是否可以进入下一步
	private boolean canNext = true;
	private String goods_price;
	private String express_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cart);
		appContext = (AppContext) this.getApplication();
		initNavBarView();
		initView();
		initListView();
		initCartInfoData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 12 is the code used to start CartCheckout; its success is passed on to this screen's
			// caller, and this screen closes.
			if (requestCode == 12) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void initNavBarView() {
		Button navBarLeftItem = (Button) this
				.findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clear request runs on its own thread, and finish does not wait for it to
				// complete.
				clearCart();
				// For request code 14, photoToCart is cleared and the code set to 13 before
				// returning OK; any other code simply closes.
				if (appContext.getRequestCode() == 14) {
					appContext.photoToCart = false;
					appContext.setRequestCode(13);
					setResult(RESULT_OK);
					finish();
				} else {
					finish();
				}
			}
		});
		TextView navBarTitle = (TextView) this
				.findViewById(R.id.navigationbar_title);
		navBarTitle.setText(R.string.cart);
		Button navBarRightItem = (Button) this
				.findViewById(R.id.navigationbar_right);
		navBarRightItem.setBackgroundResource(R.drawable.header_pink_button);
		navBarRightItem.setText(R.string.edit);
		navBarRightItem.setTextColor(getResources().getColor(
				R.color.voicebutton_text_default));
		// Hidden and given an empty click listener, so the edit button has no effect.
		navBarRightItem.setVisibility(View.INVISIBLE);
		navBarRightItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	private void initView() {
		Button nextBtn = (Button) this.findViewById(R.id.next);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (canNext) {
					Intent intent = new Intent(Cart.this, CartCheckout.class);
					intent.putExtra("goods_price", goods_price);
					intent.putExtra("express_price", express_price);
					startActivityForResult(intent, 12);
				}
			}
		});
	}

	private void initListView() {
		lvCartsFooterForBill = Cart.this.getLayoutInflater().inflate(
				R.layout.cart_list_footer_bill, null);
		lvCartsFooterForBill_TotalPrie = (TextView) lvCartsFooterForBill
				.findViewById(R.id.total_price);
		lvCartsFooterForBill_ExpressPrie = (TextView) lvCartsFooterForBill
				.findViewById(R.id.express_price);
		lvCartsFooterForBill_ExpressTips = (TextView) lvCartsFooterForBill
				.findViewById(R.id.express_tips);
		lvCarts = (ListView) this.findViewById(R.id.lvCart);
		lvCarts.setDividerHeight(0);
		// The footer is added before setAdapter; older ListView versions reject addFooterView
		// after an adapter is set.
		lvCarts.addFooterView(lvCartsFooterForBill);
		final List<CartInfo_DIY> lvData = lvCartsData;
		double screenSize = appContext.getScreenSize();
		// A screenSize above 6.0 selects the pad cover width: 7.0 gives COVER_SIZE_PAD and 5.5
		// gives COVER_SIZE_PHONE.
		final int payPicImageWidth = (screenSize > 6.0) ? ValueClass.COVER_SIZE_PAD : ValueClass.COVER_SIZE_PHONE;
		lvCartsAdapter = new CartListViewAdapter(this, lvData,
				R.layout.cart_list_item, payPicImageWidth);
		lvCarts.setAdapter(lvCartsAdapter);
	}

	private void initCartInfoData() {
		loadingPD = BaseHelper.showProgress(this, null, "加载中", false, true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first, so the dialog closes on every outcome.
				BaseHelper.dismissProgress(loadingPD);
				if (msg.what == 1) {
					CartInfo cartInfo = (CartInfo) msg.obj;
					// Only Result.RESULT_OK fills the list and prices; any other code blocks Next
					// and shows the server's message.
					if (cartInfo.getError_code() == Result.RESULT_OK) {
						goods_price = cartInfo.goods_price;
						express_price = cartInfo.express_price;
						lvCartsFooterForBill_TotalPrie
								.setText("金额:" + cartInfo.goods_price + "元");
						lvCartsFooterForBill_ExpressPrie
								.setText("运费:" + cartInfo.express_price + "元");
						// Fixed text, shown whatever the totals are.
						lvCartsFooterForBill_ExpressTips.setText("满54元即可包邮");
						// Appends to the list; the load runs only once, from onCreate, so the list
						// is empty beforehand.
						lvCartsData.addAll(cartInfo.diyList);
						lvCartsAdapter.notifyDataSetChanged();
					} else {
						canNext = false;
						UIHelper.ToastMessage(Cart.this,
								R.layout.toastmessage_text,
								cartInfo.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					canNext = false;
					((AppException) msg.obj).makeToast(Cart.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// All six filter arguments are empty strings, so the whole cart is requested.
					CartInfo cartInfo = APIClient.getCartInfo(appContext, "",
							"", "", "", "", "");
					msg.what = 1;
					msg.obj = cartInfo;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				// Sent on both paths, so the progress dialog always closes.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void clearCart(){
		// The result is ignored and errors are only printed; the screen does not depend on the
		// clear succeeding.
		new Thread() {
			public void run() {
				try {
					APIClient.clearCart(appContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
