/*
 * Host support for Robolectric (there is no phone here), not app code.
 * LocalActivityManager 的影子：Robolectric 的 ActivityThread 起不了 ActivityGroup 的子 Activity，
 * 这里用 Robolectric.buildActivity 起子 Activity (create、start、postCreate，需要时 resume)，
 * 子 Activity 的 parent 是父 Activity，并像真的那样随父 Activity 的 dispatchCreate/Resume/Pause/Stop/Destroy 走生命周期。
 * 不调 visible()：子 Activity 的 decor 只放进 TabHost 的 tabcontent，不另挂窗口。
 */
package com.symerix.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	// 与真的 LocalActivityManager 相同的状态次序
	private static final int INITIALIZING = 1;
	/**
	 * The numeric order matters, because moveToState and the dispatch methods compare states with
	 * >= and <=.
	 */
	private static final int CREATED = 2;
	private static final int STARTED = 3;
	private static final int RESUMED = 4;

	@RealObject
	private LocalActivityManager realObject;

	/** id -> 子 Activity，按加入次序 */
	private final Map<String, Child> children = new LinkedHashMap<String, Child>();
	/** 单一模式下当前显示的子 Activity */
	private Child resumed;
	/** 父 Activity 通报到的状态 */
	private int curState = INITIALIZING;

	/**
	 * One embedded activity, holding its Robolectric controller and the state this shadow last
	 * drove it to, which moveToState reads to choose the next lifecycle calls.
	 */
	private static class Child {
		String id;
		Intent intent;
		ActivityController<? extends Activity> controller;
		int state;
	}

	/**
	 * mSingleMode is the flag given to the real LocalActivityManager's constructor, read by
	 * reflection on every call.
	 */
	private boolean singleMode() {
		return ReflectionHelpers.getField(realObject, "mSingleMode");
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// Before dispatchCreate the group accepts no child, as in the framework's class with the
		// same message.
		if (curState == INITIALIZING) {
			throw new IllegalStateException("Activities can't be added until the containing group has been created.");
		}
		Child child = children.get(id);
		// 单一模式：先让正在显示的那个暂停
		if (singleMode() && resumed != null && resumed != child && curState == RESUMED) {
			moveToState(resumed, STARTED);
		}
		// A known id keeps its activity only when the Intents match by filterEquals, which
		// compares action, data, type, class, package and categories but not extras, and CLEAR_TOP
		// is unset. An Intent for another class under the same id destroys the old child and
		// launches a new one.
		if (child != null && child.intent.filterEquals(intent)
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			// 同一 id、同一 Intent：还是那个 Activity，只跟上父的状态
			child.intent = intent;
			moveToState(child, curState);
		} else {
			if (child != null) {
				destroy(child);
			}
			child = new Child();
			child.id = id;
			child.intent = intent;
			children.put(id, child);
			launch(child);
		}
		if (singleMode()) {
			resumed = child;
		}
		// The caller receives the child's window, whose decor is shown.
		return child.controller.get().getWindow();
	}

	private void launch(Child child) {
		Class<? extends Activity> cls;
		try {
			// The Intent must name an existing class: an unknown name becomes a RuntimeException,
			// and a class that is not an Activity fails in asSubclass with ClassCastException.
			cls = Class.forName(child.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		child.controller = Robolectric.buildActivity(cls, child.intent);
		// 像真的一样：子 Activity 以父 Activity 为 parent、以 id 为 embedded id，窗口挂在父窗口下
		Activity parent = ReflectionHelpers.getField(realObject, "mParent");
		Activity activity = child.controller.get();
		ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
		ReflectionHelpers.setField(Activity.class, activity, "mEmbeddedID", child.id);
		Shadows.shadowOf(activity).setParent(parent);
		activity.getWindow().setContainer(parent.getWindow());
		// The child always ends at least STARTED and is resumed only if the parent already is.
		child.controller.create().start().postCreate(null);
		child.state = STARTED;
		if (curState == RESUMED) {
			child.controller.resume();
			child.state = RESUMED;
		}
	}

	/**
	 * The checks run in ascending then descending order, so one call can move several steps. From
	 * CREATED to RESUMED it runs restart then resume. From RESUMED to CREATED it runs pause then
	 * stop.
	 */
	private void moveToState(Child child, int desired) {
		if (child.state == CREATED && desired >= STARTED) {
			child.controller.restart();
			child.state = STARTED;
		}
		if (child.state == STARTED && desired == RESUMED) {
			child.controller.resume();
			child.state = RESUMED;
		}
		if (child.state == RESUMED && desired <= STARTED) {
			child.controller.pause();
			child.state = STARTED;
		}
		if (child.state == STARTED && desired == CREATED) {
			child.controller.stop();
			child.state = CREATED;
		}
	}

	/**
	 * Dropping to CREATED first makes destroy follow pause and stop. Removing or replacing the map
	 * entry is left to the caller.
	 */
	private void destroy(Child child) {
		moveToState(child, CREATED);
		child.controller.destroy();
		if (resumed == child) {
			resumed = null;
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// resumed is set only in single mode, so in multiple mode the current activity and id are
		// always null.
		return resumed != null ? resumed.controller.get() : null;
	}

	@Implementation
	protected String getCurrentId() {
		return resumed != null ? resumed.id : null;
	}

	@Implementation
	protected Activity getActivity(String id) {
		Child child = children.get(id);
		return child != null ? child.controller.get() : null;
	}

	/**
	 * Only the state is recorded; the Bundle is not used to restore children.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
		curState = CREATED;
	}

	/**
	 * In single mode only the shown child follows the parent to RESUMED, while in multiple mode
	 * every child does.
	 */
	@Implementation
	protected void dispatchResume() {
		curState = RESUMED;
		if (singleMode()) {
			if (resumed != null) {
				moveToState(resumed, RESUMED);
			}
		} else {
			for (Child child : children.values()) {
				moveToState(child, RESUMED);
			}
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		curState = STARTED;
		if (singleMode()) {
			if (resumed != null) {
				moveToState(resumed, STARTED);
			}
		} else {
			for (Child child : children.values()) {
				moveToState(child, STARTED);
			}
		}
	}

	/**
	 * Stop reaches every child, shown or not, in both modes.
	 */
	@Implementation
	protected void dispatchStop() {
		curState = CREATED;
		for (Child child : children.values()) {
			moveToState(child, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Each child is destroyed while iterating over a copy of the values, then the map is
		// emptied, so getActivity gives null for every id.
		for (Child child : new ArrayList<Child>(children.values())) {
			destroy(child);
		}
		children.clear();
	}
}
