/*
 * Holds a shared downloader and a synchronized map from buttons to audio paths, weakly keyed by
 * button.
 */
package com.symerix.app.audio;

import android.widget.Button;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步载入网络音频文件
 */
public class AsyGetWebAudio {

	static AsyDownAudio downloader;

	/**
	 * 保存View和对应的音频文件路径
	 */
	static private Map<Button, String> audioViews = Collections
			.synchronizedMap(new WeakHashMap<Button, String>());

}
