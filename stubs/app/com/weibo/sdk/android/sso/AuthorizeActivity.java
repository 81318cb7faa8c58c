/*
 * Stand-in for the Sina Weibo SDK sign-in service: its authorization page. "授权" returns
 * RESULT_OK with access_token (a token made here), expires_in ("86400" seconds) and uid (an id
 * made once per install and kept in SharedPreferences); "取消" returns RESULT_CANCELED.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

public class AuthorizeActivity extends Activity {

	public static final String EXTRA_APP_KEY = "app_key";
	public static final String EXTRA_REDIRECT_URL = "redirect_url";

	private static final String PREFS = "weibo_standin";
	private static final String KEY_UID = "uid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView title = new TextView(this);
		title.setText("新浪微博授权\n" + getIntent().getStringExtra(EXTRA_APP_KEY));
		title.setGravity(Gravity.CENTER);
		layout.addView(title);

		Button authorize = new Button(this);
		authorize.setText("授权");
		authorize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
				data.putExtra("expires_in", "86400");
				data.putExtra("uid", getUid());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(authorize);

		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);

		setContentView(layout);
	}

	/**
	 * The Weibo user of this install: made the first time, the same afterwards.
	 */
	private String getUid() {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, "");
		if (uid.length() == 0) {
			uid = String.valueOf(1000000000L + new Random().nextInt(900000000));
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}
}
