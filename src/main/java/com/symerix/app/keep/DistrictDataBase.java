package com.symerix.app.keep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symerix.app.bean.City;
import com.symerix.app.bean.District;
import com.symerix.app.bean.Province;
import com.symerix.app.tools.DataBaseUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 省市区查询: reads the province, city and district tables of the database that DataBaseUtil
 * copies. Every call opens the database read-only and closes it again, and returns a new list.
 */
public class DistrictDataBase {

	/**
	 * 所有省份
	 */
	public static ArrayList<Province> getProvinces(Context context) {
		ArrayList<Province> list = new ArrayList<Province>();
		SQLiteDatabase db = openDataBase(context);
		try {
			Cursor cursor = db.query("province", new String[] { "province_id", "province_name" },
					null, null, null, null, "rowid");
			try {
				while (cursor.moveToNext()) {
					Province province = new Province();
					province.province_id = cursor.getString(0);
					province.province_name = cursor.getString(1);
					list.add(province);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 某省的城市
	 */
	public static ArrayList<City> getCities(Context context, String province_id) {
		ArrayList<City> list = new ArrayList<City>();
		SQLiteDatabase db = openDataBase(context);
		try {
			Cursor cursor = db.query("city", new String[] { "city_id", "city_name" },
					"province_id = ?", new String[] { province_id }, null, null, "rowid");
			try {
				while (cursor.moveToNext()) {
					City city = new City();
					city.city_id = cursor.getString(0);
					city.city_name = cursor.getString(1);
					list.add(city);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 某城市的区县, empty for a city without districts
	 */
	public static ArrayList<District> getDistricts(Context context, String city_id) {
		ArrayList<District> list = new ArrayList<District>();
		SQLiteDatabase db = openDataBase(context);
		try {
			Cursor cursor = db.query("district", new String[] { "district_id", "district_name" },
					"city_id = ?", new String[] { city_id }, null, null, "rowid");
			try {
				while (cursor.moveToNext()) {
					District district = new District();
					district.district_id = cursor.getString(0);
					district.district_name = cursor.getString(1);
					list.add(district);
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Index copies the database at start, but any screen may be the first to ask, so a missing
	 * copy is made here.
	 */
	private static SQLiteDatabase openDataBase(Context context) {
		DataBaseUtil dbUtil = new DataBaseUtil(context);
		if (!dbUtil.checkDataBase()) {
			try {
				dbUtil.copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database", e);
			}
		}
		String path = context.getDatabasePath(DataBaseUtil.DB_NAME).getPath();
		return SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
}
