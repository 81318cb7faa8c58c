/*
 * Fills the shared navigation bar with a back button and a title and hides its right button. It
 * then shows the app name and the installed versionName, and hands the update check to
 * UpdateManager.
 */
package com.symerix.app.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.UpdateManager;

/**
 * 关于页面: the app's name and its version (versionName of the installed package), and the update
 * check.
 */
public class about extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));

		TextView title = (TextView) findViewById(R.id.navigationbar_title);
		title.setText("关于");

		Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		navBarRightItem.setVisibility(View.INVISIBLE);

		TextView name = (TextView) findViewById(R.id.about_name);
		name.setText(R.string.app_name);

		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// The text is "版本 " plus versionName, e.g. versionName 2.1 gives 版本 2.1; if the
			// package can't be found, the layout's own text stays.
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 检查更新: also says when the app is the newest, or when the check failed
		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check goes through the single UpdateManager instance, with this screen as
				// its context.
				UpdateManager.getUpdateManager().checkAppUpdate(about.this, true);
			}
		});
	}
}
