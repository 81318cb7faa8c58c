/*
 * Tests the upload page together with UploadFileService. paidPhotos writes two real JPEGs and
 * records them in FileStatusForUploadDatabase as paid photos of one DIY. The page is then built,
 * and the service it starts is run by hand. Robolectric only records started services, so the
 * captured Intent is passed to buildService. The second test stops the server first, so both
 * uploads fail.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.uploader.FileStatusForUpload;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.app.uploader.UploadFileService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload list: the page starts the upload service and follows the photos it sends up.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPageTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/** Two photos of one DIY, as the photo flow and the payment leave them; returns the DIY's id. */
	private String paidPhotos(AppContext app) throws Exception {
		String diyId = APIClient.saveDIY(app, "3", "明信片", "12.0", "2", "").diygoods_id;
		List<FileStatusForUpload> files = new ArrayList<FileStatusForUpload>();
		for (int i = 0; i < 2; i++) {
			File photo = new File(app.getCacheDir(), "IMG_" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(photo);
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			FileStatusForUpload file = new FileStatusForUpload();
			file.filePath = photo.getPath();
			// fileSize is the decimal string of the written JPEG's byte length.
			file.fileSize = String.valueOf(photo.length());
			file.fileUserID = app.getLoginUid();
			file.fileDIYGoodsID = diyId;
			files.add(file);
		}
		// The records are saved first, then marked paid by the DIY's id, so this order of calls is
		// needed.
		FileStatusForUploadDatabase.saveFileStatus(app, files);
		FileStatusForUploadDatabase.updateFileisPayed(app, diyId);
		return diyId;
	}

	@Test
	public void showsTheUploadOfThePaidPhotos() throws Exception {
		AppContext app = rule.login();
		String diyId = paidPhotos(app);

		UploadPage page = Robolectric.buildActivity(UploadPage.class).setup().get();
		// getNextStartedService consumes the Intent the page's setup recorded for
		// UploadFileService.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UploadFileService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which runs the
		// uploads.
		Robolectric.buildService(UploadFileService.class, start).create().startCommand(0, 1);

		final TextView title = (TextView) page.findViewById(R.id.navigationbar_title);
		// The title shows uploaded over total, so 2/2 means both photos were sent.
		Wait.until(() -> "上传进度(2/2)".equals(title.getText().toString()));
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		// The toast's text is read from its view, a TextView here.
		assertEquals("所有图片已上传完毕", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(2, ((GridView) page.findViewById(R.id.uploadLibrary)).getAdapter().getCount());
		// After both uploads, the DIY read back through getMYDIYDetail has diygoods_state "1".
		assertEquals("1", app.getMYDIYDetail(diyId, true).diygoods_state);
	}

	@Test
	public void aNetworkFailureStillEndsTheUploadWithItsCount() throws Exception {
		AppContext app = rule.login();
		paidPhotos(app);
		Robolectric.buildActivity(UploadPage.class).setup();
		Intent start = shadowOf(app).getNextStartedService();
		// The server stops after the page started the service but before the service runs, so both
		// uploads fail and the toast counts 2 problem images.
		rule.server.stop();
		Robolectric.buildService(UploadFileService.class, start).create().startCommand(0, 1);
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("所有图片已上传完毕，其中有2张图片出现问题，请尽快联系客服私信MOMO卡",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
