/*
 * Lets the user hear a just-recorded voice beside the card picture and publish it, then hands the
 * published Record back to the caller. onCreate reads the extras into fields before initView uses
 * them. The play button and stopPlayVoice drive DisplayService only through intents, and both read
 * the static DisplayService.flag as the shared playing state. Publishing stops playback and shows
 * a progress dialog. pubVoice then uploads on a worker thread, and its handler closes the dialog
 * and either finishes with the result or shows the server's message.
 */
package com.symerix.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.audio.DisplayService;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.Record;
import com.symerix.server.bean.Result;

/**
 * 发布故事: the voice just recorded in MOMOCardTellStory (extras pncode, pic_url, voice_path,
 * voice_duration) beside the card picture; it can be listened to, and publishing it makes it a
 * comment of the card. The published Record goes back under "record" with RESULT_OK.
 */
public class MOMOCardPubVoice extends BaseActivity {

	private AppContext appContext;
	private String pnCode;
	private String pic_url;
	private String voicePath;
	private int voiceDuration;

	private ProgressDialog loadingPD;
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.momocard_pub_story_voice);
		appContext = (AppContext) getApplication();

		pnCode = getIntent().getStringExtra("pncode");
		pic_url = getIntent().getStringExtra("pic_url");
		voicePath = getIntent().getStringExtra("voice_path");
		// A missing duration reads as 0, so the play button then shows 0".
		voiceDuration = getIntent().getIntExtra("voice_duration", 0);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends a stop to the service so the voice doesn't keep playing after the screen is gone.
		stopPlayVoice();
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.navigationbar_left);
		back.setBackgroundResource(R.drawable.backward_button);
		back.setOnClickListener(UIHelper.finish(this));
		((TextView) findViewById(R.id.navigationbar_title)).setText("发布故事");
		findViewById(R.id.navigationbar_right).setVisibility(View.INVISIBLE);

		imageLoader.download(pic_url, (ImageView) findViewById(R.id.contentImg), ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO),
				false);

		Button playBtn = (Button) findViewById(R.id.playBtn);
		// The text is the length followed by a double quote, e.g. a duration of 12 shows 12".
		playBtn.setText(voiceDuration + "\"");
		playBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 播放中再点一下就停止
				Intent intent = new Intent(MOMOCardPubVoice.this, DisplayService.class);
				// DisplayService.flag is static, so a voice playing from any screen is stopped by
				// this tap rather than this one being started.
				if (DisplayService.flag == DisplayService.MUSIC_PLAY) {
					intent.putExtra("MSG", DisplayService.MUSIC_STOP);
				} else {
					intent.putExtra("path", voicePath);
					intent.putExtra("MSG", DisplayService.MUSIC_PLAY);
				}
				startService(intent);
			}
		});

		findViewById(R.id.releaseBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopPlayVoice();
				loadingPD = BaseHelper.showProgress(MOMOCardPubVoice.this, null, getString(R.string.publishing), false,
						false);
				pubVoice();
			}
		});
	}

	/**
	 * 发布语音 off the main thread; the Record comes back to the handler.
	 */
	private void pubVoice() {
		// The handler is created on the main thread, because pubVoice runs from a click, so
		// handleMessage runs there and may dismiss the dialog, toast and finish.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				BaseHelper.dismissProgress(loadingPD);
				// On success what stays 0; -1 marks a thrown AppException carried in obj.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MOMOCardPubVoice.this);
					return;
				}
				Record record = (Record) msg.obj;
				// A refusal from the server still arrives as a Record, with another error_code and
				// the reason in its message, and the screen stays open so publishing can be tried
				// again.
				if (record.getError_code() == Result.RESULT_OK) {
					Intent it = new Intent();
					it.putExtra("record", record);
					setResult(RESULT_OK, it);
					finish();
				} else {
					UIHelper.ToastMessage(MOMOCardPubVoice.this, R.layout.toastmessage_text, record.getMessage(),
							Toast.LENGTH_SHORT);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The duration is sent as text, e.g. 12 becomes "12".
					msg.obj = APIClient.pubVoice(appContext, pnCode, String.valueOf(voiceDuration), voicePath);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void stopPlayVoice() {
		// A stop is sent only when appContext.isAudioWorked() is true and the service reports
		// playing, so no needless intent reaches the service.
		if (appContext.isAudioWorked() && DisplayService.flag == DisplayService.MUSIC_PLAY) {
			Intent intent = new Intent(this, DisplayService.class);
			intent.putExtra("MSG", DisplayService.MUSIC_STOP);
			startService(intent);
		}
	}
}
