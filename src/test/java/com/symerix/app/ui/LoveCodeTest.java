/*
 * Drives the love code flow against the ServerRule server. A card whose code is a love code hands
 * off to LoveCode, whose owner opens LoveCodeEdit, sets text, a gallery photo and a recorded
 * voice, and then saves. A second test takes the photo with the camera instead. Both tests read
 * the saved love code back through APIClient under HASH to check what the server stored.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.ValueClass;
import com.symerix.server.bean.BarcodeData;
import com.symerix.server.bean.Comment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A love code card opens LoveCode, whose owner edits its photo, text and voice in LoveCodeEdit.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveCodeTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The love code hash that edits are read back under; both the card with pncode 865164577060
	 * and the editor intent in the camera test lead to it.
	 */
	private static final String HASH = "5f2b1c9e7a3d4b8c";

	@Test
	public void opensAndEditsTheLoveCode() throws Exception {
		AppContext app = rule.login();
		// Logged in as the owner, so LoveCode later shows its edit button.
		MOMOCard card = Robolectric.buildActivity(MOMOCard.class, new Intent().putExtra("pncode", "865164577060"))
				.setup().get();
		// MOMOCard does not stay open for a love code: it starts LoveCode and finishes.
		Wait.until(card::isFinishing);
		Intent opened = shadowOf(card).getNextStartedActivity();
		assertEquals(LoveCode.class.getName(), opened.getComponent().getClassName());

		LoveCode love = Robolectric.buildActivity(LoveCode.class, opened).setup().get();
		ListView list = (ListView) love.findViewById(R.id.listview);
		View edit = love.findViewById(R.id.navigationbar_right);
		// The list holds the header and one comment, and the edit button turns visible only once
		// ownership is known, so the test waits for both.
		Wait.until(() -> list.getAdapter().getCount() == 2 && edit.getVisibility() == View.VISIBLE);
		assertEquals("收到你的爱码了", ((Comment) list.getAdapter().getItem(1)).getContent());

		edit.performClick();
		// LoveCode starts LoveCodeEdit for a result, and the editor is built from that same intent
		// so it gets the hash extra.
		ShadowActivity.IntentForResult asked = shadowOf(love).getNextStartedActivityForResult();
		LoveCodeEdit editor = Robolectric.buildActivity(LoveCodeEdit.class, asked.intent).setup().get();

		// the text, in its dialog
		editor.findViewById(R.id.text).performClick();
		AlertDialog textDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) textDialog.findViewById(R.id.text)).setText("我爱你");
		textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a photo from the gallery
		editor.findViewById(R.id.lovecodePhoto).performClick();
		// Item 1 of the photo source dialog picks from the gallery; in the camera test, item 0
		// takes a picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// A real JPEG in the cache dir is returned as a file Uri, the way a gallery answer would
		// be.
		File photo = new File(app.getCacheDir(), "IMG_love.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// a voice held for more than a second
		View add = editor.findViewById(R.id.add_voice_button);
		// The press must last over a second of wall-clock time, so the thread sleeps between down
		// and up; idling after down lets the recording start.
		long down = SystemClock.uptimeMillis();
		add.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1100);
		add.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
		// 800 ms of main-looper time after the release runs the delayed work that shows the voice
		// edit layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_voice_layout).getVisibility());

		// y_button asks for confirmation, and the editor finishes once the confirmed save is done.
		editor.findViewById(R.id.y_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(editor::isFinishing);

		BarcodeData data = APIClient.getLoveCodeData(app, HASH);
		assertEquals("我爱你", data.text.content);
		assertTrue(data.photo.content, data.photo.content.endsWith(".jpg"));
		// A 1.1 s press is stored with the duration "1", and the voice file lives on the server.
		assertEquals("1", data.record.duration);
		assertTrue(data.record.content, data.record.content.startsWith(rule.server.baseUrl()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takesThePhotoWithTheCamera() throws Exception {
		AppContext app = rule.login();
		Intent intent = new Intent(app, LoveCodeEdit.class).putExtra("LOVECODEHASH", HASH);
		LoveCodeEdit editor = Robolectric.buildActivity(LoveCodeEdit.class, intent).setup().get();

		editor.findViewById(R.id.lovecodePhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		// the camera writes its picture to the path the app asked for
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(ValueClass.PathForTakeCamera));
		// The result carries no data: the editor reads the photo from
		// ValueClass.PathForTakeCamera, where the file was just written.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);

		editor.findViewById(R.id.y_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(editor::isFinishing);
		BufferedImage held = ImageIO.read(new URL(APIClient.getLoveCodeData(app, HASH).photo.content));
		// The stored photo keeps the 80x60 size of the captured picture.
		assertEquals("80x60", held.getWidth() + "x" + held.getHeight());
	}
}
