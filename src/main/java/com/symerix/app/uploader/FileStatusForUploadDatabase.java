package com.symerix.app.uploader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper for the single upload_info table. Each static method opens its own helper and closes it
 * in finally, so nothing stays open between calls.
 */
public class FileStatusForUploadDatabase extends SQLiteOpenHelper {

	// the name of the database
	public static final String DB_NAME = "FileForUploadDatabase.db";
	// the version number of the database
	public static final int VERSIONOFCREATING = 1;
	// the table to hold upload info
	public static final String TB_UPLOAD_INFO = "upload_info";

	public FileStatusForUploadDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique column, so saving the same file twice inserts two rows. SQLite
		// stores the booleans as 0/1, which is why the queries compare against "0" and "1".
		String sql = "create table if not exists " + TB_UPLOAD_INFO
				+ "(filePath varchar,fileSize varchar,fileUserID varchar,fileDIYGoodsID varchar,fileOrderDate datetime,fileIsUploaded boolean,fileIsPayed boolean)";
		db.execSQL(sql);
	}

	/** {@inheritDoc} */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Static method to save all image status
	 * 
	 * @param context
	 *            activity context
	 * @param imageArrayList
	 *            to be saved
	 */
	public static void saveFileStatus(Context context,
			List<FileStatusForUpload> imageArrayList) {
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getWritableDatabase();
		// One ContentValues is reused for every row. Each iteration overwrites all seven keys, so
		// no value carries over from the previous file.
		ContentValues values = new ContentValues();
		try {
			for (FileStatusForUpload image : imageArrayList) {
				values.put("filePath", image.filePath);
				values.put("fileSize", image.fileSize);
				values.put("fileUserID", image.fileUserID);
				values.put("fileDIYGoodsID", image.fileDIYGoodsID);
				// The order date is stored as text that sorts as the dates do; the queries sort by it.
				values.put("fileOrderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(Calendar.getInstance().getTime()));
				// New rows start unuploaded and unpaid. They only show up in the un-uploaded
				// queries after updateFileisPayed marks their goods id.
				values.put("fileIsUploaded", false);
				values.put("fileIsPayed", false);
				db.insert(TB_UPLOAD_INFO, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			values.clear();
		}
	}

	/**
	 * Static method to update diygoods status
	 * 
	 * @param context
	 *            activity context
	 * @param diygoods_id
	 *            diygoods id
	 */
	public static void updateFileisPayed(Context context, String diygoods_id) {
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("fileIsPayed", true);
			// This marks every row with this goods id as paid, for all users and paths.
			db.update(TB_UPLOAD_INFO, values, "fileDIYGoodsID=?",
					new String[] { diygoods_id });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			values.clear();
		}
	}

	/**
	 * Static method to update file status
	 * 
	 * @param context
	 *            activity context
	 * @param file
	 *            to be update
	 */
	public static void updateFileisUploaded(Context context,
			FileStatusForUpload file) {
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("fileIsUploaded", true);
			// Rows match on path and goods id together. The same path under another goods id stays
			// unuploaded.
			db.update(TB_UPLOAD_INFO, values, "filePath=? and fileDIYGoodsID=?",
					new String[] { file.filePath, file.fileDIYGoodsID });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			values.clear();
		}
	}

	/**
	 * Static method to update file status
	 * 
	 * @param context
	 *            activity context
	 * @param filePath
	 *            path of the file to be update
	 * @param fileDIYGoodsID
	 *            id of a diygoods
	 */
	public static void updateFileisUploaded(Context context, String filePath,
			String fileDIYGoodsID) {
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("fileIsUploaded", true);
			db.update(TB_UPLOAD_INFO, values, "filePath=? and fileDIYGoodsID=?",
					new String[] { filePath, fileDIYGoodsID });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			values.clear();
		}
	}

	/**
	 * Static method to delete the records whose diygoods id is "1".
	 * 
	 * @param context
	 *            activity context
	 */
	public static void deleteFileIsUploaded(Context context) {
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getWritableDatabase();
		try {
			db.delete(TB_UPLOAD_INFO, "fileDIYGoodsID=?", new String[] { "1" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
		}
	}

	/**
	 * Static method to get un-uploaded file info
	 * 
	 * @param context
	 *            activity context
	 * @param userID
	 *            user's id
	 * @return un-uploaded file info list
	 */
	public static List<FileStatusForUpload> getFileIsUnUploadWithUserID(
			Context context, String userID) {
		List<FileStatusForUpload> mImageForUploadArrayList = new ArrayList<FileStatusForUpload>();
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getReadableDatabase();
		// Returns only unpaid-excluded rows: unuploaded, paid, belonging to this user, ordered by
		// date text descending. With no match, or on a cursor error, it returns an empty or
		// partial list.
		Cursor cursor = db.query(TB_UPLOAD_INFO, null,
				"fileIsUploaded=? and fileUserID=? and fileIsPayed=?",
				new String[] { "0", userID, "1" }, null, null,
				"fileOrderDate desc");
		try {
			while (cursor.moveToNext()) {
				FileStatusForUpload fileInfo = new FileStatusForUpload();
				fileInfo.filePath = cursor.getString(cursor
						.getColumnIndex("filePath"));
				fileInfo.fileSize = cursor.getString(cursor
						.getColumnIndex("fileSize"));
				fileInfo.fileUserID = cursor.getString(cursor
						.getColumnIndex("fileUserID"));
				fileInfo.fileDIYGoodsID = cursor.getString(cursor
						.getColumnIndex("fileDIYGoodsID"));
				fileInfo.fileOrderDate = cursor.getString(cursor
						.getColumnIndex("fileOrderDate"));
				// The query filters on fileIsUploaded=0, so this is always false here.
				fileInfo.fileIsUploaded = cursor.getInt(cursor
						.getColumnIndex("fileIsUploaded")) == 1 ? true : false;
				mImageForUploadArrayList.add(fileInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			cursor.close();
		}
		return mImageForUploadArrayList;
	}

	/**
	 * Static method to get un-uploaded file info
	 * 
	 * @param context
	 *            activity context
	 * @param userID
	 *            user's id
	 * @param fileDIYGoodsID
	 *            id of a diygoods
	 * @return un-uploaded file info list
	 */
	public static List<FileStatusForUpload> getFileIsUnUploadWithUserIDAndFileDIYGoodsID(
			Context context, String userID, String fileDIYGoodsID) {
		List<FileStatusForUpload> mImageForUploadArrayList = new ArrayList<FileStatusForUpload>();
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getReadableDatabase();
		// Same filter as getFileIsUnUploadWithUserID, narrowed to one goods id.
		Cursor cursor = db.query(TB_UPLOAD_INFO, null,
				"fileIsUploaded=? and fileUserID=? and fileDIYGoodsID=? and fileIsPayed=?",
				new String[] { "0", userID, fileDIYGoodsID, "1" }, null, null,
				"fileOrderDate desc");
		try {
			while (cursor.moveToNext()) {
				FileStatusForUpload fileInfo = new FileStatusForUpload();
				fileInfo.filePath = cursor.getString(cursor
						.getColumnIndex("filePath"));
				fileInfo.fileSize = cursor.getString(cursor
						.getColumnIndex("fileSize"));
				fileInfo.fileUserID = cursor.getString(cursor
						.getColumnIndex("fileUserID"));
				fileInfo.fileDIYGoodsID = cursor.getString(cursor
						.getColumnIndex("fileDIYGoodsID"));
				fileInfo.fileOrderDate = cursor.getString(cursor
						.getColumnIndex("fileOrderDate"));
				fileInfo.fileIsUploaded = cursor.getInt(cursor
						.getColumnIndex("fileIsUploaded")) == 1 ? true : false;
				mImageForUploadArrayList.add(fileInfo);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			cursor.close();
		}
		return mImageForUploadArrayList;
	}

	/**
	 * Static method to get file path info
	 * 
	 * @param context
	 *            activity context
	 * @param userID
	 *            id of user
	 * @param fileDIYGoodsID
	 *            id of a diygoods
	 * @return file path list
	 */
	public static List<String> getFilePathWithUserIdAndDiygoodsId(
			Context context, String userID, String fileDIYGoodsID) {
		List<String> filepathList = new ArrayList<String>();
		FileStatusForUploadDatabase daoDatabase = new FileStatusForUploadDatabase(
				context, DB_NAME, null, VERSIONOFCREATING);
		SQLiteDatabase db = daoDatabase.getReadableDatabase();
		// No upload or payment filter is applied here. Every path for the user and goods id is
		// returned, duplicates included.
		Cursor cursor = db.query(TB_UPLOAD_INFO, null,
				"fileUserID=? and fileDIYGoodsID=?", new String[] { userID,
						fileDIYGoodsID }, null, null, "fileOrderDate desc");
		try {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndex("filePath"));
				filepathList.add(filePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			daoDatabase.close();
			cursor.close();
		}
		return filepathList;
	}

}
