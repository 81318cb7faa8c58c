package com.symerix.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.tools.ImageUtils;

/**
 * 新数据提示: a toast near the top of the screen (layout new_data_toast) that says how many new
 * items a refresh brought, with a short sound (raw newdatatoast) when asked for.
 */
public class NewDataToast extends Toast {

	private Context context;
	private boolean isSound;

	private NewDataToast(Context context) {
		super(context);
		this.context = context;
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean sound) {
		NewDataToast toast = new NewDataToast(context);
		toast.isSound = sound;

		View view = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView message = (TextView) view.findViewById(R.id.new_data_toast_message);
		message.setText(text);

		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, ImageUtils.dip2px(context, 50));
		return toast;
	}

	@Override
	public void show() {
		if (isSound) {
			// create returns null when the sound can not be played
			MediaPlayer player = MediaPlayer.create(context, R.raw.newdatatoast);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
		super.show();
	}
}
