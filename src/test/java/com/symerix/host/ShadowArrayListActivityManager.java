/*
 * Host support for Robolectric (there is no phone here), not app code.
 * ActivityManager 的影子：getRunningServices 像手机上那样返回 ArrayList
 * (Robolectric 自带的影子返回 CopyOnWriteArrayList，而 Index.isPushWorked 把结果强转成 ArrayList)。
 * 其余都是 Robolectric 自带的 ShadowActivityManager。
 */
package com.symerix.host;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@Implements(ActivityManager.class)
public class ShadowArrayListActivityManager extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		// The copy keeps the parent shadow's entries and their order while giving a list that can
		// be cast to ArrayList; changing the copy leaves the shadow's own list as it was.
		return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
	}

	@Resetter
	public static void reset() {
		// Delegating to the parent's resetter keeps Robolectric's per-test state of
		// ShadowActivityManager cleared while this shadow replaces it.
		ShadowActivityManager.reset();
	}
}
