/*
 * Starts DisplayService the way a sticky restart delivers it, with a null intent, and passes as
 * long as onStartCommand returns without throwing.
 */
package com.symerix.app.audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayServiceTest {

	@Test
	public void aStickyRestartWithoutAnIntentIsNoCommand() {
		DisplayService service = Robolectric.buildService(DisplayService.class).create().get();
		// as the system restarts a sticky service that it had stopped
		service.onStartCommand(null, 0, 1);
	}
}
