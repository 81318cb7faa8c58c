/*
 * Lets the user pick photos from the device camera folder for one DIY goods item, in whole sets of
 * a per-set photo count, and then place the order. onCreate reads the goods from the intent,
 * builds the photo grid and the strip of selected photos, then lists DCIM/Camera on a background
 * thread and fills the grid on the UI thread. Each grid tap appends a photo to the selected list,
 * widens the strip and calls prepareToPay to check whether the count is a whole number of sets.
 * Ordering goes through login if needed, then saveDIYGoodsToServer posts the order, records each
 * selected file for upload and opens the cart. setForSelected is shared state: the two message
 * builders write it and the save request reads it for the price.
 */
package com.symerix.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.CameraLibraryAdapter;
import com.symerix.app.adapter.GalleryForPhotoSelectedAdapter;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.bean.PhotoForCameraLibrary;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.FileUtils;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.uploader.FileStatusForUpload;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.app.widget.HorizontalListView;
import com.symerix.server.bean.DIYGoodsForSave;
import com.symerix.server.bean.GoodsForDIY;
import com.symerix.server.bean.Result;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DIY_ShowAndSelectCameraPhoto extends BaseActivity {

	private ProgressDialog loadingPB;
	private CameraLibraryAdapter gvCameraLibraryAdapter;
	private GoodsForDIY goodsForDIY = null;
	private Button orderBtn = null;
	private TextView countTv = null;
	/**
	 * Diagonal size reported by AppContext; values above 6.0 select the pad constants in both
	 * initGridView and initGallery.
	 */
	private double screenSize = 0.0;
	private AppContext appContext;

	// 照片库
	private HorizontalListView galleryForPhotoSelected;
	private GalleryForPhotoSelectedAdapter galleryForPhotoSelectedAdapter;
	private LinearLayout galleryLayout;
	/**
	 * Thumbnail side of the selected strip, first in dp and then in pixels once initGallery
	 * converts it; the strip height and its width formula both use it.
	 */
	private int photoSize;
	private int selectedHorizontalSpacing;
	private int maxLayoutWidth;
	private int selectedPadding;
	/**
	 * Number of sets the current selection is counted as, rounded up; it is written only by the
	 * two message builders.
	 */
	private int setForSelected;

	// 相机库参数
	private final static int paddingForPhone = 3;
	private final static int paddingForPad = 3;
	private final static int numColumnsForPhone = 3;
	private final static int numColumnsForPad = 4;
	private final static int horizontalSpacingForPhone = 5;
	private final static int horizontalSpacingForPad = 7;
	private final static int verticalSpaceingForPhone = 6;
	private final static int verticalSpaceingForPad = 8;

	private final static int selectedPhotoNumForPhone = 200;
	private final static int selectedPhotoNumForPad = 200;
	private final static int selectedPaddingForPhone = 2;
	private final static int selectedPaddingForPad = 2;
	private final static int selectedHorizontalSpacingForPhone = 5;
	private final static int selectedHorizontalSpacingForPad = 5;
	private final static int selectedPhotoSizeDPForPhone = 81;
	private final static int selectedPhotoSizeDPForPad = 80;

	/**
	 * Every image found in DCIM/Camera, in listing order, backing the grid adapter.
	 */
	private List<PhotoForCameraLibrary> gvCameraPhotosData = new ArrayList<PhotoForCameraLibrary>();
	private HorizontalScrollView hsv;
	/**
	 * Photos in the order tapped; a photo tapped twice is added twice and counts twice.
	 */
	private List<PhotoForCameraLibrary> galleryForPhotoSelectedData = new ArrayList<PhotoForCameraLibrary>();
	/**
	 * Photos per set, replaced in onCreate by diy_data; it is used as a divisor and modulus, so it
	 * must be a nonzero integer string.
	 */
	private int goods_sell_num = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_showandselectphoto);
		appContext = (AppContext) getApplication();
		this.screenSize = appContext.getScreenSize();
		goodsForDIY = (GoodsForDIY) getIntent().getSerializableExtra(
				"GoodsForDIY");
		// Integer.valueOf throws NumberFormatException here if diy_data is not a number.
		goods_sell_num = Integer.valueOf(goodsForDIY.diy_data);
		initView();
		initGridView();
		initGallery();
		getPhotoFromDCIM();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 11 is the login started from the order button and request 12 is the cart opened
		// after a save; other codes and non-OK results are ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == 11) {
				// Login succeeded, so the order the user had already confirmed is sent without a
				// second tap.
				saveDIYGoodsToServer();
			}

			if (requestCode == 12) {
				setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	private void initView() {

		TextView goodsTv = (TextView) findViewById(R.id.goods_name);
		goodsTv.setText(goodsForDIY.goods_name);
		countTv = (TextView) findViewById(R.id.photo_count);
		Button cancleBtn = (Button) findViewById(R.id.navigationbar_left);
		cancleBtn.setOnClickListener(UIHelper.finish(this));

		orderBtn = (Button) findViewById(R.id.navigationbar_right);
		orderBtn.setBackgroundResource(R.drawable.start_order_button);
		orderBtn.setText(R.string.start_pub_photo);
		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// prepareToPay refreshes the count label and returns true only for a non-empty
				// whole number of sets.
				if (prepareToPay()) {

					if (!appContext.isLogin()) {
						Intent intent = new Intent(
								DIY_ShowAndSelectCameraPhoto.this, Login.class);
						startActivityForResult(intent, 11);
					} else {
						saveDIYGoodsToServer();
					}

				} else {
					// With 10 photos and 9 per set, the toast asks for 8 more.
					UIHelper.ToastMessage(DIY_ShowAndSelectCameraPhoto.this,
							R.layout.toastmessage_text,
							orderBtnMessageChangeWhilePhotoSelectd(), Toast.LENGTH_SHORT);
				}
			}

		});

		// Sets the initial label and the disabled button background before any photo is chosen.
		prepareToPay();

	}

	private void initGridView() {
		GridView gvCameraLibrary = (GridView) findViewById(R.id.cameraLibrary);

		// screens larger than 6 inches use the pad layout
		if (this.screenSize > 6.0) {
			gvCameraLibrary.setNumColumns(numColumnsForPad);
			gvCameraLibrary.setHorizontalSpacing(horizontalSpacingForPad);
			gvCameraLibrary.setVerticalSpacing(verticalSpaceingForPad);
			gvCameraLibrary.setPadding(paddingForPad, paddingForPad,
					paddingForPad, paddingForPad);
			gvCameraLibraryAdapter = new CameraLibraryAdapter(this,
					gvCameraPhotosData, R.layout.diy_photo_listitem,
					horizontalSpacingForPad, numColumnsForPad, paddingForPhone);
		} else {
			gvCameraLibrary.setNumColumns(numColumnsForPhone);
			gvCameraLibrary.setHorizontalSpacing(horizontalSpacingForPhone);
			gvCameraLibrary.setVerticalSpacing(verticalSpaceingForPhone);
			gvCameraLibrary.setPadding(paddingForPhone, paddingForPhone,
					paddingForPhone, paddingForPhone);
			gvCameraLibraryAdapter = new CameraLibraryAdapter(this,
					gvCameraPhotosData, R.layout.diy_photo_listitem,
					horizontalSpacingForPhone, numColumnsForPhone,
					paddingForPhone);
		}

		gvCameraLibrary.setAdapter(gvCameraLibraryAdapter);

		gvCameraLibrary
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position,
							final long id) {

						// The label is set here before the new photo is added, and prepareToPay
						// sets it again after the add.
						countTv.setText(countTvChangeWhilePhotoSelectd());

						// Guards against grid positions that have no photo behind them.
						if (position < gvCameraPhotosData.size()) {
							PhotoForCameraLibrary photo = gvCameraPhotosData
									.get(position);
							galleryForPhotoSelectedData.add(photo);
							// The strip's container is resized before the adapter refreshes so the
							// new thumbnail has room.
							viewChangeWhileDataChange();
							galleryForPhotoSelectedAdapter.notifyDataSetChanged();
							// The delay lets the layout change apply before scrolling, so the
							// scroll reaches the new right edge.
							hsv.postDelayed(new Runnable() {
								@Override
								public void run() {
									hsv.fullScroll(View.FOCUS_RIGHT);
								}
							}, 100L);

							prepareToPay();
						}
					}
				});
	}

	private void initGallery() {

		hsv = (HorizontalScrollView) findViewById(R.id.hsv);

		// screens larger than 6 inches use the pad layout
		if (this.screenSize > 6.0) {
			photoSize = selectedPhotoSizeDPForPad;
			selectedHorizontalSpacing = selectedHorizontalSpacingForPad;
			selectedPadding = selectedPaddingForPad;
		} else {
			photoSize = selectedPhotoSizeDPForPhone;
			selectedHorizontalSpacing = selectedHorizontalSpacingForPhone;
			selectedPadding = selectedPaddingForPhone;
		}

		// 将dip转化为pix
		photoSize = ImageUtils.dip2px(this, photoSize);
		selectedHorizontalSpacing = ImageUtils.dip2px(this,
				selectedHorizontalSpacing);
		selectedPadding = ImageUtils.dip2px(this, selectedPadding);

		galleryLayout = (LinearLayout) findViewById(R.id.gallerLayout);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) galleryLayout
				.getLayoutParams();
		// The strip starts at full display width and is narrowed or widened by
		// viewChangeWhileDataChange on the first tap.
		layoutParams.width = ImageUtils.getDisplayWidth(getApplicationContext());
		// The extra 6 pixels leave a margin around the thumbnails.
		layoutParams.height = photoSize + 6;
		galleryLayout.setLayoutParams(layoutParams);

		galleryForPhotoSelected = (HorizontalListView) findViewById(R.id.galleryForPhotoSelected);
		galleryForPhotoSelectedAdapter = new GalleryForPhotoSelectedAdapter(
				this, galleryForPhotoSelectedData,
				R.layout.diy_gallery_item, photoSize);

		galleryForPhotoSelected.setAdapter(galleryForPhotoSelectedAdapter);

	}

	/**
	 * Sizes the strip's container to fit every selected thumbnail plus 12 pixels; for example, 3
	 * photos of 162 px with 10 px spacing give 3 × 172 + 12 = 528 px.
	 */
	public void viewChangeWhileDataChange() {
		maxLayoutWidth = galleryForPhotoSelectedData.size()
				* (photoSize + selectedHorizontalSpacing) + 12;
		galleryLayout = (LinearLayout) findViewById(R.id.gallerLayout);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) galleryLayout
				.getLayoutParams();
		layoutParams.width = maxLayoutWidth;
		layoutParams.height = photoSize + 6;
		galleryLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Builds the count label and updates setForSelected: with 9 per set, 18 photos give 2 full
	 * sets of 18, while 10 photos round up to 2 sets and show 10 of 18.
	 */
	private String countTvChangeWhilePhotoSelectd() {
		String message = "";
		if (galleryForPhotoSelectedData.isEmpty()) {
			message = "最少需要" + goods_sell_num + "张图片";
		} else if (!galleryForPhotoSelectedData.isEmpty()
				&& (galleryForPhotoSelectedData.size() % goods_sell_num == 0)) {
			setForSelected = galleryForPhotoSelectedData.size()
					/ goods_sell_num;
			message = "已选择" + setForSelected + "套共"
					+ (setForSelected * goods_sell_num) + "张";
		} else {
			setForSelected = galleryForPhotoSelectedData.size()
					/ goods_sell_num + 1;
			message = "(" + galleryForPhotoSelectedData.size() + "/"
					+ (setForSelected * goods_sell_num) + ")" + " "
					+ setForSelected + "套" + "" + (setForSelected * goods_sell_num)
					+ "张";
		}
		return message;
	}

	/**
	 * Same set arithmetic as the label, but a partial set reports how many photos are still
	 * missing, for example 18 − 10 = 8.
	 */
	private String orderBtnMessageChangeWhilePhotoSelectd() {
		String message = "";
		if (galleryForPhotoSelectedData.isEmpty()) {
			message = "最少需要" + goods_sell_num + "张图片";
		} else if (!galleryForPhotoSelectedData.isEmpty()
				&& (galleryForPhotoSelectedData.size() % goods_sell_num == 0)) {
			setForSelected = galleryForPhotoSelectedData.size()
					/ goods_sell_num;
			message = "已选择" + setForSelected + "套共"
					+ (setForSelected * goods_sell_num) + "张";

		} else {
			setForSelected = galleryForPhotoSelectedData.size()
					/ goods_sell_num + 1;
			message = "还需要选"
					+ ((setForSelected * goods_sell_num) - galleryForPhotoSelectedData
							.size()) + "张图片哦!";
		}
		return message;
	}

	/**
	 * Also refreshes the count label, which keeps setForSelected current before the save reads it.
	 */
	public boolean prepareToPay() {
		countTv.setText(countTvChangeWhilePhotoSelectd());
		if (!galleryForPhotoSelectedData.isEmpty()
				&& (galleryForPhotoSelectedData.size() % goods_sell_num == 0)) {
			orderBtn.setBackgroundResource(R.drawable.start_order_button);
			return true;
		} else {
			orderBtn.setBackgroundResource(R.drawable.start_order_button_unclickable);
			return false;
		}
	}

	/**
	 * Shows a progress dialog, sends the order on a worker thread and handles the reply on the UI
	 * thread.
	 */
	private void saveDIYGoodsToServer() {

		loadingPB = BaseHelper.showProgress(this, null, "保存照片中...", false,
				true);

		// Created on the UI thread, so handleMessage runs there and may touch views; what 1
		// carries the server reply and anything else carries an AppException.
		final Handler sendHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					DIYGoodsForSave diyFoodForSave = (DIYGoodsForSave) msg.obj;

					if (diyFoodForSave.getError_code() == Result.RESULT_OK) {

						List<FileStatusForUpload> fileList = new ArrayList<FileStatusForUpload>();

						for (PhotoForCameraLibrary photo : galleryForPhotoSelectedData) {
							FileStatusForUpload fileStatus = new FileStatusForUpload();
							// Every selected photo is tied to the new DIY goods id and user so the
							// upload records can be matched later.
							fileStatus.fileDIYGoodsID = diyFoodForSave.diygoods_id;
							fileStatus.fileIsUploaded = false;
							fileStatus.filePath = photo.getOriginal_photo_path();
							File file = new File(
									photo.getOriginal_photo_path());
							// File.length returns 0 for a missing file, so such a photo is
							// recorded with size "0".
							fileStatus.fileSize = String.valueOf(file.length());
							fileStatus.fileUserID = diyFoodForSave.user_id;
							fileList.add(fileStatus);
						}

						// The upload records are stored before the cart opens.
						FileStatusForUploadDatabase
								.saveFileStatus(
										getApplicationContext(),
										fileList);
						
						appContext.setRequestCode(14);

						Intent intent = new Intent(
								DIY_ShowAndSelectCameraPhoto.this, Cart.class);
						// The cart's OK result comes back as request 12 and closes this screen.
						startActivityForResult(intent, 12);
					} else {
						UIHelper.ToastMessage(
								DIY_ShowAndSelectCameraPhoto.this,
								R.layout.toastmessage_text,
								diyFoodForSave.getMessage(), Toast.LENGTH_SHORT);
					}

				} else {
					((AppException) msg.obj)
							.makeToast(DIY_ShowAndSelectCameraPhoto.this);
				}

				// Runs after success, server error and exception alike, so the dialog is always
				// dismissed.
				BaseHelper.dismissProgress(loadingPB);
			}

		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The price sent is goods_price times setForSelected, counted in decimal, as a
					// Double string: 10.0 with 2 sets gives "20.0", 19.9 with 3 gives "59.7".
					DIYGoodsForSave diyFoodForSave = APIClient.saveDIY(
							appContext, goodsForDIY.goods_id,
							goodsForDIY.goods_name,
							String.valueOf(BigDecimal.valueOf(Double
									.valueOf(goodsForDIY.goods_price))
									.multiply(BigDecimal.valueOf(setForSelected)).doubleValue()),
							String.valueOf(galleryForPhotoSelectedData.size()),
							"");
					msg.what = 1;
					msg.obj = diyFoodForSave;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				sendHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Lists the camera folder off the UI thread and passes the result to a handler on the UI
	 * thread, which adds only image files to the grid.
	 */
	private void getPhotoFromDCIM() {
		final Handler photohandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					File[] photoList = (File[]) msg.obj;

					for (File file : photoList) {
						String fileFormat = FileUtils.getFileFormat(file
								.getName());
						fileFormat = FileUtils.getFileType(fileFormat);
						// A file counts as a photo when the type mapped from its extension
						// contains "image".
						int isPhoto = fileFormat.indexOf("image");
						if (isPhoto != -1) {
							PhotoForCameraLibrary photo = new PhotoForCameraLibrary();
							photo.setOriginal_photo_path(file.getAbsolutePath());
							photo.setSelected(false);
							gvCameraPhotosData.add(photo);
						}
					}
					gvCameraLibraryAdapter.notifyDataSetChanged();

				} else if (msg.what == -1) {
					// -1 means no SD card and -2 means no DCIM/Camera folder, or one that cannot
					// be listed; both are only logged, and the grid stays empty.
					Logger.i("af");
				} else if (msg.what == -2) {
					Logger.i("bf");
				}

			}

		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				if (!(FileUtils.checkSdcardIsPlugIn())) {
					msg.what = -1;
				} else {

					File file4DCIM = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/DCIM/Camera");

					if (!(FileUtils.checkFileExistsInSdcard(file4DCIM))) {
						msg.obj = file4DCIM;
						msg.what = -2;
					} else {
						File[] fileList = file4DCIM.listFiles();
						// listFiles returns null when the path is not a directory or cannot be
						// read; that case is reported as -2 like a missing folder.
						msg.what = fileList == null ? -2 : 1;
						msg.obj = fileList;
					}

				}

				photohandler.sendMessage(msg);
			}
		}.start();

	}
}
