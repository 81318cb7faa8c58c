/*
 * Lets tests wait on work done off the main thread: each round drains the main looper first, so
 * posted callbacks have run before the condition is checked.
 */
package com.symerix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Waits for a screen that calls the server on a plain Thread and posts back through a Handler:
 * runs the main looper until the condition holds, failing after a few seconds.
 */
public final class Wait {

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void until(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			// Checked after the condition, so one last round runs even past the deadline.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private Wait() {
	}
}
