/*
 * Reads the last known location from GPS, falling back to the network provider. It also checks
 * whether GPS is enabled and opens the system location settings screen.
 */
package com.symerix.app.tools;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtil {
	public static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager locMan = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// gps获取
			location = locMan
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only when GPS has no cached fix, and the result can
			// still be null.
			if (null == location) {
				// network获取
				location = locMan
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// Any exception, such as one thrown for a missing location permission, is printed, and
			// the method returns whatever location it had, possibly null.
			e.printStackTrace();

		}
		return location;
	}

	/**
	 * 判断gps是否有打开
	 */
	public static boolean checkGpsIsOn(Context context) {
		return ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开GPS设置页面
	 */
	public static void enableLocationSettings(Context context) {
		Intent settingsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(settingsIntent);
	}
}
