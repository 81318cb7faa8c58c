/*
 * Lets the user write a short text comment, or a reply when the parent_id extra is anything other
 * than "0", and posts it through the application context. The caller passes type, pncode,
 * parent_id and replyto as intent extras, and initView uses parent_id to choose the title and show
 * the reply target. Tapping publish checks the text and the login state, then runs the network
 * call on a worker thread and hands the outcome to a main-thread Handler. On success the returned
 * Comment goes back to the caller as the activity result; on failure the loading panel hides and
 * the button is enabled again.
 */
package com.symerix.app.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.Comment;
import com.symerix.server.bean.Result;

/**
 * 动态评论/回复界面
 */
public class CommentPub extends BaseActivity{
	private LinearLayout pubingLayout;
	private ImageView loadingAnim;
	private EditText mContent;
	private Button cancelBtn;
	/**
	 * Name of the comment being answered; it is only displayed when parent_id is not "0".
	 */
	private String replyto;
	private TextView replyToTv;
	private RelativeLayout replyLayout;
	private TextView titleTv;
	private Button pubBtn;
	/**
	 * pnCode, type and parent_id come from the intent and are passed unchanged to pubTextComment.
	 */
	private String pnCode;
	private String type;
	private String parent_id;
	/**
	 * Filled in on each publish tap and read by the worker thread when it calls pubTextComment.
	 */
	private String content;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_comment_reply);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 接收从其它页面传递进来的参数
		type = getIntent().getStringExtra("type");
		pnCode = getIntent().getStringExtra("pncode");
		parent_id = getIntent().getStringExtra("parent_id");
		replyto = getIntent().getStringExtra("replyto");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 初始化视图组件
	 */
	private void initView() {
		replyLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		replyToTv = (TextView) findViewById(R.id.replyto_tv);
		// 绑定回退按钮
		cancelBtn = (Button) findViewById(R.id.back);
		titleTv = (TextView) findViewById(R.id.titleTv);
		pubBtn = (Button) findViewById(R.id.pub_button);
		// 绑定评论内容输入框
		mContent = (EditText) findViewById(R.id.tweet_pub_content);
		pubingLayout = (LinearLayout) findViewById(R.id.pubing_message);
		loadingAnim = (ImageView) findViewById(R.id.loading_anim);
        // "0" marks a top-level comment, so the reply row stays hidden and the title reads as a
        // comment; any other id is treated as a reply.
        if(!parent_id.equals("0")){
        	replyLayout.setVisibility(View.VISIBLE);
        	replyToTv.setText(replyto);
        	titleTv.setText("回复");
        }else{
        	titleTv.setText("评论");
        }
		cancelBtn.setOnClickListener(UIHelper.finish(this));
		pubBtn.setOnClickListener(publishClickListener);
	}

	/**
	 * 发布按钮点击事件处理
	 */
	private View.OnClickListener publishClickListener = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			content = mContent.getText().toString(); // 获取评论内容
			// Empty text is checked before length; the limit counts Java chars, so 140 characters
			// pass and 141 are rejected.
			if(StringUtils.isEmpty(content)){
				UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
			}else if(content.length() > 140){
				UIHelper.ToastMessage(v.getContext(), "文字不可以超过140字");
			}else {
				final AppContext ac = (AppContext)getApplication();
				// When not logged in, the login screen opens and the method returns before the
				// animation starts or the button is disabled, so the user can tap again
				// afterwards.
				if(!ac.isLogin()){
					UIHelper.showLogin(CommentPub.this, false);
					return;
				}else{
					// 显示"正在发布"消息动画
					loadingAnim.setBackgroundResource(R.anim.loading_page_loading);
					AnimationDrawable anim = (AnimationDrawable) loadingAnim.getBackground();
					anim.setOneShot(false); // 设置重复播放
					anim.start(); // 开始播放
					pubingLayout.setVisibility(View.VISIBLE);
					// One post at a time: a second tap would post the comment twice.
					pubBtn.setEnabled(false);
					// Created inside onClick on the UI thread, so handleMessage runs on the main
					// thread where the views can be changed; what 1 carries a Comment and any
					// other value carries an AppException.
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							if(msg.what == 1){
								Comment comment = (Comment) msg.obj;
								// A Comment can come back with a server error code; only RESULT_OK
								// closes the screen, otherwise the server message is shown.
								if(comment.getResult().getError_code() == Result.RESULT_OK){
									// 回传评论内容到上一页
									Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("comment", (Comment) msg.obj);
									intent.putExtras(b);
									// The caller receives the new comment under the key "comment"
									// together with RESULT_OK.
									setResult(RESULT_OK, intent);
									finish();
								}else{
									// 隐藏动画
									pubingLayout.setVisibility(View.GONE);
									pubBtn.setEnabled(true);
									UIHelper.ToastMessage(CommentPub.this, R.layout.toastmessage_text, comment.getResult().getMessage() , Toast.LENGTH_SHORT);
								}
							}else {
								pubingLayout.setVisibility(View.GONE);
								pubBtn.setEnabled(true);
								((AppException)msg.obj).makeToast(CommentPub.this);
							}
						};
					};
					// Each tap that gets this far sends exactly one message, either from the try
					// or from the catch.
					new Thread(){
						public void run() {
							Message msg = new Message();
							try {
								Comment comment = ac.pubTextComment(type, pnCode, parent_id, content);
								msg.what = 1;
								msg.obj = comment;
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = -1;
								// The exception itself becomes msg.obj so the handler can show its
								// toast.
								msg.obj = e;
							}
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		}};
}
