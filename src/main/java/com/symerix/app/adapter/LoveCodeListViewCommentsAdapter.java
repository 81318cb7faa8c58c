/*
 * Binds a list of Comment objects to rows, plays voice comments through DisplayService and starts
 * a reply to a chosen comment. getView fills each recycled row from a ListItemView holder, picks
 * the voice icon from the comment's playing and downloading flags, shows the "reply to" line for
 * child comments, and wires the reply button to static fields of LoveCode and AppContext. parse
 * shows either a voice button or emotion-rendered text; a voice click first calls playerStop() in
 * the WebView, then resets every comment's flags, downloads the audio and sends a command to
 * DisplayService. Row state lives only in the flags of listItems, redrawn through
 * notifyDataSetChanged.
 */
package com.symerix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.symerix.app.ui.LoveCode;
import com.symerix.server.bean.Comment;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoveCodeListViewCommentsAdapter extends BaseAdapter{
	
	private Context context;
	private List<Comment> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private JSONObject emotionsJson;
	WebImageLoaderWithRelativeLayout imageLoader= new WebImageLoaderWithRelativeLayout();
	/**
	 * Static, so all adapter instances share it and each constructor replaces it.
	 */
	static AsyDownAudio downloader;
	/**
	 * Receives the playerStop() call before any voice plays; the first constructor makes its own
	 * WebView, the second uses the caller's.
	 */
	private WebView web;
	
	static class ListItemView {
		public ImageView avatar;
		public TextView nickname;
		public TextView created_at;
		public TextView text;
		public Button voice;
		public ImageView voicePb;
		public Button reply;
		public TextView replyer;
	}
	
	
	public LoveCodeListViewCommentsAdapter(Context context, List<Comment> data, int itemViewResource) {
		this.context = context;
		this.listItems = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		emotionsJson = UIHelper.getEmotionJson(context);
		web=new WebView(context);
		downloader = new AsyDownAudio();
	}
	
	public LoveCodeListViewCommentsAdapter(Context context, List<Comment> data, int itemViewResource,WebView web) {
		this.context = context;
		this.listItems = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		emotionsJson = UIHelper.getEmotionJson(context);
		this.web = web;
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
		// The id is the position, not a comment id, so it shifts when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			listItemView.nickname = (TextView) convertView.findViewById(R.id.nicknameTv);
			listItemView.created_at = (TextView) convertView.findViewById(R.id.createdatTv);
			listItemView.text = (TextView) convertView.findViewById(R.id.textTv);
			listItemView.voice = (Button) convertView.findViewById(R.id.voiceBtn);
			listItemView.voicePb = (ImageView) convertView.findViewById(R.id.downPb);
			listItemView.reply = (Button) convertView.findViewById(R.id.reply_button);
			listItemView.replyer = (TextView) convertView.findViewById(R.id.replyer);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		final Comment comment=listItems.get(position);
		if(StringUtils.isEmpty(comment.getUser_avatar())) {
			listItemView.avatar.setImageResource(R.drawable.default_avatar);
		}else{
			// The default avatar is set before the download, so a reused row does not show the old
			// picture meanwhile.
			listItemView.avatar.setImageResource(R.drawable.default_avatar);			
			imageLoader.download(comment.getUser_avatar(),listItemView.avatar,ImageUtils.dip2px(context, 30),false);
		}
		listItemView.avatar.setTag(comment);
		
		listItemView.nickname.setText(comment.getUser_nickname());
		listItemView.nickname.setTag(comment);
		listItemView.created_at.setText(StringUtils.friendly_time(StringUtils.phpLongtoDate(comment.getCreated_at())));
		
		listItemView.voice.setTag(comment.getContent());
				
		// Later checks override earlier ones: playing=1 ends on the pause icon, and downloading=1
		// then starts the animation.
		if (comment.getPlaying()==0||comment.getDownloading()==0) {
			listItemView.voicePb.setBackgroundResource(R.drawable.commentlist_play_button_display_logo);
		}
		if(comment.getPlaying()==1){
			listItemView.voicePb.setBackgroundResource(R.drawable.commentlist_play_button_pause_logo);
		}
		if(comment.getDownloading()==1){
			startAnim(listItemView.voicePb);
		}
		// Runs on every bind, so the voice listener always holds the current position.
		parse(comment.getContent(),listItemView.voice,listItemView.text,position,listItemView.voicePb);
		
		
		
		// A parent_id other than "0" marks a reply; getParent_id() must be non-null, and then
		// getParentComment() too, or this throws.
		if (!comment.getParent_id().equals("0")) {
			listItemView.replyer.setVisibility(View.VISIBLE);
			listItemView.replyer.setText("回复  "+comment.getParentComment().getUser_nickname());
		} else {
			listItemView.replyer.setVisibility(View.GONE);
		}
		
		listItemView.reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes static fields of LoveCode and AppContext, so the reply target is
				// whichever row was clicked last, not tied to this adapter.
				LoveCode.replyLayout.setVisibility(View.VISIBLE);
				LoveCode.replyToTv.setText("回复:" + comment.getUser_nickname());
				AppContext.replyParentId = comment.getCommment_id();
			}
		});
		
		return convertView;
	}
	
	/**
	 * A record tag makes the voice button and icon visible and hides the text; other content shows
	 * only the text.
	 */
	private void parse(String content,final Button voice,TextView html,final int position,final ImageView pb){
		if(!StringUtils.isEmpty(content)){
			// Group 1 takes the digit duration, group 2 greedily the URL up to the last "mp3"
			// before [/record]; duration=8 shows 8" on the button.
			Pattern p = Pattern.compile("\\[record duration=(\\d+)\\](http://.*.mp3)\\[/record\\]");
			Matcher m=p.matcher(content);
			if(m.find()){
				final String duration=m.group(1);
				final String url=m.group(2);
				
				voice.setVisibility(View.VISIBLE);
				pb.setVisibility(View.VISIBLE);
				html.setVisibility(View.GONE);
				voice.setText(duration+"\"");
				
				voice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						// Runs playerStop() in the WebView's page first, so its audio halts before
						// this clip starts.
						web.loadUrl("javascript:playerStop()");
						// Clears all rows so at most the clicked comment shows a playing or
						// downloading state.
						setDefault();//重置列表中所有项目的状态
						notifyDataSetChanged();//通知列表更新
						final Intent intent = new Intent();
						intent.setClass(context, DisplayService.class);
						// The downloading flag makes getView start the animation on the refresh
						// that follows.
						listItems.get(position).setDownloading(1);
						notifyDataSetChanged();
						
						downloader.loadAudio(url, new AsyDownAudio.AudioCallback(){
							@Override
							public void audioLoaded(String url, File audioFile,int flag) {
								// A null file or flag 2 counts as failure; the row is reset to
								// idle and a toast is shown.
								if (audioFile==null||flag==2) {//加载失败
									UIHelper.ToastMessage(context, R.string.voice_load_error);
									listItems.get(position).setDownloading(0);
									listItems.get(position).setPlaying(0);
									notifyDataSetChanged();
								}else{
									// Decided from the static state of DisplayService when the
									// download ends, not when the click happened.
									switch (DisplayService.flag) {
									case DisplayService.MUSIC_PLAY://播放
										// Clicking the clip that is already playing sends
										// MUSIC_STOP.
										if (DisplayService.mp3Info.equals(audioFile.getPath())) {
											intent.putExtra("MSG", DisplayService.MUSIC_STOP);//暂停
											listItems.get(position).setDownloading(0);
											listItems.get(position).setPlaying(0);
											notifyDataSetChanged();//通知列表更新
											context.startService(intent);
										}else{
											// A different clip is playing: NEW_MSG with this path
											// switches to it.
											intent.putExtra("MSG", DisplayService.NEW_MSG);
											intent.putExtra("path", audioFile.getPath());
											context.startService(intent);
											listItems.get(position).setDownloading(0);
											listItems.get(position).setPlaying(1);
											notifyDataSetChanged();//通知列表更新
										}
										break;
									
									// Nothing playing: MUSIC_PLAY with the path starts this clip.
									case DisplayService.MUSIC_STOP://暂停
										intent.putExtra("path", audioFile.getPath());
										intent.putExtra("MSG", DisplayService.MUSIC_PLAY);
										context.startService(intent);
										listItems.get(position).setDownloading(0);
										listItems.get(position).setPlaying(1);
										notifyDataSetChanged();//通知列表更新
										break;
									// With any other service flag no command is sent and the row
									// stays marked downloading.
									default:
										break;
									}
								}//end load success
								
							}});//end load audio
						
					}});//end onClick
			}else{
				voice.setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
				html.setVisibility(View.VISIBLE);
				AsyParseText.parseEmotion(context, emotionsJson, content, html);
			}
		}else{
			// No content: nothing of the row's earlier comment stays
			voice.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			html.setVisibility(View.VISIBLE);
			AsyParseText.parseEmotion(context, emotionsJson, "", html);
		}
	}
	
	//重置列表中所有项目的状态
	private void setDefault(){
		// Only changes the items; the rows update after notifyDataSetChanged.
		for(Comment g:listItems){
			g.setDownloading(0);
			g.setPlaying(0);
		}
	}
	
	
	private void startAnim(ImageView pb){
    	pb.setVisibility(View.VISIBLE);
        // The resource must be an animation-list, since the cast on the next line needs an
        // AnimationDrawable.
        pb.setBackgroundResource(R.anim.voice_downloading);
        AnimationDrawable downAnim = (AnimationDrawable)pb.getBackground();
        // Looping animation; it runs until a later bind sets a new background.
        downAnim.setOneShot(false);
        downAnim.start();
    }

}
