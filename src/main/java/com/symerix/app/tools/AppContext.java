/*
 * Serves as the app's Application object and ties three stores together. The private preferences
 * hold the login, its session id and small settings. HttpUtil.PHPSESSID holds the session for
 * requests: onCreate restores it, saveLoginInfo saves it and a successful Logout clears it.
 * Private files named by a key hold serialised copies of lists. Each list call builds a key from
 * the user id and its arguments, then asks readCache for a copy. Only on a miss does it post to
 * the server, saving the parsed reply when its error code is RESULT_OK.
 */
package com.symerix.app.tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.symerix.server.bean.Comment;
import com.symerix.server.bean.DIYDetail;
import com.symerix.server.bean.DIYList;
import com.symerix.server.bean.GoodsListForDIY;
import com.symerix.server.bean.MessagesList;
import com.symerix.server.bean.OAuthFeedBack;
import com.symerix.server.bean.OAuthList;
import com.symerix.server.bean.OrderList;
import com.symerix.server.bean.Result;
import com.symerix.server.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 全局应用程序类：用于保存和调用全局应用配置及访问网络数据. It keeps the login across runs, the settings the
 * screens read, and a saved copy of each list, which a call with isRefresh false may answer from.
 */
public class AppContext extends Application {

	/**
	 * Name of the private preferences file holding the login, the settings, the push id and the
	 * install id.
	 */
	private static final String PREFS = "symerix";
	private static final String LOGIN_UID = "user.uid";
	/**
	 * Key under which the session id is saved along with the login.
	 */
	private static final String SESSION = "user.session";

	/** 推送卡片的编号, "0" when none waits for Home */
	public static String pnCode4Push = "0";
	public static boolean GO_TO_MESSAGELIB = false;
	/** The comment that the next reply answers */
	public static String replyParentId;

	public boolean sinaLoging = false;
	public boolean photoToCart = false;

	/**
	 * Held only in memory, so it starts at 0 again in each new process.
	 */
	private int requestCode = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The session of the last login goes on with the saved login.
		String session = getPrefs().getString(SESSION, "");
		// With no saved session, HttpUtil.PHPSESSID keeps whatever value it had.
		if (!StringUtils.isEmpty(session)) {
			HttpUtil.PHPSESSID = session;
		}
	}

	private SharedPreferences getPrefs() {
		// MODE_PRIVATE keeps the file readable by this app only.
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Null when no network is active. A link still connecting counts, so a request may start
		// while it comes up.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public boolean isLogin() {
		// The login state comes only from the saved uid; the server is not asked.
		return !StringUtils.isEmpty(getLoginUid());
	}

	public String getLoginUid() {
		return getPrefs().getString(LOGIN_UID, "");
	}

	/**
	 * The saved user with its address; fields never saved are "".
	 */
	public User getLoginInfo() {
		SharedPreferences sp = getPrefs();
		// A new User on every call, so changes to it are kept only if it is passed back to
		// saveLoginInfo.
		User user = new User();
		user.setUser_id(sp.getString(LOGIN_UID, ""));
		user.setNickname(sp.getString("user.nickname", ""));
		user.setAvatar(sp.getString("user.avatar", ""));
		user.add_name = sp.getString("user.add_name", "");
		user.city_code = sp.getString("user.city_code", "");
		user.province = sp.getString("user.province", "");
		user.city = sp.getString("user.city", "");
		user.district = sp.getString("user.district", "");
		user.add_address = sp.getString("user.add_address", "");
		user.add_phone = sp.getString("user.add_phone", "");
		return user;
	}

	/**
	 * Keeps the user and the session of its login across runs.
	 */
	public void saveLoginInfo(User user) {
		// The session is read from HttpUtil.PHPSESSID at this moment, so it must already hold this
		// login's session. commit writes at once, before returning.
		getPrefs().edit().putString(LOGIN_UID, user.getUser_id())
				.putString("user.nickname", user.getNickname())
				.putString("user.avatar", user.getAvatar())
				.putString("user.add_name", user.add_name)
				.putString("user.city_code", user.city_code)
				.putString("user.province", user.province)
				.putString("user.city", user.city)
				.putString("user.district", user.district)
				.putString("user.add_address", user.add_address)
				.putString("user.add_phone", user.add_phone)
				.putString(SESSION, HttpUtil.PHPSESSID).commit();
	}

	private void cleanLoginInfo() {
		// Removes exactly the keys that saveLoginInfo writes, so afterwards getLoginInfo gives all
		// empty fields and isLogin is false.
		getPrefs().edit().remove(LOGIN_UID).remove("user.nickname").remove("user.avatar")
				.remove("user.add_name").remove("user.city_code").remove("user.province")
				.remove("user.city").remove("user.district").remove("user.add_address")
				.remove("user.add_phone").remove(SESSION).commit();
		// Cleared in memory too, since onCreate restores the session only at the next start.
		HttpUtil.PHPSESSID = null;
	}

	/**
	 * 临时保存新浪微博的授权信息
	 */
	public void saveSinaOAuth(OAuthFeedBack oauth) {
		// Kept under sina.* keys, which cleanLoginInfo does not remove, so they survive a logout.
		getPrefs().edit().putString("sina.uid", oauth.getOauth_theid())
				.putString("sina.token", oauth.getOauth_token())
				.putString("sina.expire", oauth.getOauth_expire()).commit();
	}

	/**
	 * 保存推送注册号
	 */
	public void saveRegId(String regId) {
		// push.regid is not among the keys that cleanLoginInfo removes either.
		getPrefs().edit().putString("push.regid", regId).commit();
	}

	/**
	 * An id made once per install.
	 */
	public String getAppId() {
		String uniqueID = getPrefs().getString("app.uniqueid", "");
		// Made and saved on the first call, so later calls give the same id until the app's data
		// is cleared.
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			getPrefs().edit().putString("app.uniqueid", uniqueID).commit();
		}
		return uniqueID;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * The screen's diagonal in inches; above 6.0 the app lays out for a pad.
	 */
	public double getScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixels over dots per inch give inches on each axis. For example, 1280×800 at 160 dpi is
		// 8 × 5 inches, and the diagonal is sqrt(64 + 25) ≈ 9.4.
		double width = dm.widthPixels / (double) dm.xdpi;
		double height = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/** 启动时检查更新 */
	public boolean isCheckUp() {
		// On, until the user saves the setting otherwise.
		return getPrefs().getBoolean("perf_checkup", true);
	}

	/** 新数据提示音 */
	public boolean isAppSound() {
		// On, until the user saves the setting otherwise.
		return getPrefs().getBoolean("perf_voice", true);
	}

	/**
	 * Is the voice player (DisplayService) running.
	 */
	public boolean isAudioWorked() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are returned, and the class name must match exactly.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals("com.symerix.app.audio.DisplayService")) {
				return true;
			}
		}
		return false;
	}

	// ---------- server calls ----------

	public User userLogin(String account, String password, String client_screen) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);
		params.put("client_screen", client_screen);
		// The user is returned without being saved; the caller calls saveLoginInfo once the login
		// succeeds.
		return APIClient.parseUser(APIClient.post("user/login", params));
	}

	public User oauthLogin(String type, String uid, String token, String expires_in, String client_screen)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth_type", type);
		params.put("oauth_theid", uid);
		params.put("oauth_token", token);
		params.put("expires_in", expires_in);
		params.put("client_screen", client_screen);
		// Like userLogin, but with a third-party account's id and token in place of a password.
		return APIClient.parseUser(APIClient.post("user/oauth_login", params));
	}

	public User userShow() throws AppException {
		// Asks the server for the current session's user, without reading or writing the saved
		// copy.
		return APIClient.parseUser(APIClient.post("user/show", new HashMap<String, String>()));
	}

	/**
	 * Ends the session on the server; on success the saved login is gone too.
	 */
	public Result Logout() throws AppException {
		Result res = APIClient.parseResult(APIClient.post("user/logout", new HashMap<String, String>()));
		// A failed logout keeps the saved login and session, so isLogin stays true.
		if (res.getError_code() == Result.RESULT_OK) {
			cleanLoginInfo();
		}
		return res;
	}

	public OAuthList getUserOauthList(boolean isRefresh) throws AppException {
		// The uid in the key gives each user on the phone a separate copy.
		String key = "oauthlist_" + getLoginUid();
		OAuthList list = (OAuthList) readCache(key, isRefresh);
		if (list == null) {
			list = OAuthList.parse(APIClient.post("user/oauth_list", new HashMap<String, String>()));
			// Only an OK reply is saved, so an error reply is returned but never served again from
			// the file.
			if (list.getResult() != null && list.getResult().getError_code() == Result.RESULT_OK) {
				saveObject(list, key);
			}
		}
		return list;
	}

	public GoodsListForDIY getDIYList(boolean isRefresh) throws AppException {
		String key = "diygoodslist";
		// The goods list is the same for every user, so its key has no uid.
		GoodsListForDIY list = (GoodsListForDIY) readCache(key, isRefresh);
		if (list == null) {
			try {
				list = GoodsListForDIY.parse(APIClient.post("diy/goods", new HashMap<String, String>()));
			} catch (IOException e) {
				throw AppException.io(e);
			}
			// The null check is made before the error code is read.
			if (list != null && list.getError_code() == Result.RESULT_OK) {
				saveObject(list, key);
			}
		}
		return list;
	}

	public DIYList getMYDIYList(String page, String count, boolean isRefresh) throws AppException {
		// Each page and size gets its own file; for example, uid 7, page 2 and count 20 give
		// mydiylist_7_2_20.
		String key = "mydiylist_" + getLoginUid() + "_" + page + "_" + count;
		DIYList list = (DIYList) readCache(key, isRefresh);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("page", page);
			params.put("count", count);
			list = DIYList.parse(APIClient.post("diy/list", params));
			if (list.getError_code() == Result.RESULT_OK) {
				saveObject(list, key);
			}
		}
		return list;
	}

	public DIYDetail getMYDIYDetail(String diygoods_id, boolean isRefresh) throws AppException {
		// One file per user and item id.
		String key = "mydiydetail_" + getLoginUid() + "_" + diygoods_id;
		DIYDetail detail = (DIYDetail) readCache(key, isRefresh);
		if (detail == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", diygoods_id);
			detail = DIYDetail.parse(APIClient.post("diy/show", params));
			if (detail.getError_code() == Result.RESULT_OK) {
				saveObject(detail, key);
			}
		}
		return detail;
	}

	public OrderList getOrderList(String page, String count, boolean isRefresh) throws AppException {
		// Built like the DIY list key, for example orderlist_7_1_20.
		String key = "orderlist_" + getLoginUid() + "_" + page + "_" + count;
		OrderList list = (OrderList) readCache(key, isRefresh);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("page", page);
			params.put("count", count);
			list = OrderList.parse(APIClient.post("order/list", params));
			if (list.getError_code() == Result.RESULT_OK) {
				saveObject(list, key);
			}
		}
		return list;
	}

	public MessagesList getMessagesList(String max_id, String since_id, String count, boolean isRefresh)
			throws AppException {
		// For example, uid 7, max_id 0, since_id 0 and count 20 give messagelist_7_0_0_20.
		String key = "messagelist_" + getLoginUid() + "_" + max_id + "_" + since_id + "_" + count;
		MessagesList list = (MessagesList) readCache(key, isRefresh);
		if (list == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("max_id", max_id);
			params.put("since_id", since_id);
			params.put("count", count);
			try {
				list = MessagesList.parse(APIClient.post("message/list", params));
			} catch (IOException e) {
				throw AppException.io(e);
			}
			// Here the error code sits in a nested Result, not on the list itself.
			if (list.getResult().getError_code() == Result.RESULT_OK) {
				saveObject(list, key);
			}
		}
		return list;
	}

	public Comment pubTextComment(String type, String pncode, String parent_id, String content)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("pncode", pncode);
		params.put("parent_id", parent_id);
		params.put("content", content);
		try {
			// Comment.parse declares IOException, which is wrapped in AppException.io.
			return Comment.parse(APIClient.post("comment/pub", params));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	public Result share2ThirdApp(String type, String id, String oauth_type, String content, String pic_url)
			throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		params.put("oauth_type", oauth_type);
		params.put("content", content);
		params.put("pic_url", pic_url);
		// The reply is only a Result; nothing is saved.
		return APIClient.parseResult(APIClient.post("share", params));
	}

	// ---------- saved copies ----------

	/**
	 * The saved copy of key, when the caller does not ask for a refresh and the copy is younger
	 * than ValueClass.TIMELIMIT, or when there is no network; otherwise null.
	 */
	private Serializable readCache(String key, boolean isRefresh) {
		// A refresh with a network skips the file at once. A refresh while offline falls through,
		// so it may still get the saved copy.
		if (isRefresh && isNetworkConnected()) {
			return null;
		}
		File data = getFileStreamPath(key);
		if (!data.exists()) {
			return null;
		}
		// Age is counted from the file's last change, that is, its last save. Offline, a copy of
		// any age is accepted.
		if (isNetworkConnected() && System.currentTimeMillis() - data.lastModified() > ValueClass.TIMELIMIT) {
			return null;
		}
		// readObject gives null for a file it cannot read, and the caller then goes to the server.
		return readObject(key);
	}

	private void saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream starts the file afresh, replacing the earlier copy of this key.
			oos = new ObjectOutputStream(new FileOutputStream(getFileStreamPath(file)));
			oos.writeObject(ser);
			oos.flush();
		} catch (IOException e) {
			// A failed save is only printed; the caller still returns the fresh object.
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Serializable readObject(String file) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(getFileStreamPath(file)));
			// Any failure, such as a class that no longer matches the stored form, gives null
			// instead of an exception.
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) {
					// Closed in finally whether or not the read succeeded.
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
