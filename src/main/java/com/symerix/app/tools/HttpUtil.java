/*
 * Sends HTTP requests with Apache HttpClient and carries a PHP session between them through the
 * static PHPSESSID field. Every method builds a fresh DefaultHttpClient and shuts its connection
 * manager down when a request completes, so nothing is pooled across calls. Each request sends
 * PHPSESSID as a Cookie header when it is non-empty. Only postRequest updates it, from the cookies
 * of a 200 response, so the other calls carry a session only after a postRequest has set one.
 */
package com.symerix.app.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class HttpUtil {
	public static String API_URL = "https://www.shop.example/api/";
	/**
	 * Shared by all requests. When it is null or empty, no Cookie header is sent.
	 */
	public static String PHPSESSID;
	/**
	 * Holds the last PHPSESSID cookie object seen by postRequest.
	 */
	public static Cookie cookies;
	/**
	 * 获取请求
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getRequest(String url) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		if (!StringUtils.isEmpty(PHPSESSID)) {
			httpGet.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}
		HttpResponse httpResponse = httpClient.execute(httpGet);

		// Any status other than 200 yields null rather than an exception, while failures inside
		// execute propagate as thrown exceptions.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String result = EntityUtils.toString(httpResponse.getEntity());
			httpClient.getConnectionManager().shutdown();
			return result;
		}
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * 
	 * @param url
	 * @param rawParams
	 * @return
	 * @throws AppException
	 */
	public static String postRequest(String url, Map<String, String> rawParams)
			throws AppException {
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		String result;
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String key : rawParams.keySet()) {
				params.add(new BasicNameValuePair(key, rawParams.get(key)));
			}
			// Both the connect and read timeouts are 15 seconds here, against 120 seconds for file
			// uploads.
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
					15 * 1000);
			HttpConnectionParams.setSoTimeout(mHttpClient.getParams(),
					15 * 1000);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			if (!StringUtils.isEmpty(PHPSESSID)) {
				post.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			HttpResponse httpResponse = mHttpClient.execute(post);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// 保存返回的cookie作为会话
				CookieStore mCookieStore = mHttpClient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				// The session is the cookie named PHPSESSID; other cookies leave it as it is.
				if (!cookies.isEmpty()) {
					for (Cookie cookie : cookies) {
						if ("PHPSESSID".equals(cookie.getName())) {
							PHPSESSID = cookie.getValue();
							HttpUtil.cookies = cookie;
						}
					}
				}
				return result;
			} else {
				// A non-200 status becomes an AppException carrying the code. The catch below
				// rethrows it unchanged and wraps any other exception with AppException.io.
				throw AppException.http(statusCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.io(e);
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	public static String postFileRequest(String url,
			Map<String, String> rawParams, String filePath)
			throws ClientProtocolException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
		String result = null;
		if (rawParams != null && !rawParams.isEmpty()) {
			for (Map.Entry<String, String> entry : rawParams.entrySet()) {
				// Each text field is sent as a UTF-8 string part.
				StringBody par = new StringBody(entry.getValue(),
						CharsetUtil.UTF_8);
				mpEntity.addPart(entry.getKey(), par);
			}
		} 
		// filePath must not be null. An empty path sends only the text fields; any other path adds
		// the file as the part named Filedata.
		if(!filePath.equals("")){
			FileBody file = new FileBody(new File(filePath));
			mpEntity.addPart("Filedata", file);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(mpEntity);

		if (!StringUtils.isEmpty(PHPSESSID)) {
			post.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
		}
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				120 * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 120 * 1000);
		HttpResponse httpResponse = httpClient.execute(post);
		// A non-200 response returns null. Unlike postRequest, this method never reads back a
		// session cookie.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		}
		httpClient.getConnectionManager().shutdown();

		return result;
	}

}
