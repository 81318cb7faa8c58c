/*
 * Posts one file as a multipart form in the background, with the arguments given to execute as id,
 * path, url and session id. The form carries diygoods_id and, when the path isn't empty, the file
 * under "Filedata"; a PHPSESSID cookie is added when the session id isn't empty. ProcessEntity
 * reports the bytes written, the listener turns them into percentages, and those are only logged.
 * The task returns the response body on HTTP 200, otherwise null.
 */
package com.symerix.app.uploader;

import android.os.AsyncTask;

import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class HttpMultipartPostTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		HttpResponse httpResponse;

		final String id = params[0];
		String path = params[1];
		// Read once, before the upload, as the divisor for the progress percentages.
		final long size = new File(path).length();
		Logger.i(new StringBuilder(String.valueOf(size)).toString());
		String url = params[2];
		String PHPSESSID = params[3];
		ProcessEntity entity = new ProcessEntity(new ProgressListner() {
			
			@Override
			public void transferred(long num) {
				// Float division keeps the fraction: 512000 of 2048000 bytes gives 25, where
				// integer division would report 0 until the end.
				int progress = (int) ((num / (float) size) * 100);

				publishProgress(progress);
			}
		});

		try {
			Map<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("diygoods_id", id);
			HttpClient httpClient = new DefaultHttpClient();
			if (rawParams != null && !rawParams.isEmpty()) {
				for (Map.Entry<String, String> entry : rawParams.entrySet()) {
					StringBody par = new StringBody(entry.getValue(),
							CharsetUtil.UTF_8);
					entity.addPart(entry.getKey(), par);
				}
			}
			// With an empty path, only the diygoods_id field is posted.
			if (!path.equals("")) {
				FileBody file = new FileBody(new File(path));
				entity.addPart("Filedata", file);
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			if (!StringUtils.isEmpty(PHPSESSID)) {
				post.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}

			httpResponse = httpClient.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				return EntityUtils.toString(httpResponse.getEntity());

			} else {

				httpClient.getConnectionManager().shutdown();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-200 status and any exception both end here with null.
		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Logger.i("" + values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Logger.i(result);
	}
}
