/*
 * Drives the DIY screens against the ServerRule server. The goods pager opens a goods'
 * introduction, and the introduction opens the photo picker. The picker collects camera photos
 * into full sets, saves them and starts Cart. openPhotos seeds three JPEGs in the camera folder
 * and opens the picker for one goods entry, so each photo test clicks among those three files,
 * repeating them to fill a set. Results are checked on screen and also through APIClient and the
 * upload database, which the picker writes while logged in.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.app.widget.HorizontalListView;
import com.symerix.server.bean.GoodsForDIY;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The DIY jobs: the goods pager, a goods' page, and picking camera photos into a set that is
 * saved on the server and put in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class DIYTest {

	/**
	 * A fresh ServerRule for each test supplies the app context, the server and the login, and
	 * each test reads goods and cart data from it.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void pagerShowsTheGoodsAndOpensOne() throws Exception {
		// The pager fills asynchronously after setup(), so the checks below wait for the goods to
		// arrive.
		final DIY diy = Robolectric.buildActivity(DIY.class).setup().get();
		final ViewPager pager = (ViewPager) diy.findViewById(R.id.diy_symerix_viewpager);
		final LinearLayout dots = (LinearLayout) diy.findViewById(R.id.indexLayout);
		// Three goods from the server give three pages and one index dot each; a child count above
		// zero means a page view exists to click.
		Wait.until(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
		assertEquals(3, dots.getChildCount());

		pager.setCurrentItem(1);
		// Moving to item 1 adds its page view only after layout, so the click waits until a second
		// child exists.
		Wait.until(() -> pager.getChildCount() > 1);
		pager.getChildAt(1).performClick();
		// The page starts DIY_Introduction for a result with request code 12, carrying the whole
		// GoodsForDIY as a serializable extra.
		ShadowActivity.IntentForResult next = shadowOf(diy).getNextStartedActivityForResult();
		assertEquals(DIY_Introduction.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(12, next.requestCode);
		assertEquals("拍立得相纸", ((GoodsForDIY) next.intent.getSerializableExtra("GoodsForDIY")).goods_name);
	}

	@Test
	public void goodsPageShowsTheIntroductionAndStartsThePhotos() throws Exception {
		// Takes the first goods entry from the server's DIY list, the same object the pager passes
		// on.
		GoodsForDIY goods = rule.app().getDIYList(true).getGoodsList().get(0);
		Intent intent = new Intent(rule.app(), DIY_Introduction.class).putExtra("GoodsForDIY", goods);
		DIY_Introduction page = Robolectric.buildActivity(DIY_Introduction.class, intent).setup().get();
		// The introduction's WebView loads the server's detail page by goods id, and id 1 is that
		// of the first entry.
		assertEquals(rule.server.baseUrl() + "diy/detail?id=1",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.symerix_introduce)).getLastLoadedUrl());

		// The right navigation button moves on to the photo picker and passes the same goods
		// along.
		page.findViewById(R.id.navigationbar_right).performClick();
		ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DIY_ShowAndSelectCameraPhoto.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(goods.goods_id, ((GoodsForDIY) next.intent.getSerializableExtra("GoodsForDIY")).goods_id);
	}

	/** The photo screen for one of the goods, over three photos in the camera folder. */
	private DIY_ShowAndSelectCameraPhoto openPhotos(AppContext app, int goods) throws Exception {
		// The picker reads external storage, so storage is reported mounted before any file is
		// written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// Three small 40x30 JPEGs named IMG_0 to IMG_2 are the only photos the picker can list.
		for (int i = 0; i < 3; i++) {
			FileOutputStream out = new FileOutputStream(new File(camera, "IMG_" + i + ".jpg"));
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		// goods indexes the server's DIY list; the tests use 2 for sets of 6 and 0 for sets of 12.
		Intent intent = new Intent(app, DIY_ShowAndSelectCameraPhoto.class)
				.putExtra("GoodsForDIY", app.getDIYList(true).getGoodsList().get(goods));
		DIY_ShowAndSelectCameraPhoto screen = Robolectric.buildActivity(DIY_ShowAndSelectCameraPhoto.class, intent)
				.setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.cameraLibrary);
		// Waits until all three photos have grid cells, so callers can click children 0 to 2 at
		// once.
		Wait.until(() -> grid.getChildCount() == 3);
		return screen;
	}

	@Test
	public void pickedPhotosAreSavedAndGoToTheCart() throws Exception {
		// Saving a set needs a logged-in user, and login returns the app context the uploads are
		// stored under.
		final AppContext app = rule.login();
		// 明信片: sets of 6
		final DIY_ShowAndSelectCameraPhoto screen = openPhotos(app, 2);
		GridView grid = (GridView) screen.findViewById(R.id.cameraLibrary);

		Button order = (Button) screen.findViewById(R.id.navigationbar_right);
		// Five clicks cycle over photos 0,1,2,0,1, so the same photo can be picked more than once.
		for (int i = 0; i < 5; i++) {
			grid.performItemClick(grid.getChildAt(i % 3), i % 3, grid.getItemIdAtPosition(i % 3));
		}
		// With 5 of the 6 photos a set needs, the order button starts nothing.
		order.performClick();
		assertNull(shadowOf(screen).peekNextStartedActivity());
		// A sixth pick completes one set, so the selected gallery shows 6 entries and the counter
		// reports one set of 6.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		assertEquals(6, ((HorizontalListView) screen.findViewById(R.id.galleryForPhotoSelected)).getChildCount());
		assertEquals("已选择1套共6张", ((TextView) screen.findViewById(R.id.photo_count)).getText().toString());

		order.performClick();
		// Cart starts only after the set is saved, so the check waits for the start.
		Wait.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Cart.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(14, app.getRequestCode());
		// The cart's first DIY entry names the saved set, and the upload database holds one file
		// path for each of its 6 photos under this user.
		String diyId = APIClient.getCartInfo(app, "", "", "", "", "", "").diyList.get(0).diygoods_id;
		assertEquals(6, FileStatusForUploadDatabase.getFilePathWithUserIdAndDiygoodsId(app, app.getLoginUid(), diyId).size());
	}

	@Test
	public void threeSetsCostTheirExactPrice() throws Exception {
		AppContext app = rule.login();
		// LOMO卡片: 19.9 a set of 12
		final DIY_ShowAndSelectCameraPhoto screen = openPhotos(app, 0);
		GridView grid = (GridView) screen.findViewById(R.id.cameraLibrary);
		// 36 clicks over 3 photos make 36 picks, which is 3 full sets of 12.
		for (int i = 0; i < 36; i++) {
			grid.performItemClick(grid.getChildAt(i % 3), i % 3, grid.getItemIdAtPosition(i % 3));
		}
		screen.findViewById(R.id.navigationbar_right).performClick();
		Wait.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		// The cart price is the set price times the number of sets: 3 × 19.9 = 59.7, compared as a
		// string.
		assertEquals("59.7", APIClient.getCartInfo(app, "", "", "", "", "", "").diyList.get(0).goods_price);
	}
}
