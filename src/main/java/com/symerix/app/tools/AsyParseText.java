/*
 * Applies the results of AsyEmotionParser to TextViews with the same stale-result guard as the
 * image loaders. The requested text is stored per view in textViews. The callback sets the
 * returned SpannableStringBuilder only if the builder is not null and the view's stored text still
 * equals the text that was parsed.
 */
package com.symerix.app.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class AsyParseText {
	/**
	 * Created by the first parseEmotion call and reused after that.
	 */
	static AsyEmotionParser loader = null;
	// 存储TextView，key用TextView,value用文本内容
	private static Map<TextView, String> textViews = Collections
			.synchronizedMap(new WeakHashMap<TextView, String>());

	/**
	 * 评论
	 */
	public static void parseEmotion(Context context, JSONObject jsonObj,
			String text, final TextView textview) {
		textViews.put(textview, text);
		if (loader == null) {
			loader = new AsyEmotionParser();
		}
		// 处理表情
		loader.parseEmotion(context, jsonObj, text,
				new AsyEmotionParser.SpannableStringBuilderCallback() {
					@Override
					public void sbLoaded(String text, SpannableStringBuilder sb) {
						String t = textViews.get(textview);// 回调要判断文本是否正确
						if (t != null && t.equals(text)) {
							if (sb != null) {
								textview.setText(sb);
							}
						}
					}
				});
	}

}
