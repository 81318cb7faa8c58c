/*
 * Hosts the app's main screen as five tabs, each running its own activity from an Intent, and
 * keeps a bottom RadioGroup in step with the TabHost. onCreate builds the tabs, checks the first
 * button, makes sure the local database exists, starts the upload service and then registers for
 * push messages. onCheckedChanged switches tabs, while tabClick detects repeat taps and broadcasts
 * refresh actions. The static mTabHost and DIYBtn let jumpToDIY switch tabs from other activities.
 * Push setup tries GCM first; if anything throws, it saves the device or app id as the
 * registration id and starts PushService through PushTask.
 */
package com.symerix.app.ui;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;
import com.symerix.R;
import com.symerix.app.push.PushService;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppManager;
import com.symerix.app.tools.DataBaseUtil;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.uploader.UploadFileService;

import java.io.IOException;
import java.util.ArrayList;

public class Index extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private Intent mHomeIntent;
	private Intent mMyCardIntent;
	private Intent mDIYIntent;
	private Intent mOrderIntent;
	private Intent mMoreIntent;
	private RadioGroup mainTab;
	private ProgressDialog loadingPD;
	/**
	 * Static so that jumpToDIY can reach it; it is assigned in onCreate.
	 */
	public static RadioButton DIYBtn;
	/**
	 * Static and shared with jumpToDIY; it is set in setupIntent, so onCreate must have run before
	 * anything reads it.
	 */
	public static TabHost mTabHost;
	/**
	 * Id of the button that was checked after the previous tabClick, used to recognise a repeat
	 * tap on the tab already shown.
	 */
	private int lastCheckedRadioButtonId;
	/**
	 * Tags tie each radio button to its tab in onCheckedChanged; the same tabs are also reached by
	 * index 0 to 4 in the order they are added (home, my card, DIY, order, more).
	 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_MYCARD = "tab_tag_mycard";
	private static final String TAB_TAG_DIY = "tab_tag_diy";
	private static final String TAB_TAG_ORDER = "tab_tag_order";
	private static final String TAB_TAG_MORE = "tab_tag_more";
	private AppContext ac;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		AppManager.getAppManager().addActivity(this);

		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		// The listener is attached before any tab exists, so the tabs must be added before a
		// button is checked, because onCheckedChanged uses mTabHost.
		mainTab.setOnCheckedChangeListener(this);

		prepareIntent();
		setupIntent();

		RadioButton homeBtn = (RadioButton) findViewById(R.id.radio_button0);
		// Checking home fires onCheckedChanged, which selects the home tab by its tag.
		homeBtn.setChecked(true);

		DIYBtn = (RadioButton) findViewById(R.id.radio_button2);
		// Starts in step with the checked home button, so the first tap on home already counts as
		// a repeat tap.
		lastCheckedRadioButtonId = R.id.radio_button0;

		ac = (AppContext) getApplication();
		// The database copy must finish before anything reads the local database; a failed copy
		// throws an Error from here.
		copyDataBaseToPhone();
		
		//启动图片上传服务
		try {
			// A failure to start the upload service is only printed, so push registration still
			// runs.
			UploadFileService.actionStartSelf(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//注册GCM
		registerGCM();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A request code of 12 left in AppContext selects the order tab (index 3), and 13 selects
		// the my-card tab (index 1). Each code is reset to 0 first, so the switch happens only
		// once. Checking the button also fires onCheckedChanged, which selects the same tab by
		// tag.
		if(ac.getRequestCode() == 12) {
			ac.setRequestCode(0);
			RadioButton orderBtn = (RadioButton) findViewById(R.id.radio_button3);
			orderBtn.setChecked(true);
			mTabHost.setCurrentTab(3);
		}
		
		if(ac.getRequestCode() == 13) {
			ac.setRequestCode(0);
			RadioButton mydiyBtn = (RadioButton) findViewById(R.id.radio_button1);
			mydiyBtn.setChecked(true);
			mTabHost.setCurrentTab(1);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void prepareIntent() {
		mHomeIntent = new Intent(this, Home.class);// 主页面
		mDIYIntent = new Intent(this, DIY.class);// 制作
		mMyCardIntent = new Intent(this, MyDiy.class);// 我的我制作的卡
		mOrderIntent = new Intent(this, MyOrder.class);// 我的订单
		mMoreIntent = new Intent(this, More.class);// 更多
	}

	private void setupIntent() {
		// Assigns the static field that jumpToDIY reads.
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		// The order of the addTab calls fixes the tab indices used in onResume, jumpToDIY and
		// tabClick.
		localTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.main_home,
				R.drawable.index_home_button, this.mHomeIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_MYCARD, R.string.main_my_card,
				R.drawable.index_mycard_button, this.mMyCardIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_DIY, R.string.main_diy,
				R.drawable.index_addcard_button, this.mDIYIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_ORDER, R.string.main_my_order,
				R.drawable.index_orders_button, this.mOrderIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.more, R.drawable.index_more_button,
				this.mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// Label and icon come from resources; the tab content is the activity launched by the
		// given Intent.
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids not listed here leave the current tab unchanged.
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag(TAB_TAG_MYCARD);
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag(TAB_TAG_DIY);
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(TAB_TAG_ORDER);
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
			break;
		}
	}

	/*
	 * 将assets中的数据库移动到手机中去
	 */
	private void copyDataBaseToPhone() {
		// checkDataBase decides whether a copy is needed, so an existing database is left
		// untouched and the asset is copied only when none is present.
		DataBaseUtil db = new DataBaseUtil(this);
		boolean dbExist = db.checkDataBase();
		if (dbExist) {
			Logger.i("The database is exist.");
		} else {
			try {
				db.copyDataBase();
			} catch (IOException e) {
				// The IOException is rethrown as an Error, which ends onCreate.
				throw new Error("Error copying database");
			}
		}
	}
	
	/**
	 * 其他Active跳到DIYActive公有方法
	 */
	public static void jumpToDIY() {
		// Works only after Index.onCreate has set both static fields; index 2 is the DIY tab.
		DIYBtn.setChecked(true);
		mTabHost.setCurrentTab(2);
	}
	
	/**
	 * 标签点击
	 * @param v
	 */
	public void tabClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.radio_button0:
			Logger.i(lastCheckedRadioButtonId+ " " + v.getId());
			// A tap counts as a repeat when the shown tab equals this button's index and this
			// button was also the one checked after the previous tap; for home, a repeat tap only
			// logs.
			if (mTabHost.getCurrentTab() == 0 && lastCheckedRadioButtonId == v.getId()) {
				Logger.i("0");
			}
			// Records the now-checked button for the next tap's comparison; each case below does
			// the same.
			lastCheckedRadioButtonId = mainTab.getCheckedRadioButtonId();
			break;
		case R.id.radio_button1:
			Logger.i(lastCheckedRadioButtonId+ " " + v.getId());
			// Example: with tab 1 shown and lastCheckedRadioButtonId equal to radio_button1,
			// tapping it again broadcasts ACTION.REFRESH.MYGOOD. Arriving from another tab only
			// records the new id.
			if (mTabHost.getCurrentTab() == 1 
					&& lastCheckedRadioButtonId == v.getId()) {
				intent.setAction("ACTION.REFRESH.MYGOOD");
				sendBroadcast(intent);
			}
			lastCheckedRadioButtonId = mainTab.getCheckedRadioButtonId();
			break;
		case R.id.radio_button2:
			Logger.i(lastCheckedRadioButtonId+ " " + v.getId());
			if (mTabHost.getCurrentTab() == 2 
					&& lastCheckedRadioButtonId == v.getId()) {
				intent.setAction("ACTION.REFRESH.DIY");
				sendBroadcast(intent);
			}
			lastCheckedRadioButtonId = mainTab.getCheckedRadioButtonId();
			break;
		case R.id.radio_button3:
			Logger.i(lastCheckedRadioButtonId+ " " + v.getId());
			if (mTabHost.getCurrentTab() == 3
					&& lastCheckedRadioButtonId == v.getId()) {
				 intent.setAction("ACTION.REFRESH.MYORDER");
				 sendBroadcast(intent);
			}
			lastCheckedRadioButtonId = mainTab.getCheckedRadioButtonId();
			break;
		case R.id.radio_button4:
			// A repeat tap on the more tab only logs and broadcasts nothing.
			if (mTabHost.getCurrentTab() == 4 
					&& lastCheckedRadioButtonId == v.getId()) {
				Logger.i("4");
			}
			lastCheckedRadioButtonId = mainTab.getCheckedRadioButtonId();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Started from registerGCM's fallback only when the network is connected; doInBackground does
	 * its work off the main thread.
	 */
	class PushTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// 获取设备ID
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null or empty device id falls back to the app id from AppContext.
			String tmDevice = tm.getDeviceId();

			if (tmDevice == null || StringUtils.isEmpty(tmDevice)) {
				tmDevice = ac.getAppId();
			}

			// Stores the id under deviceID in the PushService preferences; commit writes
			// synchronously, which runs here on the background thread.
			SharedPreferences sp = getSharedPreferences("PushService", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			spe.putString("deviceID", tmDevice);
			spe.commit();

			try {
				// PushService is started only when isPushWorked finds no running instance; any
				// exception makes the task report false.
				if (!isPushWorked()) {
					PushService.actionStart(Index.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the main thread and only logs whether the push service started.
			Logger.i(result.booleanValue() ? "启动PUSH服务成功." : "启动PUSH服务失败.");

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
	}
	
	private void checkNotNull(Object reference, String name) {  
		  if (reference == null) {  
		    throw new NullPointerException(  
		        getString(R.string.error_config, name)  
		        );  
		  }  
	}
	
	/**
	 * GCM注册
	 */
	private void registerGCM() {
		try {  
		  // The GCM device and manifest checks throw when support is missing, which sends control
		  // to the fallback in the catch block.
		  checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");  
		  // Make sure the device has the proper dependencies.   
		  GCMRegistrar.checkDevice(this);  
		  // Make sure the manifest was properly set.   
		  GCMRegistrar.checkManifest(this);  
		  final String regId = GCMRegistrar.getRegistrationId(this);  
		  // An empty id means the device is not registered yet, so a registration request is sent
		  // and its resulting id is not read here; otherwise the existing id is saved to
		  // AppContext.
		  if (regId.equals("")) {  
		    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");  
		  } else {
			 ac.saveRegId(GCMRegistrar.getRegistrationId(this));
		  }
		} catch (Exception e) {
			//启动PUSH服务注册手机到服务器
			getDeviceId_2();
			// By this point the fallback has already saved the device or app id as the
			// registration id; PushTask runs only when a network connection is reported.
			if(ac.isNetworkConnected()) {
				PushTask push = new PushTask();
				push.execute();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到android设备唯一id
	 */
	private void getDeviceId_2() {
		// Same fallback as PushTask: a null or empty device id is replaced by the app id, and the
		// result is saved as the registration id.
		TelephonyManager TelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if(szImei == null || StringUtils.isEmpty(szImei)) {
			szImei = ac.getAppId();
		}
		ac.saveRegId(szImei);
	}
	
    public boolean isPushWorked() {
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked, so a PushService beyond that count reads
        // as not running.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            // Services are matched by the full class name string of PushService.
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.symerix.app.push.PushService")) {
                    return true;
            }
        }
        return false;
    }
}
