/*
 * Shows the upload queue as a grid and follows the progress that UploadFileService reports in
 * "action.uploading.file" broadcasts. onCreate lays out the grid for the screen size, then
 * registers the receiver before it starts the service; onDestroy unregisters the receiver. The
 * first non-empty broadcast fills the shared list. Each later broadcast replaces one item and
 * updates the title counter, with a summary toast at the end. An empty list shows the tip view and
 * the broadcast's message.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.UploadLibraryAdapter;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.uploader.SingleData;
import com.symerix.app.uploader.UploadFileService;
import com.symerix.app.uploader.UploadList;

import java.util.ArrayList;
import java.util.List;

public class UploadPage extends BaseActivity {

	/**
	 * Grid settings for phones and pads; the same column count, horizontal spacing and padding
	 * also go to UploadLibraryAdapter so its cells match the grid.
	 */
	private static final int numColumnsForPhone = 3;
	private static final int numColumnsForPad = 4;

	private static final int horizontalSpacingForPhone = 5;
	private static final int verticalSpaceingForPhone = 6;

	private static final int horizontalSpacingForPad = 7;
	private static final int verticalSpaceingForPad = 8;

	private static final int paddingForPhone = 3;
	private static final int paddingForPad = 3;

	private int maxLayoutWidth;
	private int photoSize;

	/**
	 * True until the first non-empty broadcast fills the list; after that, each broadcast updates
	 * one item in place.
	 */
	private boolean isFirst = true;

	private UploadLibraryAdapter gvUploadLibraryAdapter;
	/**
	 * Given to the adapter and changed only by the receiver, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<SingleData> gvUploadPhotosData = new ArrayList<SingleData>();
	private double screenSize;
	private UploadStateReceiver receiver;
	private TextView navBarTitle, tip;
	private RelativeLayout bottom;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_page);
		appContext = (AppContext) getApplication();
		screenSize = appContext.getScreenSize();
		tip = (TextView) findViewById(R.id.tip);
		bottom = (RelativeLayout) findViewById(R.id.bottom_layout);
		initNavBarView();
		try {
			initGridView();
			receiver = new UploadStateReceiver();
			IntentFilter uploadFilter = new IntentFilter();
			uploadFilter.addAction("action.uploading.file");
			registerReceiver(receiver, uploadFilter);
			UploadFileService.actionStartSelf(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; after this, the service's broadcasts no longer
		// reach the page.
		unregisterReceiver(receiver);
	}

	private void initNavBarView() {
		Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));
		navBarTitle = (TextView) findViewById(R.id.navigationbar_title);
		navBarTitle.setText("上传列表");
		Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		navBarRightItem.setVisibility(View.INVISIBLE);
	}

	private void initGridView() {
		GridView gvUploadLibrary = (GridView) findViewById(R.id.uploadLibrary);
		// screens larger than 6 inches use the pad layout
		if (screenSize > 6.0) {
			gvUploadLibrary.setNumColumns(numColumnsForPad);
			gvUploadLibrary.setHorizontalSpacing(horizontalSpacingForPad);
			gvUploadLibrary.setVerticalSpacing(verticalSpaceingForPad);
			gvUploadLibrary.setPadding(paddingForPad, paddingForPad,
					paddingForPad, paddingForPad);
			gvUploadLibraryAdapter = new UploadLibraryAdapter(this,
					gvUploadPhotosData, R.layout.upload_list_item,
					horizontalSpacingForPad, numColumnsForPad, paddingForPad);
		} else {
			gvUploadLibrary.setNumColumns(numColumnsForPhone);
			gvUploadLibrary.setHorizontalSpacing(horizontalSpacingForPhone);
			gvUploadLibrary.setVerticalSpacing(verticalSpaceingForPhone);
			gvUploadLibrary.setPadding(paddingForPhone, paddingForPhone,
					paddingForPhone, paddingForPhone);
			gvUploadLibraryAdapter = new UploadLibraryAdapter(this,
					gvUploadPhotosData, R.layout.upload_list_item,
					horizontalSpacingForPhone, numColumnsForPhone,
					paddingForPhone);
		}
		gvUploadLibrary.setAdapter(gvUploadLibraryAdapter);
	}

	/**
	 * Registered with the activity, so onReceive runs on the main thread and can update views
	 * directly. Any exception is printed and that broadcast is ignored.
	 */
	class UploadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				UploadList data = (UploadList) intent
						.getSerializableExtra("upload_data");
				// Position of the changed item; 0 if the extra is absent.
				int index = intent.getIntExtra("index", 0);
				if (data.upList.isEmpty()) {
					tip.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					UIHelper.ToastMessage(UploadPage.this, R.layout.toastmessage_text, data.message, Toast.LENGTH_SHORT);
				} else {
					tip.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.VISIBLE);
					if (isFirst) {
						isFirst = false;
						gvUploadPhotosData.addAll(data.upList);
						gvUploadLibraryAdapter.notifyDataSetChanged();
					} else {
						// Shows a 1-based counter: index 2 in a list of 5 gives "(3/5)".
						navBarTitle.setText("上传进度(" + (index+1) + "/" + data.upList.size() + ")");
						// Replaces the item in place, so the list filled by the first broadcast
						// must already cover this index.
						gvUploadPhotosData.set(index, data.upList.get(index));
						gvUploadLibraryAdapter.notifyDataSetChanged();
						// Completion is judged by data.index from the payload, not by the index
						// extra: with 5 files, a data.index of 5 means all are done.
						if (data.index == data.upList.size()) {
							String msg="所有图片已上传完毕";
							// A non-zero failure count switches to the message that includes
							// fail_num.
							if (data.fail_num != 0) {
								msg="所有图片已上传完毕，其中有" + data.fail_num + "张图片出现问题，请尽快联系客服私信MOMO卡";
								
							}
							UIHelper.ToastMessage(UploadPage.this, R.layout.toastmessage_text,msg , Toast.LENGTH_SHORT);
								
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
