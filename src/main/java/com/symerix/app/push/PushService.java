/*
 * Runs as a started service. actionStart sends it an intent. Each onStartCommand reads the stored
 * device id and posts it to the server on a new thread, logging the reply's message. Binding is
 * not offered.
 */
package com.symerix.app.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.server.bean.Result;

/**
 * 应用自己的推送服务, the fallback when GCM cannot be used: once started it registers the phone with
 * the server by the "deviceID" that Index's PushTask stored in the preferences "PushService".
 * It stays running, so Index.isPushWorked finds it and does not start it again.
 */
public class PushService extends Service {

	private static final String ACTION_START = "symerix.push.service.START";

	/**
	 * 启动推送服务
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read on every start, so each start, including a restart by the system, registers the id
		// stored at that moment.
		final String deviceId = getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceID", "");
		final AppContext appContext = (AppContext) getApplication();
		// 注册手机到服务器, on a worker thread
		new Thread() {
			public void run() {
				try {
					Result res = APIClient.registerPush(appContext, deviceId);
					Logger.i(res.getMessage());
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// START_STICKY asks the system to recreate the service after it is killed. The intent may
		// then be null, but this method never reads it.
		return START_STICKY;
	}
}
