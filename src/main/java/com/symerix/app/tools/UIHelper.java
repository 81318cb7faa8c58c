/*
 * Gathers helpers used across the screens: short toasts, toasts with a custom layout, opening
 * Login, the options of a message, a back listener, a full-screen image viewer and the emotion
 * table. Nothing here keeps state apart from the compiled emotionPattern. getEmotionJson reads and
 * parses the raw file again on every call.
 */
package com.symerix.app.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.ui.Login;
import com.symerix.app.ui.LoveCode;
import com.symerix.app.ui.MOMOCard;
import com.symerix.server.bean.Message;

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
		// Inflating with a null parent drops the root's layout params. The cast throws
		// ClassCastException if the layout's root is not a TextView.
		View view = LayoutInflater.from(cont).inflate(layout, null);
		((TextView) view).setText(msg);
		Toast toast = new Toast(cont);
		toast.setView(view);
		// time goes straight to setDuration, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(time);
		toast.show();
	}

	public static void ToastMessage(Context cont, int layout, int msg, int time) {
		// Resolves the string resource, then uses the overload that takes text.
		ToastMessage(cont, layout, cont.getString(msg), time);
	}

	/**
	 * The toast of the voice recorders when the button was held too short.
	 */
	public static void ToastMessage(Context cont, int layout, int time) {
		ToastMessage(cont, layout, "录音时间太短", time);
	}

	/**
	 * 打开登陆页面. hideLogo true hides Login's logo (extra INTENT_LOGIN_ISDISPLAYLOGO).
	 */
	public static void showLogin(Context context, boolean hideLogo) {
		showLogin(context, hideLogo, 0);
	}

	/**
	 * As showLogin(Context, boolean); a requestCode above 0 starts Login for a result (RESULT_OK
	 * once logged in), 0 just opens it.
	 */
	public static void showLogin(Context context, boolean hideLogo, int requestCode) {
		Intent intent = new Intent(context, Login.class);
		intent.putExtra(ValueClass.INTENT_LOGIN_ISDISPLAYLOGO, hideLogo);
		// Starting for a result needs an Activity. From any other Context, or with a requestCode
		// of 0 or less, Login is only started and no result comes back.
		if (requestCode > 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 消息操作选项: a comment on a card or love code (a message with params) offers 查看卡片 and
	 * 复制 (message_list_options1); a plain message only 复制 (message_list_options2). 查看卡片 opens
	 * MOMOCard with params_id as the pncode (type "1") or LoveCode with it as the hash (type "2").
	 */
	public static void showMessageOptionDialog(final Activity context, final AppContext appContext,
			final Message message) {
		// With params, item 0 opens the card and any other item copies the text; without params,
		// every item copies.
		final boolean withCard = message.getParams() != null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(withCard ? R.array.message_list_options1 : R.array.message_list_options2,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (withCard && which == 0) {// 查看卡片
					Intent it;
					// Any type other than "2" opens MOMOCard, including types that are neither "1"
					// nor "2".
					if (message.getType().equals("2")) {
						it = new Intent(context, LoveCode.class);
						it.putExtra(ValueClass.INTENT_LOVECODE_HASH, message.getParams().getParams_id());
					} else {
						it = new Intent(context, MOMOCard.class);
						it.putExtra("pncode", message.getParams().getParams_id());
					}
					context.startActivity(it);
				} else {// 复制
					ClipboardManager clipboard = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Puts the message body on the clipboard as plain text.
					clipboard.setText(message.getMessage());
				}
			}
		});
		builder.show();
	}

	/**
	 * Returns a listener instead of finishing at once, so a screen can hand it to its back
	 * button's setOnClickListener.
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 查看大图: the web image at url across the screen in a dialog (image_zoom_dialog); a tap
	 * anywhere closes it.
	 */
	public static void showImageZoomDialog(Context context, String url) {
		// The translucent full-screen theme with no title bar lets the image cover the whole
		// display above the current screen.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		View view = LayoutInflater.from(context).inflate(R.layout.image_zoom_dialog, null);
		ImageView image = (ImageView) view.findViewById(R.id.imagezoomdialog_image);
		// Asks for the image at the full display width so it spans the screen.
		new WebImageLoaderWithRelativeLayout().download(url, image, ImageUtils.getDisplayWidth(context), false);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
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
			// The whole file is read first because JSONObject parses from a string. It is decoded
			// as UTF-8 so that tokens such as "[微笑]" stay intact.
			JSONObject json = new JSONObject(data.toString("UTF-8"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String url = json.getString(key);
				// Values that have a scheme are kept as they are. Others get API_URL put in front
				// with no separator added, so "img/1.gif" becomes API_URL + "img/1.gif".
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
