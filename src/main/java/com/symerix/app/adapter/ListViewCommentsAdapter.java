/*
 * Binds the comments of a MOMOCard screen to list rows: avatar, nickname, relative time, reply
 * marker, and either text with emotions or a voice button. Each Comment carries its own playing
 * and downloading flags, and getView draws the play icon or the loading animation from them, so
 * the state survives row reuse. Tapping a voice button clears every comment's flags and marks this
 * one as downloading. It then fetches the audio through the static AsyDownAudio and starts
 * DisplayService to play, switch or stop, depending on DisplayService.flag and mp3Info. The reply
 * button writes into static fields of MOMOCard and AppContext.
 */
package com.symerix.app.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerix.R;
import com.symerix.app.audio.AsyDownAudio;
import com.symerix.app.audio.DisplayService;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AsyParseText;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.app.ui.MOMOCard;
import com.symerix.server.bean.Comment;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 评论列表适配器
 * 
 */
public class ListViewCommentsAdapter extends BaseAdapter {

	private List<Comment> listItems;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private final MOMOCard context;

	/**
	 * Static, so every adapter shares one downloader, and each constructor call replaces it with a
	 * new AsyDownAudio.
	 */
	static AsyDownAudio downloader;// 异步下载音频类
	WebImageLoaderWithRelativeLayout imageLoader = new WebImageLoaderWithRelativeLayout();// 自定义图片转换类

	/**
	 * Loaded once per adapter and reused by every text row when emotions are parsed.
	 */
	private JSONObject emotionsJson;// 表情json

	static class ListItemView { // 自定义控件集合
		public ImageView avatar;
		public TextView nickname;
		public TextView created_at;
		public TextView text;
		public Button voice;
		public ImageView voicePb;
		public TextView replyer;
		public Button reply;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param data
	 *            listItmes数据源
	 * @param resource
	 *            布局视图
	 */
	public ListViewCommentsAdapter(MOMOCard context,
			List<Comment> data, int resource) {
		this.context = context;
		this.listItems = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.emotionsJson = UIHelper.getEmotionJson(context);
		downloader = new AsyDownAudio();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			listItemView.nickname = (TextView) convertView
					.findViewById(R.id.nicknameTv);
			listItemView.created_at = (TextView) convertView
					.findViewById(R.id.createdatTv);
			listItemView.text = (TextView) convertView.findViewById(R.id.textTv);
			listItemView.voice = (Button) convertView.findViewById(R.id.voiceBtn);
			listItemView.voicePb = (ImageView) convertView
					.findViewById(R.id.downPb);
			listItemView.reply = (Button) convertView
					.findViewById(R.id.reply_button);
			listItemView.replyer = (TextView) convertView
					.findViewById(R.id.replyer);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final Comment comment = listItems.get(position);
		// 设置头像
		if (StringUtils.isEmpty(comment.getUser_avatar())) {
			listItemView.avatar.setImageResource(R.drawable.default_avatar);
		} else {
			// The default avatar is set first in both branches, so a reused row does not show the
			// last comment's picture while the download runs.
			listItemView.avatar.setImageResource(R.drawable.default_avatar);
			imageLoader.download(comment.getUser_avatar(),
					listItemView.avatar,
					ImageUtils.dip2px(context, 30.0F), false);
		}
		listItemView.avatar.setTag(comment);
		listItemView.nickname.setText(comment.getUser_nickname());
		listItemView.nickname.setTag(comment);
		// created_at goes through phpLongtoDate before friendly_time turns the date into relative
		// text.
		listItemView.created_at.setText(StringUtils.friendly_time(StringUtils
				.phpLongtoDate(comment.getCreated_at())));
		listItemView.text.setTag(comment);
		// 动画图片初始状态
		if (comment.getPlaying() == 0 || comment.getDownloading() == 0) {
			listItemView.voicePb
					.setBackgroundResource(R.drawable.commentlist_play_button_display_logo);
		}
		// 播放中显示暂停图标
		if (comment.getPlaying() == 1) {
			listItemView.voicePb
					.setBackgroundResource(R.drawable.commentlist_play_button_pause_logo);
		}
		// 下载中显示"装载中"动画
		if (comment.getDownloading() == 1) {
			startAnim(listItemView.voicePb);
		}
		// 解析文字或语音
		parse(comment.getContent(), listItemView.voice, listItemView.text,
				position, listItemView.voicePb);

		// A comment counts as a reply only when parent_id is not "0" and its parent comment has a
		// non-empty id. In that case getParentComment must not return null, and the line names the
		// parent's author.
		if (comment.getParent_id().equals("0")
				|| StringUtils.isEmpty(comment.getParentComment()
						.getComment_id())) {
			listItemView.replyer.setVisibility(View.GONE);
		} else {
			listItemView.replyer.setVisibility(View.VISIBLE);
			listItemView.replyer.setText("回复  "
					+ comment.getParentComment().getUser_nickname());
		}

		listItemView.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply bar and its label are static MOMOCard views, and the parent id is held
				// in the static AppContext.replyParentId.
				MOMOCard.replyLayout.setVisibility(View.VISIBLE);
				MOMOCard.replyToTv.setText("回复:"
						+ comment.getUser_nickname());
				AppContext.replyParentId = comment.getCommment_id();
			}
		});
		return convertView;
	}

	/**
	 * 判断字符串类型并解析
	 * 
	 * @param content
	 *            文字内容
	 * @param btn
	 *            语音控件
	 * @param tv
	 *            文字控件
	 * @param pos
	 *            列表位置
	 * @param downPb
	 *            语音下载控件
	 */
	private void parse(String content, final Button btn, final TextView tv,
			final int pos, final ImageView downPb) {
		// Voice takes priority over text: content that contains the record tag shows the button
		// and the icon and hides the text.
		if (!StringUtils.isEmpty(content)) {
			// 语音格式：[record duration=时长]音频地址.mp3[/record]
			Pattern pattern = Pattern
					.compile("\\[record duration=(\\d+)\\](http://.*.mp3)\\[/record\\]");
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				final String duration = matcher.group(1);
				final String url = matcher.group(2);
				btn.setVisibility(View.VISIBLE);
				downPb.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				btn.setText(duration + "\"");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every comment is reset first, so at most this one shows loading or
						// pause. The first refresh draws the reset, and the second draws this
						// row's animation.
						setDefault();
						notifyDataSetChanged();
						final Intent intent = new Intent();
						intent.setClass(context, DisplayService.class);
						listItems.get(pos).setDownloading(1);
						notifyDataSetChanged();
						// A null file or a success value of 2 counts as a failure: a toast is
						// shown and the row goes back to idle.
						downloader.loadAudio(url,
								new AsyDownAudio.AudioCallback() {
									@Override
									public void audioLoaded(String url,
											File audioFile, int success) {
										if (audioFile != null
												&& success != 2) {
											// While the player is in MUSIC_PLAY, the same file as
											// mp3Info means this tap stops it, and another file is
											// sent as NEW_MSG with its path. In MUSIC_STOP the
											// file is sent as MUSIC_PLAY. Any other flag does
											// nothing and leaves the row marked as downloading.
											switch (DisplayService.flag) {
											case DisplayService.MUSIC_PLAY:
												if (DisplayService.mp3Info
														.equals(audioFile
																.getPath())) {
													intent.putExtra(
															"MSG",
															DisplayService.MUSIC_STOP);
													listItems.get(
															pos)
															.setDownloading(0);
													listItems.get(
															pos)
															.setPlaying(0);
													notifyDataSetChanged();
													context.startService(intent);
												} else {
													intent.putExtra(
															"MSG",
															DisplayService.NEW_MSG);
													intent.putExtra(
															"path",
															audioFile
																	.getPath());
													context.startService(intent);
													listItems.get(
															pos)
															.setDownloading(0);
													listItems.get(
															pos)
															.setPlaying(1);
													notifyDataSetChanged();
													// 动画
													MOMOCard.lvComments_header_downAnim
															.setBackgroundResource(R.drawable.momocard_display_button_display_logo);
												}
												break;
											case DisplayService.MUSIC_STOP:
												intent.putExtra(
														"path",
														audioFile
																.getPath());
												intent.putExtra(
														"MSG",
														DisplayService.MUSIC_PLAY);
												context.startService(intent);
												listItems.get(
														pos)
														.setDownloading(0);
												listItems.get(
														pos)
														.setPlaying(1);
												notifyDataSetChanged();
												break;

											default:
												break;
											}
										} else {
											UIHelper.ToastMessage(
													context,
													R.string.voice_load_error);
											listItems.get(
													pos)
													.setDownloading(0);
											listItems.get(
													pos)
													.setPlaying(0);
											notifyDataSetChanged();
										}
									}
								});
					}
				});
			} else {
				// Content without a voice tag is shown as text, and AsyParseText parses emotion
				// codes in it against emotionsJson.
				btn.setVisibility(View.GONE);
				downPb.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				// 解析表情
				AsyParseText.parseEmotion(context, emotionsJson, content, tv);
			}
		} else {
			// No content: nothing of the row's earlier comment stays
			btn.setVisibility(View.GONE);
			downPb.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			AsyParseText.parseEmotion(context, emotionsJson, "", tv);
		}
	}

	/**
	 * 设置播放状态，如果重新点击播放，则需要重置列表中播放状态
	 */
	private void setDefault() {
		// Flags are cleared on all comments, not only on visible rows, so after a tap at most one
		// comment carries playing or downloading.
		for (Comment comment : listItems) {
			comment.setDownloading(0);
			comment.setPlaying(0);
		}
	}

	/**
	 * 启动"缓冲中"动画
	 */
	private void startAnim(final ImageView downPb) {
		downPb.setVisibility(View.VISIBLE);
		// The drawable is set as the background and looped (setOneShot false) until getView gives
		// the row another background.
		downPb.setBackgroundResource(R.anim.voice_downloading);
		AnimationDrawable downAnim = (AnimationDrawable) downPb
				.getBackground();
		downAnim.setOneShot(false);
		downAnim.start();
	}
}
