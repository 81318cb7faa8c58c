/*
 * Shows a share composer for one target. onCreate reads the target key, type, id and picture URL
 * from the launching Intent, then shows a thumbnail and a title for the target. The share button
 * checks the text, shows a looping loading overlay and calls AppContext.share2ThirdApp on a
 * background thread. The thread hands its outcome back to the UI thread through a Handler. On
 * success the page returns the Result to its caller and finishes; on any failure it hides the
 * overlay and shows a toast.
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
import com.symerix.app.tools.AsyLoadWebImg;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.Result;

public class SharePage extends BaseActivity {

	private Button cancelBtn, shareBtn, loadingBack;
	private TextView titleTv;
	private EditText mContent;
	private ImageView cardPic;
	/**
	 * type, oauthType, id and picUrl come from the launching Intent extras and pass unchanged to
	 * share2ThirdApp; content is read again from the text box on each share tap.
	 */
	private String type, content, oauthType, id, picUrl;
	private InputMethodManager imm;
	private RelativeLayout loadingLayout;
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2page);
		imm = (InputMethodManager) getSystemService(SharePage.INPUT_METHOD_SERVICE);
		type = getIntent().getStringExtra("type");
		oauthType = getIntent().getStringExtra("share_type");
		id = getIntent().getStringExtra("pncode");
		picUrl = getIntent().getStringExtra("pic_url");
		initView();
	}

	private void initView() {
		cancelBtn = (Button) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.titleTv);
		shareBtn = (Button) findViewById(R.id.share_button);
		mContent = (EditText) findViewById(R.id.tweet_pub_content);
		cardPic = (ImageView) findViewById(R.id.cardPic);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingBack = (Button) findViewById(R.id.loading_back);

		cancelBtn.setOnClickListener(UIHelper.finish(this));
		titleTv.setText(covertText(oauthType));
		AsyLoadWebImg.loadThumb4Share(picUrl, cardPic);
		shareBtn.setOnClickListener(ShareClickListener);
		// Puts the cursor after any text the layout prefills, so typing appends to it.
		mContent.setSelection(mContent.getText().toString().length());
		loadingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the overlay: a share already running keeps going, and its Handler
				// still finishes the page or shows a toast when the result arrives.
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	private View.OnClickListener ShareClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			content = mContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				UIHelper.ToastMessage(v.getContext(), "请输入分享内容");
			} else if (content.length() > 140) {
				UIHelper.ToastMessage(v.getContext(), "文字不可以超过140字");
			} else {
				final AppContext ac = (AppContext) getApplication();
				ImageView animLoading = (ImageView) findViewById(R.id.loading_anim);
				animLoading.setBackgroundResource(R.anim.loading_page_loading);
				AnimationDrawable anim = (AnimationDrawable)animLoading.getBackground();
				anim.setOneShot(false);
				anim.start();
				loadingLayout.setVisibility(View.VISIBLE);
				// Created here on the UI thread, so handleMessage runs on the main thread and may
				// touch views. A what of 1 means obj is a Result; any other value means obj is an
				// AppException.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							Result res = (Result) msg.obj;
							if (res.getError_code() == Result.RESULT_OK) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("result", res);
								intent.putExtras(bundle);
								// The Result travels back under the "result" key with RESULT_OK
								// before finish, so a caller that started this page for a result
								// can read it.
								SharePage.this.setResult(RESULT_OK, intent);
								SharePage.this.finish();
							} else {
								UIHelper.ToastMessage(SharePage.this,R.layout.toastmessage_text,res.getMessage(),Toast.LENGTH_SHORT);
								loadingLayout.setVisibility(View.GONE);
							}
						} else {
							loadingLayout.setVisibility(View.GONE);
							((AppException) msg.obj).makeToast(SharePage.this);
						}
					}
				};
				// The share call blocks on the network, so it runs off the UI thread and reports
				// back only through the Handler.
				new Thread() {
					public void run() {
						Message msg = new Message();
						try {
							Result res = ac.share2ThirdApp(type, id,oauthType, content, picUrl);
							msg.what = 1;
							msg.obj = res;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	};
	
	
	/**
	 * Maps the share target key to the page title; a key that matches none of the four gets the
	 * same title as "sina".
	 */
	private String covertText(String oauthType){
		if(oauthType.equals("sina")){
			return "新浪微博";
		}else if(oauthType.equals("tencent")){
			return "腾讯微博";
		}else if(oauthType.equals("renren")){
			return "人人";
		}else if(oauthType.equals("qzone")){
			return "QQ空间";
		}else{
			return "新浪微博";
		}
	}
}
