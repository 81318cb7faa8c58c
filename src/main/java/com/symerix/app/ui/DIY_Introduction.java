/*
 * Shows a web page describing one DIY goods item, passed in as the "GoodsForDIY" extra, with a
 * button to start an order for it. The page address is HttpUtil.API_URL plus "diy/detail?id=" and
 * the item's goods_id. A WebView loads it, keeps followed links inside itself, cancels loading on
 * certificate errors and reports progress in the window title and progress bar. The order button
 * opens DIY_ShowAndSelectCameraPhoto with the same item under request code 12; when that returns
 * RESULT_OK, this screen also returns RESULT_OK and closes, passing the success back one more
 * level.
 */
package com.symerix.app.ui;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.tools.HttpUtil;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.GoodsForDIY;

public class DIY_Introduction extends BaseActivity {
	private WebView webView;

	private GoodsForDIY goodsForDIY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the progress
		// feature is enabled first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.diy_symerix_introduction);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		goodsForDIY = (GoodsForDIY) getIntent().getSerializableExtra(
				"GoodsForDIY");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView is released after the activity
		// goes away.
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 12 matches the order screen started from the right navigation button.
		if (resultCode == RESULT_OK && requestCode == 12) { // 返回后装入上一个界面
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initView() {
		Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));

		TextView navBarTitleItem = (TextView) findViewById(R.id.navigationbar_title);
		navBarTitleItem.setVisibility(View.INVISIBLE);

		Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		navBarRightItem.setBackgroundResource(R.drawable.start_order_button);
		navBarRightItem.setText(R.string.start_order);
		navBarRightItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DIY_Introduction.this,
						DIY_ShowAndSelectCameraPhoto.class);
				intent.putExtra("GoodsForDIY", goodsForDIY);
				startActivityForResult(intent, 12);
			}
		});

		webView = (WebView) findViewById(R.id.symerix_introduce);
		WebSettings webSettings = webView.getSettings();
		// A cached copy is used whenever one exists, even if it has expired; the network is used
		// only when there is no cache.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 设置使用缓存
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps followed links inside this
				// WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书错误时中止加载
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				DIY_Introduction.this.setTitle("页面加载中，请稍候..." + progress + "%");
				// WebView progress runs from 0 to 100 and the window progress bar from 0 to 10000,
				// so 45 percent becomes 4500.
				DIY_Introduction.this.setProgress(progress * 100);
				DIY_Introduction.this.setProgress(progress * 100);
			}
		});
		webView.loadUrl(HttpUtil.API_URL + "diy/detail?id="
				+ goodsForDIY.goods_id);
	}
}
