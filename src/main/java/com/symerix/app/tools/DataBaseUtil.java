/*
 * Checks whether the district database file is already in place and can copy the bundled raw
 * resource there byte for byte. copyDataBase does not call checkDataBase itself. FileOutputStream
 * truncates an existing file, so calling it again replaces the file.
 */
package com.symerix.app.tools;

import android.content.Context;

import com.symerix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 省市区数据库工具: the district database ships as raw/districtsdatabase and is copied once into
 * the app's databases folder, where DistrictDataBase opens it.
 */
public class DataBaseUtil {

	// 数据库文件名
	public static final String DB_NAME = "districts.db";

	private Context context;

	public DataBaseUtil(Context context) {
		this.context = context;
	}

	/**
	 * 数据库是否已复制到手机
	 */
	public boolean checkDataBase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		return dbFile.exists();
	}

	/**
	 * 将raw中的数据库复制到databases目录
	 */
	public void copyDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		File dir = dbFile.getParentFile();
		// The databases folder may not exist yet. FileOutputStream does not create parent folders
		// and would throw without this step.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = context.getResources().openRawResource(R.raw.districtsdatabase);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			// Both streams are closed whether the copy loop finishes or throws.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
