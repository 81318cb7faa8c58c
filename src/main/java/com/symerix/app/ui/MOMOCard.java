/*
 * Shows a card and pages through its comments. onCreate registers a receiver for finished voice
 * playback and builds the list with a header and a footer. loadCard then fetches the card on a
 * worker thread, and only after it succeeds does loadComments("0") fetch the first page. Scrolling
 * to the bottom fetches the next page from next_cursor, and lvDataState lets only one page request
 * run at a time, with the footer text following it. Results from CommentPub, MOMOCardTellStory and
 * SharePage come back in onActivityResult. onPause stops any voice, and onDestroy unregisters the
 * receiver.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.ListViewCommentsAdapter;
import com.symerix.app.audio.DisplayService;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.BarCodeContent;
import com.symerix.server.bean.Comment;
import com.symerix.server.bean.CommentsList;
import com.symerix.server.bean.Record;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片页: the card of the code in extra "pncode" (its picture, text and visitor count in the list
 * header) and its comments, newest first, ten at a time. From here a comment or a reply goes
 * through CommentPub, a voice through MOMOCardTellStory and a share through SharePage; a love
 * code card opens LoveCode instead.
 */
public class MOMOCard extends BaseActivity {

	/** 回复栏: the reply buttons of ListViewCommentsAdapter show it with the name replied to */
	public static View replyLayout;
	/**
	 * Name of the comment being replied to; it is sent to CommentPub as replyto.
	 */
	public static TextView replyToTv;
	/** the header's play icon, reset by the adapter when a comment starts playing */
	public static View lvComments_header_downAnim;

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int REQUEST_COMMENT = 1;
	private static final int REQUEST_STORY = 2;
	private static final int REQUEST_SHARE = 3;

	private AppContext appContext;
	private String pnCode;
	/**
	 * Null until loadCard succeeds, so the share and voice buttons do nothing before then.
	 */
	private BarCodeContent card;

	private ListView lvComments;
	private List<Comment> lvCommentsData = new ArrayList<Comment>();
	private ListViewCommentsAdapter lvCommentsAdapter;
	private View lvComments_header;
	private View lvComments_footer;
	private TextView lvComments_footer_more;
	private ImageView contentImg;
	private TextView contentTv;
	private TextView visitorTv;
	/**
	 * Its view-to-URL map is static, so it is shared with every other instance.
	 */
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();

	/** 1 more to load, 2 loading, 3 all loaded */
	private int lvDataState;
	/** max_id of the next page; -1 when nothing older is left */
	private long next_cursor = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private VoiceReceiver voiceReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.momocard);
		appContext = (AppContext) getApplication();
		pnCode = getIntent().getStringExtra("pncode");

		voiceReceiver = new VoiceReceiver();
		// Registered for the whole life of the screen, not only while it is visible, so playback
		// that ends in the background still clears the rows.
		registerReceiver(voiceReceiver, new IntentFilter(ValueClass.ACTION_VOICE_COMPLETE));

		initView();
		loadCard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here keeps a comment's voice from playing on behind the next screen.
		stopPlayVoice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(voiceReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code here reads extras, so a cancel or a result with no data changes
		// nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_COMMENT:
			// 新评论放在最上面
			lvCommentsData.add(0, (Comment) data.getSerializableExtra("comment"));
			lvCommentsAdapter.notifyDataSetChanged();
			// Hidden so that the next comment is a top-level one again.
			replyLayout.setVisibility(View.GONE);
			break;
		case REQUEST_STORY:
			// The new voice is shown as a local comment at the top instead of reloading the list.
			lvCommentsData.add(0, recordToComment((Record) data.getSerializableExtra("record")));
			lvCommentsAdapter.notifyDataSetChanged();
			break;
		case REQUEST_SHARE:
			Result res = (Result) data.getSerializableExtra("result");
			// SharePage reports its outcome as a Result, whose message is toasted.
			UIHelper.ToastMessage(this, R.layout.toastmessage_text, res.getMessage(), Toast.LENGTH_SHORT);
			break;
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.navigationbar_left);
		back.setBackgroundResource(R.drawable.backward_button);
		back.setOnClickListener(UIHelper.finish(this));
		((TextView) findViewById(R.id.navigationbar_title)).setText("卡片");
		Button shareBtn = (Button) findViewById(R.id.navigationbar_right);
		shareBtn.setText("分享");
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (card == null) {
					return;
				}
				Intent it = new Intent(MOMOCard.this, SharePage.class);
				// Type "1" and share_type "sina" are passed to SharePage together with the code
				// and its picture.
				it.putExtra("type", "1");
				it.putExtra("share_type", "sina");
				it.putExtra("pncode", pnCode);
				it.putExtra("pic_url", card.thumb);
				startActivityForResult(it, REQUEST_SHARE);
			}
		});

		replyLayout = findViewById(R.id.reply_layout);
		replyToTv = (TextView) findViewById(R.id.replyto_tv);

		findViewById(R.id.textCommentBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 回复栏显示时是回复 AppContext.replyParentId 那条评论，否则是新评论
				Intent it = new Intent(MOMOCard.this, CommentPub.class);
				// Comments on this screen use type "1"; LoveCode uses "2".
				it.putExtra("type", "1");
				it.putExtra("pncode", pnCode);
				if (replyLayout.getVisibility() == View.VISIBLE) {
					it.putExtra("parent_id", AppContext.replyParentId);
					it.putExtra("replyto", replyToTv.getText().toString());
				} else {
					it.putExtra("parent_id", "0");
				}
				startActivityForResult(it, REQUEST_COMMENT);
			}
		});
		findViewById(R.id.voiceCommentBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (card == null) {
					return;
				}
				Intent it = new Intent(MOMOCard.this, MOMOCardTellStory.class);
				it.putExtra("pic_url", card.thumb);
				it.putExtra("pncode", pnCode);
				it.putExtra("text", card.content);
				startActivityForResult(it, REQUEST_STORY);
			}
		});

		lvComments_header = getLayoutInflater().inflate(R.layout.momocard_header, null);
		contentImg = (ImageView) lvComments_header.findViewById(R.id.contentImg);
		contentTv = (TextView) lvComments_header.findViewById(R.id.text);
		visitorTv = (TextView) lvComments_header.findViewById(R.id.tv);
		lvComments_header_downAnim = lvComments_header.findViewById(R.id.lvComments_header_downAnim);

		lvComments_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvComments_footer_more = (TextView) lvComments_footer.findViewById(R.id.listview_foot_more);
		// The footer says loading until the first page answers.
		lvComments_footer_more.setText(R.string.load_ing);

		lvCommentsAdapter = new ListViewCommentsAdapter(this, lvCommentsData, R.layout.comments_listitem);
		lvComments = (ListView) findViewById(R.id.listview);
		// Header and footer are added before setAdapter and are not selectable as rows.
		lvComments.addHeaderView(lvComments_header, null, false);
		lvComments.addFooterView(lvComments_footer, null, false);
		lvComments.setAdapter(lvCommentsAdapter);
		lvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载更早的评论
				if (lvDataState == 1 && view.getLastVisiblePosition() == view.getCount() - 1) {
					lvDataState = 2;
					lvComments_footer_more.setText(R.string.load_ing);
					loadComments(String.valueOf(next_cursor));
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 加载卡片: a love code card goes on to LoveCode; a failure shows the server's message.
	 */
	private void loadCard() {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MOMOCard.this);
					return;
				}
				BarCodeContent bcc = (BarCodeContent) msg.obj;
				if (bcc.getError_code() != Result.RESULT_OK) {
					UIHelper.ToastMessage(MOMOCard.this, R.layout.toastmessage_text, bcc.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				// A love code card is handed to LoveCode with its hash and editable flag, and this
				// screen closes so that back skips it.
				if (bcc.lovecode.equals("1")) {
					Intent it = new Intent(MOMOCard.this, LoveCode.class);
					it.putExtra(ValueClass.INTENT_LOVECODE_HASH, bcc.hash);
					it.putExtra("editable", bcc.editable);
					startActivity(it);
					finish();
					return;
				}
				card = bcc;
				imageLoader.download(card.thumb, contentImg, ImageUtils.getImageSizeWithFrameDP(ValueClass.DIP4PHOTO), false);
				contentTv.setText(card.content);
				visitorTv.setText("浏览 " + card.visitor_count + " 次");
				// Comments load only after the card, starting from the newest; until then
				// lvDataState keeps its initial 0, so scrolling starts no paging.
				loadComments("0");
			}
		};
		new Thread() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				try {
					msg.obj = APIClient.getBarCodeContent(appContext, pnCode);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载一页评论, older than max_id ("0": from the newest)
	 */
	private void loadComments(final String max_id) {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == -1) {
					// Setting the state back to 1 lets the next scroll to the bottom retry the
					// same max_id.
					lvDataState = 1;
					lvComments_footer_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MOMOCard.this);
					return;
				}
				CommentsList list = (CommentsList) msg.obj;
				if (list.getResult().getError_code() != Result.RESULT_OK) {
					lvDataState = 1;
					lvComments_footer_more.setText(R.string.load_error);
					UIHelper.ToastMessage(MOMOCard.this, R.layout.toastmessage_text, list.getResult().getMessage(),
							Toast.LENGTH_SHORT);
					return;
				}
				lvCommentsData.addAll(list.getCommentsList());
				lvCommentsAdapter.notifyDataSetChanged();
				// -1 ends paging (state 3); otherwise the cursor becomes the max_id of the next
				// request.
				next_cursor = list.getNext_cursor();
				if (next_cursor == -1) {
					lvDataState = 3;
					// The whole list is checked, so comments added locally also count as not
					// empty.
					lvComments_footer_more.setText(lvCommentsData.isEmpty() ? R.string.message_load_empty
							: R.string.message_load_full);
				} else {
					lvDataState = 1;
					lvComments_footer_more.setText(R.string.load_more);
				}
			}
		};
		new Thread() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				try {
					// Type "1" under pnCode, ten per page, older than max_id.
					msg.obj = APIClient.getCommentsList(appContext, "1", pnCode, max_id, "10");
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 刚发布的语音, shown as the comment it became on the server
	 */
	private Comment recordToComment(Record record) {
		// Needs a logged-in user, because the new voice is shown under that user's name and
		// avatar.
		User user = appContext.getLoginInfo();
		Comment comment = new Comment();
		comment.setCommment_id(record.comment_id);
		comment.setUser_id(user.getUser_id());
		comment.setUser_nickname(user.getNickname());
		comment.setUser_avatar(user.getAvatar());
		comment.setContent(record.content);
		comment.setCreated_at(record.created_at);
		// Parent "0" makes it a top-level comment.
		comment.setParent_id("0");
		return comment;
	}

	/**
	 * 停止播放声音 and clear the rows' playing state
	 */
	private void stopPlayVoice() {
		// Acts only when audio is in use and the service reports that it is playing; MUSIC_STOP
		// goes to the service through startService.
		if (appContext.isAudioWorked() && DisplayService.flag == DisplayService.MUSIC_PLAY) {
			Intent intent = new Intent(this, DisplayService.class);
			intent.putExtra("MSG", DisplayService.MUSIC_STOP);
			startService(intent);
			resetRows();
		}
	}

	private void resetRows() {
		// Sets the downloading and playing marks of every comment to 0, then redraws the list
		// once.
		for (Comment c : lvCommentsData) {
			c.setDownloading(0);
			c.setPlaying(0);
		}
		lvCommentsAdapter.notifyDataSetChanged();
	}

	/**
	 * 语音播放完 (state 5): no row is playing any more
	 */
	class VoiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state reads as 0, and every state other than COMPLETE_MSG is ignored.
			if (intent.getIntExtra("state", 0) == ValueClass.COMPLETE_MSG) {
				resetRows();
			}
		}
	}
}
