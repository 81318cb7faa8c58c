/*
 * Shows one love code. onCreate reads the hash, builds the views, then starts two separate
 * background loads, one for the content and one for the newest comments, each answering on a
 * Handler in this screen. The content arrives as BarcodeData kept in data; page renders it as HTML
 * for loveweb, and the edit button later uses it to fill LoveCodeEdit. New comments and replies
 * come back through onActivityResult and go to the top of the list, while a finished edit reloads
 * only the content. The reply bar views are static so that the adapter can reach them.
 */
package com.symerix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.LoveCodeListViewCommentsAdapter;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.HttpUtil;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.server.bean.BarcodeData;
import com.symerix.server.bean.Comment;
import com.symerix.server.bean.CommentsList;
import com.symerix.server.bean.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱码页: the love code of the hash in extra LOVECODEHASH. Its photo, text and voice are a small
 * page in the WebView loveweb (whose playerStop() pauses the voice), with the comments below
 * (LoveCodeListViewCommentsAdapter; comments of type "2" are kept under the hash). With extra
 * "editable" "1" the owner gets an edit button that opens LoveCodeEdit.
 */
public class LoveCode extends BaseActivity {

	/** 回复栏: the reply buttons of LoveCodeListViewCommentsAdapter show it */
	public static View replyLayout;
	/**
	 * Name of the comment being replied to; its text goes to CommentPub as replyto.
	 */
	public static TextView replyToTv;

	/**
	 * Request codes that onActivityResult uses to tell a posted comment from a finished edit.
	 */
	private static final int REQUEST_COMMENT = 1;
	private static final int REQUEST_EDIT = 2;

	private AppContext appContext;
	private String hash;
	/**
	 * Null until loadLoveCode's answer arrives; the edit button stays invisible until then, so its
	 * click handler can read it.
	 */
	private BarcodeData data;

	private WebView loveweb;
	private ListView lvComments;
	/**
	 * Newest comment first; the adapter holds this same list, so each change needs
	 * notifyDataSetChanged.
	 */
	private List<Comment> lvCommentsData = new ArrayList<Comment>();
	private LoveCodeListViewCommentsAdapter lvCommentsAdapter;
	private Button editBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.momocard);
		appContext = (AppContext) getApplication();
		hash = getIntent().getStringExtra(ValueClass.INTENT_LOVECODE_HASH);
		initView();
		loadLoveCode();
		loadComments();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls the page's playerStop, so the voice doesn't keep playing while another screen such
		// as LoveCodeEdit is in front.
		loveweb.loadUrl("javascript:playerStop()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// A new comment goes to index 0, and hiding the reply bar makes the next comment a
		// top-level one again.
		if (requestCode == REQUEST_COMMENT && intent != null) {
			lvCommentsData.add(0, (Comment) intent.getSerializableExtra("comment"));
			lvCommentsAdapter.notifyDataSetChanged();
			replyLayout.setVisibility(View.GONE);
		}
		// Needs no intent data; only the content is fetched again, and the comment list stays as
		// it is.
		if (requestCode == REQUEST_EDIT) {
			// 编辑完成，重新加载爱码内容
			loadLoveCode();
		}
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.navigationbar_left);
		back.setBackgroundResource(R.drawable.backward_button);
		back.setOnClickListener(UIHelper.finish(this));
		((TextView) findViewById(R.id.navigationbar_title)).setText("爱码");
		editBtn = (Button) findViewById(R.id.navigationbar_right);
		editBtn.setText(R.string.edit);
		// INVISIBLE keeps the button's space in the title bar; it is shown only after the content
		// loads, and only for an editable code.
		editBtn.setVisibility(View.INVISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(LoveCode.this, LoveCodeEdit.class);
				it.putExtra(ValueClass.INTENT_LOVECODE_HASH, hash);
				it.putExtra(ValueClass.INTENT_LOVECODE_PHOTO_CONTENT, data.photo.content);
				it.putExtra(ValueClass.INTENT_LOVECODE_TXT_CONTENT, data.text.content);
				it.putExtra(ValueClass.INTENT_LOVECODE_RECORD_CONTENT, data.record.content);
				// duration is a string in BarcodeData and is passed as an int, so it must hold
				// only digits.
				it.putExtra(ValueClass.INTENT_LOVECODE_RECORD_DURATION, Integer.parseInt(data.record.duration));
				startActivityForResult(it, REQUEST_EDIT);
			}
		});
		findViewById(R.id.voiceCommentBtn).setVisibility(View.GONE);

		replyLayout = findViewById(R.id.reply_layout);
		replyToTv = (TextView) findViewById(R.id.replyto_tv);
		findViewById(R.id.textCommentBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(LoveCode.this, CommentPub.class);
				it.putExtra("type", "2");
				it.putExtra("pncode", hash);
				// With the reply bar showing, the comment becomes a reply to
				// AppContext.replyParentId; otherwise parent_id "0" marks a top-level comment.
				if (replyLayout.getVisibility() == View.VISIBLE) {
					it.putExtra("parent_id", AppContext.replyParentId);
					it.putExtra("replyto", replyToTv.getText().toString());
				} else {
					it.putExtra("parent_id", "0");
				}
				startActivityForResult(it, REQUEST_COMMENT);
			}
		});

		View header = getLayoutInflater().inflate(R.layout.lovecode_header, null);
		loveweb = (WebView) header.findViewById(R.id.loveweb);
		// JavaScript must be on for onPause's playerStop call to run.
		loveweb.getSettings().setJavaScriptEnabled(true);

		lvCommentsAdapter = new LoveCodeListViewCommentsAdapter(this, lvCommentsData, R.layout.comments_listitem,
				loveweb);
		lvComments = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, and false keeps the page from being selected like
		// a row.
		lvComments.addHeaderView(header, null, false);
		lvComments.setAdapter(lvCommentsAdapter);
	}

	/**
	 * 加载爱码内容 and show it in loveweb
	 */
	private void loadLoveCode() {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// -1 marks a failed fetch; the page stays empty and the edit button stays hidden.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LoveCode.this);
					return;
				}
				data = (BarcodeData) msg.obj;
				// API_URL as the base lets relative photo and voice paths in the content resolve
				// against the server.
				loveweb.loadDataWithBaseURL(HttpUtil.API_URL, page(data), "text/html", "utf-8", null);
				if ("1".equals(getIntent().getStringExtra("editable"))) {
					editBtn.setVisibility(View.VISIBLE);
				}
			}
		};
		new Thread() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				try {
					msg.obj = APIClient.getLoveCodeData(appContext, hash);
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
	 * 爱码的页面: the photo, the text and a player for the voice; playerStop() pauses it.
	 */
	private String page(BarcodeData data) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		html.append("<script>function playerStop(){var a=document.getElementById('player');if(a){a.pause();}}</script>");
		html.append("</head><body style=\"margin:12px\">");
		if (!StringUtils.isEmpty(data.photo.content)) {
			// Each value is escaped before it goes into the markup, so a quote in a URL or a < in
			// the text stays text.
			html.append("<img src=\"").append(escape(data.photo.content)).append("\" style=\"width:100%\"/>");
		}
		if (!StringUtils.isEmpty(data.text.content)) {
			html.append("<p>").append(escape(data.text.content)).append("</p>");
		}
		if (!StringUtils.isEmpty(data.record.content)) {
			html.append("<audio id=\"player\" controls src=\"").append(escape(data.record.content)).append("\"></audio>");
			// The double quote after the duration is the seconds mark: a duration of 12 shows as
			// 12".
			html.append("<span>").append(data.record.duration).append("\"</span>");
		}
		html.append("</body></html>");
		return html.toString();
	}

	private static String escape(String s) {
		// & is replaced first so the other entities are not escaped twice: "a<b" becomes a&lt;b,
		// not a&amp;lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * 加载评论 (type "2", under the hash): the newest twenty
	 */
	private void loadComments() {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LoveCode.this);
					return;
				}
				CommentsList list = (CommentsList) msg.obj;
				// A server error only shows its message; the list is left as it is.
				if (list.getResult().getError_code() != Result.RESULT_OK) {
					UIHelper.ToastMessage(LoveCode.this, R.layout.toastmessage_text, list.getResult().getMessage(),
							Toast.LENGTH_SHORT);
					return;
				}
				// Appended rather than replaced, so a comment posted before this answer arrives
				// stays at the top.
				lvCommentsData.addAll(list.getCommentsList());
				lvCommentsAdapter.notifyDataSetChanged();
			}
		};
		new Thread() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				try {
					// Type "2" under the hash, from the newest (max_id "0"), twenty at most; there
					// is no paging on this screen.
					msg.obj = APIClient.getCommentsList(appContext, "2", hash, "0", "20");
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
