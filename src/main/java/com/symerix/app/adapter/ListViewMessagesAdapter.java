/*
 * Binds a list of Message objects to list rows and lets a voice message be fetched and played
 * through DisplayService. getView reuses row views through a tagged ListItemView holder, fills
 * avatar, card picture, nickname and time, picks the voice icon from the message's playing and
 * downloading flags, and hands the body to parse. parse either shows a voice button, whose click
 * downloads the audio through the static downloader and sends a command to DisplayService, or
 * renders the text with emotions. A click changes only the flags in listItems and calls
 * notifyDataSetChanged, so getView redraws the icons on the next pass.
 */
package com.symerix.app.adapter;

import android.content.Context;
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
import com.symerix.app.tools.AsyParseText;
import com.symerix.app.tools.ImageUtils;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.tools.WebImageLoaderWithRelativeLayout;
import com.symerix.server.bean.Message;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ListViewMessagesAdapter extends BaseAdapter{

	private Context context;
	private List<Message> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private JSONObject emotionsJson;
	/**
	 * One loader per adapter; it fills both the avatar and the card picture of every row.
	 */
	WebImageLoaderWithRelativeLayout imageLoader= new WebImageLoaderWithRelativeLayout();
	/**
	 * Static, so all instances of this adapter share one downloader, and each constructor call
	 * replaces it with a new one.
	 */
	static AsyDownAudio downloader;
	
	/**
	 * Holder stored as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView {
		public ImageView avatar;
		public TextView nickname;
		public TextView created_at;
		public TextView text;
		public Button voice;
		public ImageView voicePb;
		public ImageView cardPic;
	}

	public ListViewMessagesAdapter(Context context, List<Message> data, int itemViewResource) {
		this.context = context;
		this.listItems = data;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		emotionsJson = UIHelper.getEmotionJson(context);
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
		// The id is just the position, so it changes when items are inserted or removed ahead of a
		// row.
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
			listItemView.cardPic=(ImageView) convertView.findViewById(R.id.cardPic);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		Message message=listItems.get(position);
		
		// Both branches first set the default avatar, so a recycled row never keeps the previous
		// message's picture while the download runs.
		if(StringUtils.isEmpty(message.getFrom_avatar())) {
			listItemView.avatar.setImageResource(R.drawable.default_avatar);
		}else{
			listItemView.avatar.setImageResource(R.drawable.default_avatar);			
			imageLoader.download(message.getFrom_avatar(),listItemView.avatar,ImageUtils.dip2px(context, 30),false);
		}
		
		// The picture is hidden as INVISIBLE rather than GONE, so it still takes its space and
		// rows keep one layout.
		if(message.getParams()!=null) {
			if(StringUtils.isEmpty(message.getParams().getThumbnail_pic())) {
				listItemView.cardPic.setVisibility(View.INVISIBLE);
			}else{
				listItemView.cardPic.setVisibility(View.VISIBLE);
				imageLoader.download(message.getParams().getThumbnail_pic(), 
						listItemView.cardPic,ImageUtils.dip2px(context, ValueClass.MESSAGE_THUMBNAIL_SIZE),false);
			}
		}else{
			listItemView.cardPic.setVisibility(View.INVISIBLE);
		}
		
		
		listItemView.avatar.setTag(message);
		
		listItemView.nickname.setText(message.getFrom_nickname());
		listItemView.nickname.setTag(message);
		listItemView.created_at.setText(StringUtils.friendly_time(StringUtils.phpLongtoDate(message.getCreated_at())));
		
		listItemView.voice.setTag(message.getMessage());
		
		
		// The checks run in order and later ones win: playing=1, downloading=0 first sets the play
		// icon, then the pause icon; downloading=1 then replaces it with the animation.
		if (message.getPlaying()==0||message.getDownloading()==0) {
			listItemView.voicePb.setBackgroundResource(R.drawable.commentlist_play_button_display_logo);
		}
		if(message.getPlaying()==1){
			listItemView.voicePb.setBackgroundResource(R.drawable.commentlist_play_button_pause_logo);
		}
		if(message.getDownloading()==1){
			startAnim(listItemView.voicePb);
		}
		// Called on every bind, so the click listener is set again with the current position
		// whenever a row is reused.
		parse(message.getMessage(),listItemView.voice,listItemView.text,position,listItemView.voicePb);
		return convertView;
	}
	
	/**
	 * content drives the view: a record tag makes the voice button and icon visible and hides the
	 * text; any other content hides both and shows the text.
	 */
	private void parse(String content,final Button voice,TextView html,final int position,final ImageView pb){
		if(!StringUtils.isEmpty(content)){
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
						// Resetting every item first means only the clicked row can show playing
						// or downloading afterwards.
						setDefault();//重置列表中所有项目的状态
						notifyDataSetChanged();//通知列表更新
						final Intent intent = new Intent();
						intent.setClass(context, DisplayService.class);
						// Marks the row downloading; the refresh draws the animation until the
						// callback clears the flag.
						listItems.get(position).setDownloading(1);
						notifyDataSetChanged();
						
						// The callback reads the static DisplayService.flag and mp3Info at load
						// time to decide between stop, switch and play.
						downloader.loadAudio(url, new AsyDownAudio.AudioCallback(){
							@Override
							public void audioLoaded(String url, File audioFile,int flag) {
								// flag 2 or a null file is treated as failure: a toast, and the
								// row returns to idle.
								if (audioFile==null||flag==2) {//加载失败
									UIHelper.ToastMessage(context, R.string.voice_load_error);
									listItems.get(position).setDownloading(0);
									listItems.get(position).setPlaying(0);
									notifyDataSetChanged();
								}else{
									switch (DisplayService.flag) {
									case DisplayService.MUSIC_PLAY://播放
										// Same file already playing: the click acts as a toggle
										// and sends MUSIC_STOP.
										if (DisplayService.mp3Info.equals(audioFile.getPath())) {
											intent.putExtra("MSG", DisplayService.MUSIC_STOP);//暂停
											listItems.get(position).setDownloading(0);
											listItems.get(position).setPlaying(0);
											notifyDataSetChanged();//通知列表更新
											context.startService(intent);
										}else{
											// Another file is playing: NEW_MSG with the new path
											// starts this one.
											intent.putExtra("MSG", DisplayService.NEW_MSG);
											intent.putExtra("path", audioFile.getPath());
											context.startService(intent);
											listItems.get(position).setDownloading(0);
											listItems.get(position).setPlaying(1);
											notifyDataSetChanged();//通知列表更新
										}
										break;
									
									// Service stopped: MUSIC_PLAY with the path starts playback
									// and marks the row playing.
									case DisplayService.MUSIC_STOP://暂停
										intent.putExtra("path", audioFile.getPath());
										intent.putExtra("MSG", DisplayService.MUSIC_PLAY);
										context.startService(intent);
										listItems.get(position).setDownloading(0);
										listItems.get(position).setPlaying(1);
										notifyDataSetChanged();//通知列表更新
										break;
									// Any other service flag sends nothing, and the row keeps
									// downloading=1.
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
			// No content: nothing of the row's earlier message stays
			voice.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			html.setVisibility(View.VISIBLE);
			AsyParseText.parseEmotion(context, emotionsJson, "", html);
		}
	}
	
	//重置列表中所有项目的状态
	private void setDefault(){
		// Changes the items in place; the caller must call notifyDataSetChanged for the rows to
		// show it.
		for(Message g:listItems){
			g.setDownloading(0);
			g.setPlaying(0);
		}
	}
	
	
	private void startAnim(ImageView pb){
    	pb.setVisibility(View.VISIBLE);
        // The background must be an animation-list resource, or the cast below throws
        // ClassCastException.
        pb.setBackgroundResource(R.anim.voice_downloading);
        AnimationDrawable downAnim = (AnimationDrawable)pb.getBackground();
        // Not one-shot, so the frames loop until the background is replaced on a later bind.
        downAnim.setOneShot(false);
        downAnim.start();
    }
	
}
