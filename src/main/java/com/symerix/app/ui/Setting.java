/*
 * Shows the update-check and notification-sound switches. Each starts from AppContext's isCheckUp
 * or isAppSound, and every toggle writes its new value at once under its own key in the
 * preferences file "symerix"; the screen keeps no other state.
 */
package com.symerix.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.UIHelper;

/**
 * 设置页面: the two settings AppContext reads (isCheckUp, isAppSound) as toggles, kept in
 * AppContext's preferences "symerix".
 */
public class Setting extends BaseActivity {

	private AppContext appContext;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		appContext = (AppContext) getApplication();
		// Must be the same file AppContext uses, "symerix", or the toggles would be stored where
		// AppContext doesn't read them.
		sp = getSharedPreferences("symerix", Context.MODE_PRIVATE);

		initNavBarView();

		initView();
	}

	private void initNavBarView() {
		Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));

		TextView title = (TextView) findViewById(R.id.navigationbar_title);
		title.setText("设置");

		Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		navBarRightItem.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		// 启动时检查更新
		CheckBox checkUp = (CheckBox) findViewById(R.id.setting_checkup);
		// The state is set before the listener is attached, so showing the current value doesn't
		// write it back.
		checkUp.setChecked(appContext.isCheckUp());
		checkUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit stores the value synchronously before returning, so whatever reads the
				// setting next already sees the change.
				sp.edit().putBoolean("perf_checkup", isChecked).commit();
			}
		});

		// 新数据提示音
		CheckBox voice = (CheckBox) findViewById(R.id.setting_voice);
		voice.setChecked(appContext.isAppSound());
		voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("perf_voice", isChecked).commit();
			}
		});
	}
}
