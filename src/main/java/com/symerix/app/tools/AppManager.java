/*
 * Holds the opened screens in one static stack, created on the first add, and gives back the
 * newest one that is still alive.
 */
package com.symerix.app.tools;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens of the app in the order they were opened.
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * The last screen added that is not finished yet.
	 */
	public Activity currentActivity() {
		if (activityStack == null) {
			return null;
		}
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			// Finished or destroyed screens are dropped as they are met, so the search also trims
			// the top of the stack. Removing at index i is sound because only lower indexes are
			// read after it.
			if (activity.isFinishing() || activity.isDestroyed()) {
				activityStack.remove(i);
			} else {
				return activity;
			}
		}
		return null;
	}
}
