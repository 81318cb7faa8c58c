/*
 * Checks the two other ways to reach a card. ManualInputPN takes a typed 12-digit code and opens
 * MOMOCard. The zxing CaptureActivity opens either the manual input or, when launched with a scan
 * result, the decoded card.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.symerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ways to a card besides the home screen: the typed code and the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualInputPNTest {

	@Test
	public void refusesAShortCodeAndOpensAGoodOne() {
		ManualInputPN input = Robolectric.buildActivity(ManualInputPN.class).setup().get();
		EditText pn = (EditText) input.findViewById(R.id.pn_edt);

		// "8651 6457" has only 8 digits, so the minput_tips2 toast shows and no screen starts.
		pn.setText("8651 6457");
		input.findViewById(R.id.search_button).performClick();
		assertEquals(input.getString(R.string.minput_tips2),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(shadowOf(input).getNextStartedActivity());

		// Spaces are dropped before the code is passed on, so the 12 digits reach MOMOCard as
		// pncode "865164577058".
		pn.setText("8651 6457 7058");
		input.findViewById(R.id.search_button).performClick();
		Intent opened = shadowOf(input).getNextStartedActivity();
		assertEquals(MOMOCard.class.getName(), opened.getComponent().getClassName());
		assertEquals("865164577058", opened.getStringExtra("pncode"));
	}

	@Test
	public void theScannerOpensTheInputOrTheDecodedCard() {
		// Started with no scan result, the scanner stays open, and its input button leads to
		// manual entry.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scanner.findViewById(R.id.input_button).performClick();
		assertEquals(ManualInputPN.class.getName(),
				shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

		// A SCAN_RESULT extra at launch makes the scanner open the card right away and finish
		// itself.
		CaptureActivity scanned = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("SCAN_RESULT", "865164577058")).setup().get();
		Intent opened = shadowOf(scanned).getNextStartedActivity();
		assertEquals(MOMOCard.class.getName(), opened.getComponent().getClassName());
		assertEquals("865164577058", opened.getStringExtra("pncode"));
		assertTrue(scanned.isFinishing());
	}
}
