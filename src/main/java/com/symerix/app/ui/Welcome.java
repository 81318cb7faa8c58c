/*
 * Shows the welcome layout for DELAY milliseconds (2000), then starts Index and finishes itself.
 */
package com.symerix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.symerix.R;

/**
 * 启动页: the launcher. Shows welcome_page for a moment, then opens Index and closes itself.
 */
public class Welcome extends BaseActivity {

	/** 欢迎页停留的时间（毫秒） */
	private static final int DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(Welcome.this, Index.class);
				startActivity(intent);
				// Finishing keeps Back in Index from returning to this page.
				finish();
			}
		}, DELAY);
	}
}
