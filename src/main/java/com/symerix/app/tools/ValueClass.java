/*
 * Holds app-wide constants: broadcast actions, intent extra keys, message codes, storage paths,
 * sizes and order state codes. PathForTakeCamera is the only field that is not final, so it is
 * shared state that other code can set.
 */
package com.symerix.app.tools;

import android.os.Environment;

public class ValueClass {
	public static String PathForTakeCamera = "";
	public static final int RECORD_ERROR = 6;
	public static final int COMPLETE_MSG = 5;
	public static final String ACTION_LOADING_SYMERIX = "action.loading.symerix";
	/**
	 * Resolved once, when the class loads, by appending a subfolder to the external storage root.
	 */
	public static final String AUDIO_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/symerix/audio";
	public static final String CACHE_IMAGE_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/symerix/image";

	public static final String ACTION_UPLOADING_FILE = "action.uploading.file";

	/**
	 * Together with COMPLETE_MSG and RECORD_ERROR above, these message codes run from 1 to 6 with
	 * no repeats.
	 */
	public static final int PLAY_MSG = 1;
	public static final int PAUSE_MSG = 2;
	public static final int STOP_MSG = 3;
	public static final int NEW_MSG = 4;

	public static final int URL_LEGAL = 1;
	public static final int URL_ILLEGAL = 2;
	public static final int URL_REQUEST_COUNTS = 1;

	public static final String INTENT_AUDIO_STATE = "state";

	public static final String AUDIO_EXTENSION_AMR = ".amr";
	public static final String AUDIO_EXTENSION_MP3 = ".mp3";

	/**
	 * Group 1 captures the digits after duration=, and group 2 captures an http URL ending in mp3,
	 * between the [record ...] and [/record] tags.
	 */
	public static final String COMMENT_AUDIO_REGEX = "\\[record duration=(\\d+)\\](http://.*.mp3)\\[/record\\]";

	public static final int DIP4PHOTO = 12;
	
	public static final int COMMENT_COVER_SIZE = 30;
	public static final int COVER_SIZE_PHONE = 70;
	public static final int COVER_SIZE_PAD = 250;
	public static final int MESSAGE_THUMBNAIL_SIZE = 70;
	public static final int LOW_DPI_WIDTH = 240;
	
	public static final int REFRESHINGTOP = 40;
	// 	Key:
	public static final String INTENT_UPLOAD_DATA = "upload_data";
	public static final String INTENT_DOWNLOAD_PROGRESS = "INTENT.DOWNLOAD.PROGRESS";
	public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION.DOWNLOAD_PORGRESS";
	public static final String ACTION_RFFRESH_MYGOOD = "ACTION.REFRESH.MYGOOD";
	public static final String ACTION_RFFRESH_MYORDER = "ACTION.REFRESH.MYORDER";
	public static final String ACTION_RFFRESH_DIY = "ACTION.REFRESH.DIY";
	public static final String ACTION_VOICE_COMPLETE = "action.voice_complete";
	
	public static final String FEEDBACK_SOURCE = "Android";
	
	/**
	 * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000. This fits in an int, so the product
	 * does not overflow before it is widened to long.
	 */
	public static final long TIMELIMIT = 24 * 60 * 60 * 1000;// 一天
	/**
	 * DIY
	 */
	// 我的那个列表宝贝
	public static final String INTENT_DIYGOODSINTRODUCTION = "GoodsForDIY";
	public static final String DIYGOODS_IN_PHONE = "6";

	// 点击MYdiy的，直接进入我的宝贝页
	public static final String INTENT_DIY_DETAIL = "mydiydetail";
	/**
	 * MYORDER
	 */
	public static final String INTENT_ORDER_DETAIL = "orderDetail";
	/**
	 * ACCOUNT
	 */
	public static final String INTENT_LOGIN_ISDISPLAYLOGO = "LOGINISDISPLAYLOGO";
	// 运费等
	public static final String INTENT_EXPRESS_PRICE = "express_price";
	public static final String INTENT_GOODS_PRICE = "goods_price";
	 // 支付宝WAP支付
	public static final String INTENT_ALIPAY_WEB_PAY_URL = "alipay_web_pay_url";
	public static final String ALIPAY_APP_PAY = "5";
	/**
	 * ALIPAY_WEB_PAY has the same value, "6", as DIYGOODS_IN_PHONE, so the two can be told apart
	 * only by where they are used.
	 */
	public static final String ALIPAY_WEB_PAY = "6";
	/**
	 * LOVECODE
	 */
	public static final String INTENT_LOVECODE_RECORD_CONTENT = "LOVERECORDCONTENT";
	public static final String INTENT_LOVECODE_RECORD_DURATION = "LOVERECORDDURATION";
	public static final String INTENT_LOVECODE_PHOTO_CONTENT = "LOVECODEPHOTOCONTENT";
	public static final String INTENT_LOVECODE_TXT_CONTENT = "LOVECODETXTCONTENT";
	public static final String INTENT_LOVECODE_DATA = "LOVECODEDATA";
	public static final String INTENT_LOVECODE_HASH = "LOVECODEHASH";
	/**
	 * ORDER_STATE
	 */
	public static final String STATE_TAKED = "0";
	public static final String STATE_PAYED = "1";
	public static final String STATE_CONFIRMED = "2";
	public static final String STATE_MAKEING = "3";
	public static final String STATE_QUEUE = "4";
	public static final String STATE_POSTING = "5";
	public static final String STATE_FINISHED = "6";
	public static final String STATE_CANCEL = "9";
	/**
	 * Each state code matches the position of its label in this array: "0" is entry 0 and "9" is
	 * entry 9. Entries 7 and 8 are empty strings because no state code uses them.
	 */
	public static final String[] ORDER_STATE = { "待付款", "支付完成", "已确认安排制作", "制作中",
			"待发货", "已发货", "完成", "", "", "订单取消" };


}
