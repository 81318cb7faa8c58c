/*
 * Stand-in for the Google Cloud Messaging client library's registrar (a push service that cannot
 * be had here). register() makes a registration id on the phone and hands it to the app's
 * <package>.GCMIntentService through a REGISTRATION intent, as the real service would.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static ComponentName service(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	/**
	 * The stand-in is the push service of this phone, so the device always has it.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The app must declare its GCMIntentService.
	 */
	public static void checkManifest(Context context) {
		try {
			// Only the service is checked here; the GCM library checks the declared permission and
			// broadcast receivers.
			context.getPackageManager().getServiceInfo(service(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No " + service(context).getClassName() + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		// Answers at once with a made-up id, while the GCM library asks the GCM service and gets
		// the id later.
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setComponent(service(context));
		intent.putExtra("registration_id", "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}
}
