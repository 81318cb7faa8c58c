/*
 * Every screen extending this class registers itself with AppManager in onCreate, so a subclass
 * must call super.onCreate.
 */
package com.symerix.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.symerix.app.tools.AppManager;

/**
 * 应用程序Activity的基类: registers each screen with AppManager, so the loaders can reach the
 * current screen. It sets no content.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}
}
