/*
 * Drives MOMOCard against the ServerRule server for the card PNCODE, which comes with three
 * comments. answer replays a screen the card started for a result, runs actions on it, waits for
 * it to finish and feeds its result back, so published comments show up in the card's list. It
 * nests when a started screen starts another. row reads a list item by position, where 0 is the
 * header. MOMOCard.replyLayout is static, so reply mode is read off the class rather than the
 * instance.
 */
package com.symerix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.ServerRule;
import com.symerix.Wait;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.ValueClass;
import com.symerix.server.bean.Comment;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The card screen and what it starts: comments and replies (CommentPub), a told story
 * (MOMOCardTellStory, MOMOCardPubVoice) and a share (SharePage).
 */
@RunWith(RobolectricTestRunner.class)
public class MOMOCardTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The card code whose photo and three comments the tests read.
	 */
	private static final String PNCODE = "865164577058";

	private MOMOCard openCard() throws Exception {
		// Opening a card needs no login, and its comments load asynchronously, so the next step
		// waits for them.
		MOMOCard card = Robolectric.buildActivity(MOMOCard.class, new Intent().putExtra("pncode", PNCODE)).setup().get();
		ListView list = (ListView) card.findViewById(R.id.listview);
		// the header, the 3 comments and the footer
		Wait.until(() -> list.getAdapter().getCount() == 5);
		return card;
	}

	/** Runs the screen the card started for a result and hands its result back. */
	private <T extends Activity> T answer(Activity from, Class<T> cls, ScreenAction<T> action) throws Exception {
		// Takes the most recent start for a result from from, and fails if it is not a cls screen.
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, asked.intent).setup().get();
		action.run(screen);
		// The result code and intent are final only once the screen finishes, so the wait comes
		// before they are passed back.
		Wait.until(screen::isFinishing);
		// receiveResult delivers the screen's own code and data to from's onActivityResult, as the
		// system would.
		shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/**
	 * Unlike a Consumer, the action may throw, so assertions and waits can run inside it.
	 */
	interface ScreenAction<T> {
		void run(T screen) throws Exception;
	}

	/**
	 * Position 0 is the list header, so comments start at 1, newest first.
	 */
	private static Comment row(MOMOCard card, int position) {
		return (Comment) ((ListView) card.findViewById(R.id.listview)).getAdapter().getItem(position);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsTheCardsPhoto() throws Exception {
		// the main thread decodes first: a first decode on a loader thread has aborted the JVM
		BitmapFactory.decodeFile(File.createTempFile("first", ".png").getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MOMOCard card = openCard();
		ImageView photo = (ImageView) card.findViewById(R.id.contentImg);
		Wait.until(() -> photo.getDrawable() instanceof BitmapDrawable);
		// Compares pixel (0,0) of the served PNG with the shown bitmap; hex strings make a failure
		// readable.
		int served = ImageIO.read(new URL(rule.server.baseUrl() + "static/card/" + PNCODE + ".png")).getRGB(0, 0);
		assertEquals(Integer.toHexString(served),
				Integer.toHexString(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0)));
	}

	@Test
	public void publishesACommentAndAReply() throws Exception {
		rule.login();
		MOMOCard card = openCard();

		card.findViewById(R.id.textCommentBtn).performClick();
		answer(card, CommentPub.class, pub -> {
			((EditText) pub.findViewById(R.id.tweet_pub_content)).setText("真好看");
			pub.findViewById(R.id.pub_button).performClick();
		});
		// The new comment is the newest, so it is row 1.
		assertEquals("真好看", row(card, 1).getContent());

		// the reply button of the comment "在哪里拍的？" (below the new one and the seed reply)
		ListView list = (ListView) card.findViewById(R.id.listview);
		Comment asked = row(card, 3);
		assertEquals("在哪里拍的？", asked.getContent());
		// getView with a null convert view builds a fresh row for position 3, and that row's reply
		// button puts the card into reply mode.
		list.getAdapter().getView(3, null, list).findViewById(R.id.reply_button).performClick();
		assertEquals(View.VISIBLE, MOMOCard.replyLayout.getVisibility());
		// In reply mode the text button opens CommentPub as a reply: its label names the asked
		// comment's author, and its intent carries parent_id.
		card.findViewById(R.id.textCommentBtn).performClick();
		CommentPub reply = answer(card, CommentPub.class, pub -> {
			assertEquals("回复:阿琳", ((TextView) pub.findViewById(R.id.replyto_tv)).getText().toString());
			((EditText) pub.findViewById(R.id.tweet_pub_content)).setText("断桥边");
			pub.findViewById(R.id.pub_button).performClick();
		});
		assertEquals(asked.getCommment_id(), reply.getIntent().getStringExtra("parent_id"));
		assertEquals("断桥边", row(card, 1).getContent());
		// The reply becomes row 1 and links to the asked comment, and publishing it ends reply
		// mode.
		assertEquals(asked.getCommment_id(), row(card, 1).getParentComment().getComment_id());
		assertEquals(View.GONE, MOMOCard.replyLayout.getVisibility());
	}

	/** Holds the record button for more than a second, then ends the press with the given action. */
	private static void holdTheVoiceButton(MOMOCardTellStory tell, int endAction) throws Exception {
		View add = tell.findViewById(R.id.add_voice_button);
		long down = SystemClock.uptimeMillis();
		add.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1100);
		add.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, endAction, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	@Test
	public void tellsAStoryInVoice() throws Exception {
		AppContext app = rule.login();
		MOMOCard card = openCard();

		card.findViewById(R.id.voiceCommentBtn).performClick();
		answer(card, MOMOCardTellStory.class, tell -> {
			// held for more than a second, then released
			holdTheVoiceButton(tell, MotionEvent.ACTION_UP);
			// MOMOCardTellStory starts MOMOCardPubVoice for a result, whose release button
			// publishes; the result flows back to tell and then to the card.
			answer(tell, MOMOCardPubVoice.class, pub -> pub.findViewById(R.id.releaseBtn).performClick());
		});

		String voice = row(card, 1).getContent();
		// A voice comment's content is the audio markup matched by COMMENT_AUDIO_REGEX, and it
		// equals the newest comment the API returns.
		assertTrue(voice, voice.matches(ValueClass.COMMENT_AUDIO_REGEX));
		assertEquals(voice, APIClient.getCommentsList(app, "1", PNCODE, "0", "1").getCommentsList().get(0).getContent());
	}

	@Test
	public void aCancelledPressStillStopsTheRecording() throws Exception {
		rule.login();
		// Started alone, without the card, since only the recording screen is checked.
		MOMOCardTellStory tell = Robolectric.buildActivity(MOMOCardTellStory.class,
				new Intent().putExtra("pncode", PNCODE)).setup().get();
		// the window lost its focus mid-press
		holdTheVoiceButton(tell, MotionEvent.ACTION_CANCEL);
		// Even a cancelled press ends the recording and starts MOMOCardPubVoice for a result.
		assertEquals(MOMOCardPubVoice.class.getName(),
				shadowOf(tell).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aRecycledRowShowsNothingOfAnEarlierVoice() throws Exception {
		AppContext app = rule.login();
		// The two comments are published in order, voice first, so the one with empty content is
		// the newest.
		app.pubTextComment("1", PNCODE, "0", "[record duration=5]" + rule.server.baseUrl() + "static/voice/1.mp3[/record]");
		app.pubTextComment("1", PNCODE, "0", "");
		MOMOCard card = Robolectric.buildActivity(MOMOCard.class, new Intent().putExtra("pncode", PNCODE)).setup().get();
		ListView list = (ListView) card.findViewById(R.id.listview);
		// Header, the empty comment, the voice comment, the 3 seed comments and the footer make 7.
		Wait.until(() -> list.getAdapter().getCount() == 7);

		View row = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voiceBtn).getVisibility());
		// the row again, for the comment with no content
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.voiceBtn).getVisibility());
	}

	@Test
	public void sharesTheCard() throws Exception {
		AppContext app = rule.app();
		// A saved Weibo login, so the share goes out through sina.
		app.saveLoginInfo(app.oauthLogin("sina", "1765001234", "2.00abcdef", "86400", "480x800"));
		MOMOCard card = openCard();

		card.findViewById(R.id.navigationbar_right).performClick();
		answer(card, SharePage.class, share -> {
			((EditText) share.findViewById(R.id.tweet_pub_content)).setText("送你一张卡片");
			share.findViewById(R.id.share_button).performClick();
		});
		assertEquals("分享成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The server records each share as the platform, the card code and the text joined by
		// colons.
		assertEquals(Arrays.asList("sina:" + PNCODE + ":送你一张卡片"), rule.server.shares());
	}
}
