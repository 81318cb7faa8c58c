/*
 * Answers the address picker's three levels: all provinces, the cities of a province and the
 * districts of a city. Each level's ids are the filter for the next level's call. All three go
 * through one query helper. It opens the copied database, reads the id and name columns, and
 * closes the cursor and the database before returning.
 */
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
import java.util.List;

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
		// No selection and no argument, so every province row comes back.
		for (String[] row : query(context, "province", null, null)) {
			Province province = new Province();
			// Column 0 is the id and column 1 the name, the order in which query asks for them.
			province.province_id = row[0];
			province.province_name = row[1];
			list.add(province);
		}
		return list;
	}

	/**
	 * 某省的城市
	 */
	public static ArrayList<City> getCities(Context context, String province_id) {
		ArrayList<City> list = new ArrayList<City>();
		// An unknown province_id gives an empty list, not an error.
		for (String[] row : query(context, "city", "province_id = ?", province_id)) {
			City city = new City();
			city.city_id = row[0];
			city.city_name = row[1];
			list.add(city);
		}
		return list;
	}

	/**
	 * 某城市的区县, empty for a city without districts
	 */
	public static ArrayList<District> getDistricts(Context context, String city_id) {
		ArrayList<District> list = new ArrayList<District>();
		for (String[] row : query(context, "district", "city_id = ?", city_id)) {
			District district = new District();
			district.district_id = row[0];
			district.district_name = row[1];
			list.add(district);
		}
		return list;
	}

	/**
	 * The id and name (columns <table>_id, <table>_name) of each row of table that matches
	 * selection, in the order they were stored.
	 */
	private static List<String[]> query(Context context, String table, String selection, String arg) {
		List<String[]> rows = new ArrayList<String[]>();
		SQLiteDatabase db = openDataBase(context);
		try {
			// The column names are built from the table name, so every table must have <table>_id
			// and <table>_name columns. Ordering by rowid gives insertion order.
			Cursor cursor = db.query(table, new String[] { table + "_id", table + "_name" }, selection,
					arg == null ? null : new String[] { arg }, null, null, "rowid");
			try {
				while (cursor.moveToNext()) {
					rows.add(new String[] { cursor.getString(0), cursor.getString(1) });
				}
			} finally {
				// Closed in finally, so a failed read leaves neither the cursor nor the database
				// open.
				cursor.close();
			}
		} finally {
			db.close();
		}
		return rows;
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
				// A failed copy is raised as an Error, which a catch of Exception in callers does
				// not stop.
				throw new Error("Error copying database", e);
			}
		}
		String path = context.getDatabasePath(DataBaseUtil.DB_NAME).getPath();
		// Opened read-only. NO_LOCALIZED_COLLATORS leaves out the LOCALIZED collator.
		return SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
}
