/*
 * Receives push messages through the GCM library and turns each one into a status-bar
 * notification. On registration the new id is saved through the application's AppContext, and the
 * other library callbacks only log. onMessage reads the "msg" extra, parses it with
 * Push.generatePush and hands the result to showNotification. showNotification picks the screen
 * the notification opens from the push type and from whether a task of the app is running
 * (checkAppIsRun). When the app is not running, the notification opens Welcome, and the target is
 * left in static AppContext fields rather than in the intent.
 */
package com.symerix;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.Logger;
import com.symerix.app.ui.Home;
import com.symerix.app.ui.MOMOCard;
import com.symerix.app.ui.MessageLib;
import com.symerix.app.ui.Welcome;
import com.symerix.server.bean.Push;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Both are rebuilt on every showNotification call and carry nothing from one push to the next.
	 */
	private NotificationManager mNotifMan;
	private Notification n;

	/**
	 * Every notification is posted under this one id, so a new push replaces the one still shown
	 * instead of adding a second.
	 */
	private static final int NOTIF_CONNECTED = 0;
	public static String NOTIF_TITLE = "爱的流声机";

	private AppContext appContext;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The application object is cast to AppContext, so the app must run with AppContext as its
		// application class or this throws ClassCastException.
		appContext = (AppContext) getApplication();
		appContext.saveRegId(registrationId);
		Logger.i("Device registered: regId = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Logger.i("Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
		} else {
			Logger.i("Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Logger.i("Received message");
		// The whole push arrives as one string in the "msg" extra, and Push.generatePush turns it
		// into the type, text and card code read below.
		String msg = intent.getExtras().getString("msg");
		Logger.i(msg);
		Push push = Push.generatePush(msg);
		showNotification(push);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Logger.i("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.i("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Logger.i("Received recoverable error: " + errorId);
		// Whether the library retries is left to the base class's answer.
		return super.onRecoverableError(context, errorId);
	}

	private void showNotification(Push push) {
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		n = new Notification();
		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// DEFAULT_ALL asks for the system's default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;

		Logger.i(push.getType() + "");
		// Type 0 leads to the message list, type 1 to Home and type 2 to a single card; any other
		// type builds the notification but never posts it.
		if (push.getType() == 0) {
			if (checkAppIsRun()) {
				Intent n_intent1 = new Intent(this, MessageLib.class);
				// Every branch uses request code 1. With flags 0, an existing PendingIntent for an
				// equal intent is returned as it is.
				PendingIntent contentIntent1 = PendingIntent.getActivity(this,
						1, n_intent1, 0);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent1);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			} else {
				Intent tabHome = new Intent(this, Welcome.class);
				// Home opens MessageLib once, as it opens a pushed card from pnCode4Push.
				AppContext.GO_TO_MESSAGELIB = true;
				PendingIntent contentIntent2 = PendingIntent.getActivity(this,
						1, tabHome, 0);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent2);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			}
		} else if (push.getType() == 1) {
			if (checkAppIsRun()) {
				Intent n_intent1 = new Intent(this, Home.class);
				PendingIntent contentIntent1 = PendingIntent.getActivity(this,
						1, n_intent1, 0);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent1);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			} else {
				Intent tabHome = new Intent(this, Welcome.class);
				PendingIntent contentIntent2 = PendingIntent.getActivity(this,
						1, tabHome, 0);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent2);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			}
		} else if (push.getType() == 2) {
			if (checkAppIsRun()) {
				Intent n_intent1 = new Intent(this, MOMOCard.class);
				n_intent1.putExtra("pncode", push.getPnCode());
				// The card code of this push replaces the one of a notification still shown.
				PendingIntent contentIntent1 = PendingIntent.getActivity(this,
						1, n_intent1, PendingIntent.FLAG_UPDATE_CURRENT);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent1);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			} else {
				Intent tabHome = new Intent(this, Welcome.class);
				// Here the card code goes into the static AppContext.pnCode4Push and not into an
				// extra, because this intent opens Welcome.
				AppContext.pnCode4Push = push.getPnCode();
				PendingIntent contentIntent2 = PendingIntent.getActivity(this,
						1, tabHome, 0);
				n.setLatestEventInfo(this, NOTIF_TITLE, push.getMessage(),
						contentIntent2);
				mNotifMan.notify(NOTIF_CONNECTED, n);
			}
		}
	}

	/**
	 * 判断app是否正在运行
	 */
	private boolean checkAppIsRun() {
		// Returns true only when one of the first 100 running tasks has both its top and base
		// activity in package com.symerix.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Up to 100 tasks are checked, most recent first.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
			if (info.topActivity.getPackageName().equals("com.symerix")
					&& info.baseActivity.getPackageName().equals("com.symerix")) {
				return true;
			}
		}
		return false;
	}
}
