package com.symerix.app.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Toasts, the back buttons and the emotion table shared by the screens.
 */
public class UIHelper {

	/**
	 * An emotion token such as "[微笑]"; the whole match is a key of getEmotionJson.
	 */
	public final static Pattern emotionPattern = Pattern.compile("\\[[^\\[\\]\\s]{1,8}\\]");

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toast drawn from the given layout, whose root is the TextView that shows msg.
	 */
	public static void ToastMessage(Context cont, int layout, String msg, int time) {
		View view = LayoutInflater.from(cont).inflate(layout, null);
		((TextView) view).setText(msg);
		Toast toast = new Toast(cont);
		toast.setView(view);
		toast.setDuration(time);
		toast.show();
	}

	public static void ToastMessage(Context cont, int layout, int msg, int time) {
		ToastMessage(cont, layout, cont.getString(msg), time);
	}

	/**
	 * The toast of the voice recorders when the button was held too short.
	 */
	public static void ToastMessage(Context cont, int layout, int time) {
		ToastMessage(cont, layout, "录音时间太短", time);
	}

	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * The emotion table of raw/emotions: token to image URL. A URL without a scheme is a path on
	 * the app's server (HttpUtil.API_URL).
	 */
	public static JSONObject getEmotionJson(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.emotions);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(data.toString("UTF-8"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String url = json.getString(key);
				if (!url.contains("://")) {
					json.put(key, HttpUtil.API_URL + url);
				}
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
