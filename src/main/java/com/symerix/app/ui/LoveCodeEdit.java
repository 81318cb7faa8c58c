/*
 * Lets the user edit an item identified by a hash from the launching intent. The item's photo,
 * text and voice clip can each be replaced, the voice by press-and-hold recording, and the changed
 * parts are then uploaded. The original content arrives as intent extras and is kept apart from
 * the new* fields, which hold only what was changed here. Touch events post messages to
 * RecordHandler, which starts and stops RecordHelper. On confirmation three background threads
 * upload voice, photo and text separately, and each reports one Message to AllHandler on the main
 * thread, which finishes the screen once all three done-flags are set. Two broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, update download progress and the voice
 * playback icon.
 */
package com.symerix.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.audio.AsyDownAudio;
import com.symerix.app.audio.DisplayService;
import com.symerix.app.record.RecordHelper;
import com.symerix.app.record.VUMeter;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.AppManager;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.LocationUtil;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.MediaStoreImageLoader;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class LoveCodeEdit extends BaseActivity {
	
	/**
	 * Loads the remote photo from photo_content into contentImg when the item already has one.
	 */
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();
	private MediaStoreImageLoader imgLoader;
	private AppContext appContext;
	
	private Button back;
	
	private RelativeLayout addVoiceBtn;
	private PopupWindow mPopupWindow;
	private VUMeter volumn;
	
	private LovecodePhotoReceiver downloadReceiver;
	private ProgressBar downloadPB;
	
	private VoiceReceiver voiceReceiver;
	private ImageView contentImg;
	
	private AlertDialog textDialog;
	
	/**
	 * Content the item had on entry, read from intent extras; hash is passed as the item id to
	 * every upload call.
	 */
	private String hash;
	private String photo_content;
	private String text_content;
	private String record_content;
	private int record_duration;
	
	/**
	 * Edits made on this screen; a null or empty value means that part is unchanged, and its
	 * upload is skipped.
	 */
	private String newRecordPath;
	private String newPhotoPath;
	private String newTextContent;
	private int newRecordDuration;
	
	private TextView contentTv;
	private RecordHelper recordHelper;
	
	private LinearLayout editVoiceLayout;
	private Button displayBtn;
	private ImageView displayAnim;
	
	private Button cancelBtn;
	
	private ProgressDialog loadingPD;
	
	private int displayWidth;
	
	/**
	 * Each turns true after a server success for its part, or at once when there is nothing to
	 * upload; AllHandler finishes only when all three are true.
	 */
	private boolean recordDidPub = false;
	private boolean textDidPub = false;
	private boolean photoDidPub = false;
	
	/**
	 * Whether the recording being stopped should be kept; ACTION_UP sets it from the press length.
	 */
	private boolean recordWork = true;
	/**
	 * Wall-clock milliseconds of the last press and release, used to measure how long the record
	 * button was held.
	 */
	private long actionDownTime = 0;
	private long actionUpTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lovecode_edit);
		appContext = (AppContext) getApplication();	
		imgLoader = new MediaStoreImageLoader();
				
		// Missing string extras come back as null and a missing duration as 0, so a new item
		// starts with every part empty.
		try {
			hash = getIntent().getStringExtra("LOVECODEHASH");
			photo_content = getIntent().getStringExtra("LOVECODEPHOTOCONTENT");
			text_content = getIntent().getStringExtra("LOVECODETXTCONTENT");
			record_content = getIntent().getStringExtra("LOVERECORDCONTENT");
			record_duration = getIntent().getIntExtra("LOVERECORDDURATION", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both receivers are unregistered in onDestroy; unregistering one that was never
		// registered throws IllegalArgumentException, so the two places must stay paired.
		voiceReceiver = new VoiceReceiver();
		IntentFilter voiceFilter = new IntentFilter();
		voiceFilter.addAction("action.voice_complete");
		registerReceiver(voiceReceiver, voiceFilter);
		
		downloadReceiver = new LovecodePhotoReceiver();
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("ACTION.DOWNLOAD_PORGRESS");
		registerReceiver(downloadReceiver,downloadFilter);
		
		initView();
		
		initRecorder();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any clip DisplayService is still playing before the screen goes away.
		stopPlayVoice();
		unregisterReceiver(voiceReceiver);
		unregisterReceiver(downloadReceiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled camera or gallery pick leaves
		// newPhotoPath as it was.
		if (resultCode == RESULT_OK) {
			
			// The camera branch reads the capture path from the shared
			// ValueClass.PathForTakeCamera and previews a downscaled bitmap. It then writes a
			// copy, recompressed at quality 60, into the cache image directory.
			if ((requestCode == ImageUtils.REQUEST_CODE_GETIMAGE_BYCAMERA) && (!StringUtils.isEmpty(ValueClass.PathForTakeCamera))) {
	    		newPhotoPath = ValueClass.PathForTakeCamera;
	    		File file = new File(newPhotoPath);
	    		contentImg.setImageBitmap(ImageUtils.getSmallBitmap(newPhotoPath));
				File dir = new File(ValueClass.CACHE_IMAGE_FILE_PATH);
				if (!dir.exists()) dir.mkdirs();
				// The cache copy keeps the source file name; for /x/IMG_1.jpg it becomes
				// CACHE_IMAGE_FILE_PATH + "/IMG_1.jpg", so a later pick with the same name
				// overwrites it.
				String imagePathAfterCompass = ValueClass.CACHE_IMAGE_FILE_PATH+"/"+file.getName();
				try{
					ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(newPhotoPath), 60);
					// From here on newPhotoPath points at the cache copy, and pubPhoto uploads that
					// copy; if it could not be written, the photo itself is uploaded.
					newPhotoPath = imagePathAfterCompass;
				}catch(IOException e){
					e.printStackTrace();
				}
	    	}
			
			// The gallery branch resolves the returned Uri with the non-standard-Uri helper first
			// and falls back to the media store lookup when that gives an empty path.
			if ((requestCode == ImageUtils.REQUEST_CODE_GETIMAGE_BYSDCARD) && (data != null)) {
				Uri thisUri = data.getData();
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				if (StringUtils.isEmpty(thePath)) {
					newPhotoPath = ImageUtils.getAbsoluteImagePath(this ,thisUri);
				} else {
					newPhotoPath = thePath;
				}
					
				File file = new File(newPhotoPath);
				contentImg.setImageBitmap(ImageUtils.getSmallBitmap(newPhotoPath));
				File dir = new File(ValueClass.CACHE_IMAGE_FILE_PATH);
				if (!dir.exists()) dir.mkdirs();
				String imagePathAfterCompass = ValueClass.CACHE_IMAGE_FILE_PATH+"/"+file.getName();
				try{
					ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(newPhotoPath), 60);
					// As in the camera branch, the upload then uses the recompressed cache copy
					// when it could be written.
					newPhotoPath = imagePathAfterCompass;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initView() {
		
		downloadPB = (ProgressBar) findViewById(R.id.lovecodeDownloadProgress);
		
		contentImg = (ImageView) findViewById(R.id.lovecodePhoto);
		contentTv = (TextView) findViewById(R.id.text);
		
		back = (Button) findViewById(R.id.back);
		
		addVoiceBtn = (RelativeLayout) findViewById(R.id.add_voice_button);
		
		// Usable photo width in pixels is the screen width minus DIP4PHOTO dp converted to px on
		// each side; for a 720 px screen and pix 20 this gives 680.
		float pix = ImageUtils.dip2px(AppManager.getAppManager().currentActivity(), ValueClass.DIP4PHOTO);
		displayWidth = (int) (ImageUtils.getDisplayWidth(AppManager.getAppManager().currentActivity()) - (pix * 2f));
		
		if (!StringUtils.isEmpty(photo_content)) {
			Logger.i(photo_content);
			imageLoader.download(photo_content, contentImg, ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO),true);
		}else{
			// With no remote photo, the placeholder is stretched to displayWidth with its aspect
			// ratio kept: a 200x150 drawable at width 680 gives scale 3.4 and height 510.
			Drawable defaultImg = getResources().getDrawable(R.drawable.lovecode_edit_photo_default);
			int width = displayWidth;
			int height = defaultImg.getMinimumHeight();
			float scale = width/(float)defaultImg.getMinimumWidth();
			width = displayWidth;
			height = (int) (height * scale);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentImg.getLayoutParams();
			params.width = width;
			params.height = height;
			params.topMargin = 0;
			params.bottomMargin = 0;
			contentImg.setLayoutParams(params);

			contentImg.setImageDrawable(defaultImg);
		}
		
		// Tapping the photo first opens location settings if GPS is off, then opens the photo
		// source chooser, whose result arrives in onActivityResult.
		contentImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!LocationUtil.checkGpsIsOn(LoveCodeEdit.this))
					LocationUtil.enableLocationSettings(LoveCodeEdit.this);//调用设置界面
				ImageUtils.PhotoChooseOption(LoveCodeEdit.this);			
			}
		});
		
		// Text is editable only when the item had none. With existing text the dialog is never
		// built and tapping the text does nothing.
		if (!StringUtils.isEmpty(text_content)) {
			contentTv.setText(text_content);
		} else {
			initTextEditDialog();
			contentTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					textDialog.show();
				}
			});
		}
		back.setOnClickListener(UIHelper.finish(this));
		
		// Press-and-hold recording. Pressing starts recording through RecordHandler (what 1) and
		// shows the level popup. Releasing dismisses the popup and, 800 ms later, sends what 0
		// carrying recordWork. A hold under 1000 ms, for example 600 ms, sets recordWork false and
		// shows a toast, so that clip is not kept.
		addVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					// When not logged in, pressing opens the login screen instead, and the
					// matching release does nothing.
					if (appContext.isLogin()) {
						addVoiceBtn.setBackgroundResource(R.drawable.record_add_button_pressed);
						actionDownTime = System.currentTimeMillis();
						initPopupWindow();
						Message msg = new Message();
						msg.what = 1;
						RecordHandler.sendMessage(msg);
					}else{
						UIHelper.showLogin(LoveCodeEdit.this,false);
					}
					break;
					
				case MotionEvent.ACTION_UP:
					if (appContext.isLogin()) {
						mPopupWindow.dismiss();
						addVoiceBtn.setBackgroundResource(R.drawable.record_add_button_default);
						actionUpTime = System.currentTimeMillis();
						if ((actionUpTime - actionDownTime) < 1000) {
							recordWork = false;
							UIHelper.ToastMessage(LoveCodeEdit.this, R.layout.toastmessage_text, 700);	
						} else {
							recordWork = true;
						}
						// The stop message is posted 800 ms after release, so recording runs that
						// much longer than the finger is held.
						Handler delayHandler = new Handler();
						delayHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = recordWork;
								RecordHandler.sendMessage(msg);
							}
						}, 800);
					}
					break;
				}
				
				// Returning true consumes the press, which is what lets this view receive the
				// matching ACTION_UP.
				return true;
			}
		});
		
		editVoiceLayout = (LinearLayout) findViewById(R.id.edit_voice_layout);
		
		cancelBtn = (Button) findViewById(R.id.cancel);
		// Cancelling hides the voice panel; pubVoice checks that visibility, so a cancelled clip
		// is not uploaded even though newRecordPath stays set.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				stopPlayVoice();
				editVoiceLayout.setVisibility(View.INVISIBLE);
				addVoiceBtn.setVisibility(View.VISIBLE);
			}
		});
		
		displayBtn = (Button) findViewById(R.id.playBtn);
		displayAnim = (ImageView) findViewById(R.id.downPb);
		// A newly recorded clip takes precedence; the original clip from record_content plays only
		// when nothing new was recorded.
		displayBtn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(record_content) || !StringUtils.isEmpty(newRecordPath)) {
					if (StringUtils.isEmpty(newRecordPath) && (!StringUtils.isEmpty(record_content))) {
						displayUrlVoice(record_content);
					}
					if (!StringUtils.isEmpty(newRecordPath)) {
						displayLocalVoice(newRecordPath);
					}
				}
			}
		});
		
		Button doneBtn = (Button) findViewById(R.id.y_button);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayVoice();
				showOption();
			}
		});
		
		// For an item that already has a voice clip, the play panel shows at once with its length,
		// for example 12".
		if (!StringUtils.isEmpty(record_content)) {
			addVoiceBtn.setVisibility(View.INVISIBLE);
			editVoiceLayout.setVisibility(View.VISIBLE);
			displayBtn.setText(record_duration + "\"");
		}
		
	}
	
	/**
	 * A new popup is built on every press. Its VUMeter is bound to recordHelper to show the input
	 * level, and the popup is centred over the main2 view.
	 */
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View recordPop = inflater.inflate(R.layout.voice_popupwindow, null);
		mPopupWindow = new PopupWindow(recordPop, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		volumn = (VUMeter) recordPop.findViewById(R.id.volumn);
		volumn.setRecorder(recordHelper);
		mPopupWindow.showAtLocation((View) findViewById(R.id.main2), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The recorder is created once per screen and reused for every press; its listener redraws the
	 * level meter and reports device errors.
	 */
	private void initRecorder() {
		recordHelper = new RecordHelper();
		recordHelper.setOnStateChangedListener(new RecordHelper.OnStateChangedListener() {
			
			@Override
			public void onStateChanged(int state) {
				// volumn is assigned in initPopupWindow, which runs on each press before recording
				// starts.
				volumn.invalidate();
			}
			
			@Override
			public void onError(int error) {
				UIHelper.ToastMessage(LoveCodeEdit.this, "你的设备录音功能出现异常，请向我们反馈信息，谢谢");
				// Clears recordWork after a recording error; ACTION_UP reassigns it from the press
				// length.
				recordWork = false;
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor on the main thread, so messages are handled on the
	 * UI thread. what 1 starts recording; what 0 stops it and keeps the clip only when obj is true
	 * and the recorded length is above 0.
	 */
	Handler RecordHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 1) {
				recordHelper.startRecording(MediaRecorder.OutputFormat.DEFAULT,LoveCodeEdit.this);
			}
			
			if (msg.what == 0) {	
				recordHelper.stop();
				
				if ((Boolean) msg.obj) {
					// A zero-length sample is dropped, leaving the add button showing.
					if (recordHelper.mSampleLength > 0) {
						newRecordPath = recordHelper.mSampleFile.getAbsolutePath();
						newRecordDuration = recordHelper.mSampleLength;
						editVoiceLayout.setVisibility(View.VISIBLE);
						addVoiceBtn.setVisibility(View.INVISIBLE);
						displayBtn.setText(newRecordDuration + "\"");
					}
				}
			}
		}
		
	};
	
	/**
	 * Moves downloadPB to the progress extra, using 0 when the extra is absent.
	 */
	class LovecodePhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int progress = intent.getIntExtra("INTENT.DOWNLOAD.PROGRESS", 0);
				Logger.i(progress+"");
				downloadPB.setProgress(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reacts to the playback service's "state" extra: completion restores the play icon, and an
	 * error shows a load-failure toast.
	 */
	class VoiceReceiver extends BroadcastReceiver{
    	
		@Override
		public void onReceive(Context context, Intent intent) {

			int state = intent.getIntExtra("state", 0);
			
			if (state == ValueClass.COMPLETE_MSG) {
				displayAnim.setBackgroundResource(R.drawable.momocard_display_button_display_logo);
			}
			
			if (state == ValueClass.RECORD_ERROR) {
				UIHelper.ToastMessage(LoveCodeEdit.this, R.layout.toastmessage_text, getString(R.string.voice_load_error), Toast.LENGTH_SHORT);
			}
		}
    	
    }
	
	/**
	 * Sends a stop request only when audio is active and DisplayService reports it is playing; the
	 * service acts on the "MSG" extra.
	 */
	private void stopPlayVoice() {
		if (appContext.isAudioWorked()){
			if (DisplayService.flag == DisplayService.MUSIC_PLAY) {
				Intent intent = new Intent();
				intent.setClass(LoveCodeEdit.this,DisplayService.class);
				intent.putExtra("MSG", DisplayService.MUSIC_STOP);
				startService(intent);
			}
		}
	}
	
	/**
	 * Built once and reused for every tap. Confirming stores the typed text in newTextContent and
	 * shows it, while cancelling keeps nothing.
	 */
	private void initTextEditDialog() {
		LayoutInflater inflater = LayoutInflater.from(LoveCodeEdit.this);
		View textDialogView = inflater.inflate(R.layout.lovecode_edit_edittext_dialog, null);
		final EditText ed = (EditText) textDialogView.findViewById(R.id.text);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(LoveCodeEdit.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("编辑文字");
		builder.setView(textDialogView);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				newTextContent = ed.getText().toString();
				contentTv.setText(newTextContent);
			}
		});
		
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		textDialog = builder.create();
	}
	
	/**
	 * Asks for confirmation, then shows a non-cancelable progress dialog and starts the three
	 * uploads, which run in parallel and may finish in any order.
	 */
	private void showOption() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoveCodeEdit.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("编辑完成？");
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadingPD = BaseHelper.showProgress(LoveCodeEdit.this, null, getString(R.string.publishing), false, false);
				Logger.i(newPhotoPath);
				pubVoice(hash,String.valueOf(newRecordDuration),newRecordPath);
				pubPhoto(hash,newPhotoPath);
				pubText(hash,newTextContent);
			}
		});
		
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * Uploads the clip only when a path exists and the voice panel is visible; otherwise it marks
	 * the voice part done without a server call. It still sends a message whose what stays 0.
	 */
	private void pubVoice(final String id, final String duration, final String path){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					if (!StringUtils.isEmpty(path) && (editVoiceLayout.getVisibility() == View.VISIBLE)) {
						String data = APIClient.saveBarcodeRecord(appContext, id, path, duration, "");
						Logger.i(data);
						JSONObject js = new JSONObject(data);
						// A result of 1 means success (code 1); any other result carries the
						// server message as code 100, and an exception becomes code -1.
						if(js.getInt("result") != 1){
							msg.what = 100;
							msg.obj = js.getString("message");
						}else{
							msg.what = 1;
							recordDidPub = true;
						}
					} else {
						recordDidPub = true;
					}
				}catch(Exception e){
					Logger.i(e);
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				AllHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Uploads newPhotoPath when set. Server failure is code 101, success is code 2, and an empty
	 * path marks the part done and sends code 0.
	 */
	private void pubPhoto(final String id, final String path){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					if (!StringUtils.isEmpty(path)) {
						String data = APIClient.saveBarcodePhoto(appContext, id, path, "");
						Logger.i(data);
						JSONObject js = new JSONObject(data);
						if(js.getInt("result") != 1){
							msg.what = 101;
							msg.obj = js.getString("message");
						}else{
							msg.what = 2;
							photoDidPub = true;
						}
					}else {
						photoDidPub = true;	
					}
				}catch(Exception e){
					Logger.i(e);
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				AllHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Uploads newTextContent when set. Server failure is code 102, success is code 3, and empty
	 * text marks the part done and sends code 0.
	 */
	private void pubText(final String id, final String content){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					if (!StringUtils.isEmpty(content)) {
						String data = APIClient.saveBarcodeText(appContext, id, content);
						Logger.i(data);
						JSONObject js = new JSONObject(data);
						if(js.getInt("result") != 1){
							msg.what = 102;
							msg.obj = js.getString("message");
						}else{
							msg.what = 3;
							textDidPub = true;
						}
					}else {
						textDidPub = true;
					}
				}catch(Exception e){
					Logger.i(e);
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				AllHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Each upload thread sends exactly one message here. For example, if the photo success arrives
	 * first, nothing happens; when the third non-error message arrives with all flags true, the
	 * screen returns RESULT_OK. After a failure its flag stays false, so later successes do not
	 * finish the screen.
	 */
	Handler AllHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Logger.i(msg.what+"");
			// Codes -1 and 100–102 dismiss the progress dialog and show the error, leaving the
			// user on the screen to retry.
			if(msg.what == -1){
				((AppException)msg.obj).makeToast(LoveCodeEdit.this);
				BaseHelper.dismissProgress(loadingPD);
			}else if (msg.what == 100) {
				BaseHelper.dismissProgress(loadingPD);
				UIHelper.ToastMessage(LoveCodeEdit.this,R.layout.toastmessage_text,(String)msg.obj,Toast.LENGTH_SHORT);
			}else if (msg.what == 101) {
				BaseHelper.dismissProgress(loadingPD);
				UIHelper.ToastMessage(LoveCodeEdit.this,R.layout.toastmessage_text,(String)msg.obj,Toast.LENGTH_SHORT);
			}else if (msg.what == 102) {
				BaseHelper.dismissProgress(loadingPD);
				UIHelper.ToastMessage(LoveCodeEdit.this,R.layout.toastmessage_text,(String)msg.obj,Toast.LENGTH_SHORT);
			}else if (recordDidPub && textDidPub && photoDidPub) {
				setResult(RESULT_OK);
				finish();
				BaseHelper.dismissProgress(loadingPD);
			}
			
		}
		
	};
	
	/**
	 * Fetches the remote clip through AsyDownAudio and then toggles playback. The same file
	 * already playing is stopped, a different file playing is switched with NEW_MSG, and otherwise
	 * playback starts. A null file or code 2 shows a load-error toast.
	 */
	private void displayUrlVoice(String url) {
		 AsyDownAudio downloader = new AsyDownAudio();
		 final Intent intent = new Intent();
		 intent.setClass(this,DisplayService.class);
		 downloader.loadAudio(url, new AsyDownAudio.AudioCallback() {
	        	   
	           @Override
	           public void audioLoaded(String imageUrl, final File audioFile, int code) 
	           {
	           	if(audioFile!=null&&code!=2){
	           		switch(DisplayService.flag){
	           		case DisplayService.MUSIC_PLAY:
	           			if(DisplayService.mp3Info.equals(audioFile.getPath())){
	           				intent.putExtra("MSG", DisplayService.MUSIC_STOP);
	           				startService(intent);
	           				displayAnim.setBackgroundResource(R.drawable.momocard_display_button_display_logo);
	           			}else{
	           				intent.putExtra("MSG", DisplayService.NEW_MSG);
	           				intent.putExtra("path", audioFile.getPath());
	           				startService(intent);
	           				displayAnim.setBackgroundResource(R.drawable.momocard_display_button_pause_logo);
	           			}
	           			break;
	           		default:
	           			intent.putExtra("path", audioFile.getPath());
	           			intent.putExtra("MSG", DisplayService.MUSIC_PLAY);
	           			startService(intent);
	           			displayAnim.setBackgroundResource(R.drawable.momocard_display_button_pause_logo);
	           			break;
	           		}
	           	}else{
	           		UIHelper.ToastMessage(LoveCodeEdit.this, R.string.voice_load_error);
	           	}	
	           }
         });
	}
	
	/**
	 * Toggles playback of the new local clip from DisplayService.flag. Any flag value other than
	 * MUSIC_PLAY or MUSIC_STOP does nothing.
	 */
	private void displayLocalVoice(String localPath) {
		 Intent intent = new Intent();
		 intent.setClass(this,DisplayService.class);
		 switch(DisplayService.flag){
		 case DisplayService.MUSIC_PLAY:
			 intent.putExtra("MSG", DisplayService.MUSIC_STOP);
			 startService(intent);
			 displayAnim.setBackgroundResource(R.drawable.momocard_display_button_display_logo);
			 break;
		 case DisplayService.MUSIC_STOP:
			 intent.putExtra("path", localPath);
			 intent.putExtra("MSG", DisplayService.MUSIC_PLAY);
			 startService(intent);
			 displayAnim.setBackgroundResource(R.drawable.momocard_display_button_pause_logo);
			 break;
		 }
	}
	
}
