/*
 * Shows a picture and optional text taken from the intent, and records a voice clip while the user
 * holds the add-voice button. A logged-in press opens a popup volume meter bound to the shared
 * RecordHelper and sends message 1 to RecordHandler, which starts recording. Release sends message
 * 0 after 800 ms, which stops the recorder. If recordWork is still true and the sample has length,
 * the clip goes to MOMOCardPubVoice with request code 1, and the record it returns is passed back
 * to this activity's caller.
 */
package com.symerix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.record.RecordHelper;
import com.symerix.app.record.VUMeter;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.Record;

public class MOMOCardTellStory extends BaseActivity {

	private ImageView contentImg = null;
	private TextView contentTv = null;
	private Button back;
	private RelativeLayout addVoiceBtn;
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout(); // 下载图片

	private AppContext appContext;

	private String pic_url;
	private String pnCode;
	private String text;
	
	// recorder
	private PopupWindow mPopupWindow;
	// 声明控件成员变量
	private RecordHelper recordHelper;
	private VUMeter volumn;
	private boolean recordWork = true;
	/**
	 * Press timestamps in milliseconds; their difference decides whether a clip is too short.
	 */
	private long actionDownTime = 0;
	private long actionUpTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.momocard_tell_story);

		appContext = (AppContext) getApplication();

		// pic_url and pncode are passed unchanged to MOMOCardPubVoice; text is only displayed.
		pic_url = getIntent().getStringExtra("pic_url");
		pnCode = getIntent().getStringExtra("pncode");
		text = getIntent().getStringExtra("text");

		initView();
		// Must run in onCreate, since both the press handler and the popup use recordHelper.
		initRecorder();
	}

	/**
	 * Only request code 1 is handled: the returned record is relayed and this screen closes, so a
	 * finished publish closes both screens. A cancelled publish leaves this screen open for
	 * another try.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			Record tempRecord = (Record) data.getSerializableExtra("record");
			Intent it = new Intent();
			it.putExtra("record", tempRecord);
			this.setResult(RESULT_OK, it);
			this.finish();
		}
	}

	private void initView() {
		contentImg = (ImageView) this.findViewById(R.id.contentImg);
		contentTv = (TextView) this.findViewById(R.id.text);
		back = (Button) this.findViewById(R.id.back);
		addVoiceBtn = (RelativeLayout) this.findViewById(R.id.add_voice_button);

		imageLoader.download(pic_url, contentImg, ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO), false);

		// When text is null or empty, contentTv keeps the visibility set in the layout.
		if (!StringUtils.isEmpty(text)) {
			contentTv.setVisibility(View.VISIBLE);
			contentTv.setText(text);
		}

		back.setOnClickListener(UIHelper.finish(this));

		addVoiceBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every action keeps this view receiving the gesture, so UP and
				// CANCEL arrive after DOWN.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (appContext.isLogin()) { // 检测用户是否登录
						addVoiceBtn.setBackgroundResource(R.drawable.record_add_button_pressed);
						actionDownTime = System.currentTimeMillis();
						// Cleared by a press that is too short, or by a recorder error while held.
						recordWork = true;
						initPopupWindow();
						Message msg = new Message();
						msg.what = 1;
						RecordHandler.sendMessage(msg);
					} else {
						UIHelper.showLogin(MOMOCardTellStory.this, false);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (appContext.isLogin()) { // 检测用户是否登录
						// mPopupWindow is created only by a logged-in DOWN, so this branch relies
						// on that earlier press.
						mPopupWindow.dismiss();
						addVoiceBtn.setBackgroundResource(R.drawable.record_add_button_default);
						actionUpTime = System.currentTimeMillis();
						// Example: held 600 ms gives 600 < 1000, so recordWork is cleared; the
						// recorder is still stopped, but no publish screen opens.
						if (actionUpTime - actionDownTime < 1000) {
							recordWork = false;
							UIHelper.ToastMessage(MOMOCardTellStory.this, R.layout.toastmessage_text, 700);
						}
						// msg.obj reads recordWork when the delayed runnable fires, so a recorder
						// error during the 800 ms also cancels publishing.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = recordWork;
								RecordHandler.sendMessage(msg);
							}
						}, 800);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Each press inflates a new popup and meter, both tied to the same recordHelper and centred
	 * over the R.id.main2 view.
	 */
	private void initPopupWindow() {
		LayoutInflater recordInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View recordPop = recordInflater.inflate(R.layout.voice_popupwindow, null);
		mPopupWindow = new PopupWindow(recordPop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		volumn = (VUMeter) recordPop.findViewById(R.id.volumn);
		volumn.setRecorder(recordHelper);
		mPopupWindow.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}

	private void initRecorder() {
		recordHelper = new RecordHelper();
		recordHelper.setOnStateChangedListener(new RecordHelper.OnStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
				volumn.invalidate();
			}

			@Override
			public void onError(int error) {
				UIHelper.ToastMessage(MOMOCardTellStory.this, "你的设备录音功能出现异常，请向我们反馈信息，谢谢");
				recordWork = false;
			}
		});
	}

	/**
	 * Created during activity construction, so messages run on the main thread in the order sent:
	 * 1 starts recording and 0 stops it.
	 */
	Handler RecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				recordHelper.startRecording(MediaRecorder.OutputFormat.DEFAULT, MOMOCardTellStory.this);
			} else if (msg.what == 0) {
				recordHelper.stop();
				// Both checks must pass: a long press that captured no sample length is still
				// dropped.
				if ((Boolean) msg.obj == true && recordHelper.mSampleLength > 0) {
					Intent it = new Intent(MOMOCardTellStory.this, MOMOCardPubVoice.class);
					it.putExtra("pncode", pnCode);
					it.putExtra("pic_url", pic_url);
					it.putExtra("voice_path", recordHelper.mSampleFile.getAbsolutePath());
					it.putExtra("voice_duration", recordHelper.mSampleLength);
					startActivityForResult(it, 1);
				}
			}
		};
	};
}
