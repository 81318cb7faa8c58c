/*
 * Stand-in for zxing Android's camera scanner (com.google.zxing.client.android.CaptureActivity):
 * there is no camera here. Its screen (layout capture) keeps the input button that opens
 * ManualInputPN; a code handed to it as decoded (extra "SCAN_RESULT", the scanner's own result
 * key) opens that card in MOMOCard, as the real scanner does after a scan.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.symerix.R;
import com.symerix.app.ui.MOMOCard;
import com.symerix.app.ui.ManualInputPN;

public class CaptureActivity extends Activity {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.input_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CaptureActivity.this, ManualInputPN.class));
			}
		});
		// The code comes from the starting intent, not from a camera decode as in zxing's
		// activity.
		String code = getIntent().getStringExtra(SCAN_RESULT);
		if (code != null) {
			Intent it = new Intent(this, MOMOCard.class);
			it.putExtra("pncode", code);
			startActivity(it);
			finish();
		}
	}
}
