/*
 * Shows a paged list of messages fetched through AppContext, with pull-to-refresh at the top and
 * load-more at the bottom. Each fetch runs on a worker thread in loadlvMessagesData, which posts
 * the reply to lvMessagesHandler with an action code: 1 for the first load, 2 for a pull refresh
 * and 3 for load more. The handler runs on the UI thread: it merges the messages into
 * lvMessagesData, updates next_cursor and sets lvDataState, and lvDataState decides whether a
 * later scroll may request more. Voice playback is stopped on pause and destroy, and a completion
 * broadcast resets every item's play flags.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.adapter.ListViewMessagesAdapter;
import com.symerix.app.audio.DisplayService;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.widget.NewDataToast;
import com.symerix.app.widget.PullToRefreshListView;
import com.symerix.server.bean.Message;
import com.symerix.server.bean.MessagesList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageLib extends BaseActivity {

	/**
	 * Backing list handed to the adapter, so changes show after notifyDataSetChanged; it is only
	 * changed on the UI thread, by the handler and the voice reset code.
	 */
	private List<Message> lvMessagesData = new ArrayList<Message>();
	private ListViewMessagesAdapter lvMessagesAdapter;
	private View lvMessages_footer;
	private TextView lvMessages_footer_more;
	private ImageView lvMessages_footer_progressbar;
	private Handler lvMessagesHandler;

	private AppContext appContext;

	private AnimationDrawable footerLoadingAnim;

	/** listViewItemsLIB的总数据状态 */
	private int lvDataState;

	private PullToRefreshListView lvMessages;

	private VoiceReceiver voiceReceiver;
	/**
	 * Sent as max_id for load-more requests. It starts at 0 and is taken from each successful
	 * reply, or from the last item's id after a pull refresh. The handler treats -1 as the end of
	 * the list.
	 */
	private long next_cursor=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_page);

		
		appContext = (AppContext)getApplication();
		

		
		// Registered before the list is built and unregistered in onDestroy; its callback clears
		// the play state of every item once playback completes.
		voiceReceiver = new VoiceReceiver();
		IntentFilter voiceFilter = new IntentFilter();
		voiceFilter.addAction("action.voice_complete");
		registerReceiver(voiceReceiver, voiceFilter);
		
		// The list view must exist first, because initMessagesData sets the header state on
		// lvMessages and starts the first load.
		initMessagesListView();

		initMessagesData();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopPlayVoice();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayVoice();
		unregisterReceiver(voiceReceiver);
		System.gc();
	}
	

	/**
	 * The listeners built here pass lvMessagesHandler, which is only assigned in initMessagesData,
	 * so they rely on that method having run before any user gesture.
	 */
	private void initMessagesListView() {
		lvMessagesAdapter = new ListViewMessagesAdapter(this, lvMessagesData,
				R.layout.message_listitem);

		lvMessages_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);

		lvMessages_footer_more = (TextView) lvMessages_footer
				.findViewById(R.id.listview_foot_more);

		lvMessages_footer_progressbar = (ImageView) lvMessages_footer
				.findViewById(R.id.listview_foot_loading);

		// Both footer parts stay hidden until a reply decides which footer text to show.
		lvMessages_footer_more.setVisibility(View.INVISIBLE);
		lvMessages_footer_progressbar.setVisibility(View.INVISIBLE);

		lvMessages_footer_progressbar
				.setBackgroundResource(R.anim.loading_page_loading);
		footerLoadingAnim = (AnimationDrawable) lvMessages_footer_progressbar
				.getBackground();
		footerLoadingAnim.setOneShot(false);

		lvMessages = (PullToRefreshListView) findViewById(R.id.listview);
		lvMessages.setDividerHeight(0);
		lvMessages.addFooterView(lvMessages_footer);// 添加底部视图，必须在setAdapter前
		lvMessages.setAdapter(lvMessagesAdapter);
		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// Position 0 is the pull-to-refresh header. The Message comes from the tag of a
			// clicked TextView, or else from the tag of the row's avatar image, and a row without
			// a tag is ignored.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvMessages_footer)
					return;

				// 点击
				Message message;
				if(view instanceof TextView)
					message = (Message) view.getTag();
				else{
					ImageView img  = (ImageView) view.findViewById(R.id.avatar);
					message = (Message) img.getTag();					
				}
					
				if (message == null)
					return;

				UIHelper.showMessageOptionDialog(MessageLib.this,appContext,message);			
			}
		});
		lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Forwarded so the pull-to-refresh view can track scrolling itself.
				lvMessages.onScrollStateChanged(view, scrollState);

				if (lvMessagesData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// The footer counts as reached when it is the last visible position; any exception
				// while locating it leaves scrollEnd false, so nothing loads.
				try {
					if (view.getPositionForView(lvMessages_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// lvDataState 1 means more can be loaded. Setting it to 2 before the request stops
				// later scroll events from starting another request until the handler sets a new
				// state. The handler also uses 3 for all loaded and 4 for empty.
				if (scrollEnd && lvDataState == 1) {
					lvDataState = 2;
					lvMessages_footer_more.setText(R.string.load_ing);
					lvMessages_footer_more.setVisibility(View.VISIBLE);
					lvMessages_footer_progressbar.setVisibility(View.VISIBLE);
					footerLoadingAnim.start();
					// Load-more asks for 10 messages below next_cursor with an empty since_id, and
					// action 3 makes the handler append them.
					loadlvMessagesData(String.valueOf(next_cursor), "", "10", lvMessagesHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMessages.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvMessages.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {

				// With no items, a refresh sends since_id 0 like the first load. Otherwise the id
				// of the newest item, at index 0, is sent as since_id. Both are handled as action
				// 2.
				if (lvMessagesData.isEmpty()) {
					loadlvMessagesData("0", "0", "10", lvMessagesHandler,
							2);
				} else {
					
					loadlvMessagesData("0", lvMessagesData.get(0).getMessage_id(), "10", lvMessagesHandler,
							2);

				}

			}
		});

	}

	/**
	 * 线程加载uilistviewitem数据
	 */
	private void initMessagesData() {
		// msg.what holds the number of messages received, or -1 with an AppException in msg.obj,
		// and msg.arg1 holds the action. The handler is created here on the UI thread, so every
		// callback runs there and may touch views and lvMessagesData.
		lvMessagesHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int newdata = 0;
				if (msg.what >= 0) {
					MessagesList list =  (MessagesList) msg.obj;
					// Taken here, on the UI thread that reads it, not on the loading thread.
					next_cursor =  list.getNext_cursor();
					list.getNotice();
					
					// listView数据处理
					switch (msg.arg1) {
					// The first load replaces whatever the list held.
					case 1:
						lvMessagesData.clear();// 先清除原有数据
						lvMessagesData.addAll(list.getMessagesList());
						break;
					
					case 2:
						// Ten is the page size every request asks for. A short page of, say, 3
						// messages is put above the current items and counts as 3 new ones. A full
						// page of 10 or more replaces the whole list instead.
						if (msg.what < Integer.valueOf("10")) { 
							if (msg.what != 0) {
								lvMessagesData.addAll(0, list.getMessagesList());
							}
							newdata = list.getMessagesList().size();
							
							if (!lvMessagesData.isEmpty()) {
								// The cursor is reset to the id of the last item shown. This
								// overrides the value the reply gave.
								next_cursor = Long.valueOf(lvMessagesData.get(lvMessagesData.size()-1).getMessage_id());
							}
							Logger.i(String.valueOf(lvMessagesData.size()));
						} else {
							lvMessagesData.clear();// 先清除原有数据
							lvMessagesData.addAll(list.getMessagesList());
							newdata = list.getMessagesList().size();
							// The list holds at least 10 items here, so the last index is valid.
							next_cursor = Long.valueOf(lvMessagesData.get(lvMessagesData.size()-1).getMessage_id());
						}
						break;
					case 3:
						// Load more appends older messages at the end, and next_cursor keeps the
						// reply's value.
						lvMessagesData.addAll(list.getMessagesList());
						break;
						
					}

					// A short page with next_cursor -1 shows the full-list text and state 3. Any
					// non-empty reply with another cursor reopens load-more. An empty reply still
					// reopens it while fewer items are shown than total_number. For example, what
					// 10 with cursor 57 gives state 1.
					if (msg.what < 10 && next_cursor == -1) {

						lvDataState = 3;
						lvMessagesAdapter.notifyDataSetChanged();
						lvMessages_footer_more.setText(R.string.message_load_full);
						
						lvMessages_footer_more.setVisibility(View.VISIBLE);
					} else if (msg.what >= 1&&next_cursor != -1) {
							lvDataState = 1;
							lvMessagesAdapter.notifyDataSetChanged();
							lvMessages_footer_more.setText(R.string.load_more);
							lvMessages_footer_more.setVisibility(View.VISIBLE);
						}
					else if (lvMessagesData.size()<Long.valueOf(list.getTotal_number())&&next_cursor != -1) {
						lvDataState = 1;
						lvMessagesAdapter.notifyDataSetChanged();
						lvMessages_footer_more.setText(R.string.load_more);
						lvMessages_footer_more.setVisibility(View.VISIBLE);
					}
					
					
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lvDataState = 1;
					// State 1 after an error lets the next scroll to the bottom try again.
					lvMessages_footer_more.setText(R.string.load_error);
					lvMessages_footer_more.setVisibility(View.VISIBLE);
					((com.symerix.app.tools.AppException) msg.obj).makeToast(MessageLib.this);
				}
				// An empty list overrides any state set above with state 4, which also stops
				// load-more.
				if (lvMessagesData.isEmpty()) {
					lvDataState = 4;
					lvMessages_footer_more.setText(R.string.message_load_empty);
					lvMessages_footer_more.setVisibility(View.VISIBLE);
				}
				// The loading image is hidden after every reply, errors included.
				lvMessages_footer_progressbar.setVisibility(View.GONE);

				if (msg.arg1 == 2) {
					// 完成下拉刷新
					lvMessages.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					// 并定位到第一页刚刷新的第一行
					lvMessages.smoothScrollToPosition(0);
					// The toast only plays a sound when there is new data and app sound is
					// enabled.
					if (newdata > 0) {
						NewDataToast.makeText(
								getBaseContext(),
								getString(R.string.new_data_toast_message,
										newdata),
								appContext.isAppSound()).show(); 
					} else {
						NewDataToast.makeText(
								getBaseContext(),
								getString(R.string.new_data_toast_none),
								false).show(); // 没有最新数据的提示
					}
				}
				// The first load started with the header in REFRESHING, and setting DONE here
				// hides it again.
				if (msg.arg1 == 1) {
					lvMessages.state = PullToRefreshListView.DONE;
					lvMessages.changeHeaderViewByState();
				}
			}
		};
		
		// 加载listview数据
		lvMessages.state = PullToRefreshListView.REFRESHING;
		lvMessages.changeHeaderViewByState();
		
		loadlvMessagesData("0", "0", "10", lvMessagesHandler,
				1);
	}

	/**
	 * 加载message列表数据
	 * 
	 * @param max_id
	 * @param since_id
	 * @param count
	 * @param handler
	 * @param action
	 */
	private void loadlvMessagesData(final String max_id, final String since_id,final String count,
			final Handler handler, final int action) {
		// Actions 2 and 3 pass isRefresh true to getMessagesList, and action 1 passes false. On
		// success, what is the number of messages and obj is the list. On AppException, what is -1
		// and obj is the exception. arg1 always carries the action.
		new Thread() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					MessagesList messagesList = appContext.getMessagesList(max_id,since_id,count, isRefresh);
					msg.what = messagesList.getMessagesList().size();
					msg.obj = messagesList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 停止播放声音
	 */
	private void stopPlayVoice() {
		// Acts only when audio is in use and DisplayService reports it is playing. The stop
		// command goes to the service as the MSG extra, and then every item's downloading and
		// playing flags are cleared so the rows redraw as idle.
		if(appContext.isAudioWorked()&&DisplayService.flag==DisplayService.MUSIC_PLAY) {		
			Intent intent = new Intent();
			intent.setClass(MessageLib.this,
					DisplayService.class);
			intent.putExtra("MSG", DisplayService.MUSIC_STOP);
			startService(intent);

			for (Message m1 : lvMessagesData) {
				m1.setDownloading(0);
				m1.setPlaying(0);
			}
			lvMessagesAdapter.notifyDataSetChanged();
		}
	}
	
	public void backButton(View v) {
		finish();
	}

	
	/**
	 * description:语音广播
	 * */
	class VoiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra reads as 0. Only COMPLETE_MSG is handled, and it clears the
			// play flags of every item.
			int mState = intent.getIntExtra("state", 0);
			switch(mState) {
			case ValueClass.COMPLETE_MSG:
				for (Message m1 : lvMessagesData) {
					m1.setDownloading(0);
					m1.setPlaying(0);
				}
				lvMessagesAdapter.notifyDataSetChanged();
				break;
			}
		}
		
	}

}
