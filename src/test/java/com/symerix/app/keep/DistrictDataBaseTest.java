/*
 * Reads the bundled province, city and district tables through DistrictDataBase's static lookups,
 * as the checkout screen does. It walks from province to city to district using the ids that each
 * level returns. The single test also runs the first-call path that makes the database copy. It
 * checks a city with no districts, and that each lookup returns a list of its own.
 */
package com.symerix.app.keep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.symerix.app.bean.City;
import com.symerix.app.bean.District;
import com.symerix.app.bean.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The bundled district database, read through DistrictDataBase as CartCheckout reads it; the
 * first call has to make the copy itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DistrictDataBaseTest {

	@Test
	public void provincesCitiesAndDistricts() {
		Context context = RuntimeEnvironment.getApplication();

		ArrayList<Province> provinces = DistrictDataBase.getProvinces(context);
		assertEquals("110000", provinces.get(0).province_id);
		assertEquals("北京市", provinces.get(0).province_name);
		// Found by id rather than by position, so the check holds whatever order the provinces
		// come in.
		Province guangdong = null;
		for (Province p : provinces) {
			if (p.province_id.equals("440000")) {
				guangdong = p;
			}
		}
		assertEquals("广东省", guangdong.province_name);

		// CartCheckout: cities of the first province, then districts of its first city
		ArrayList<City> cities = DistrictDataBase.getCities(context, provinces.get(0).province_id);
		assertEquals("110100", cities.get(0).city_id);
		ArrayList<District> districts = DistrictDataBase.getDistricts(context, cities.get(0).city_id);
		assertFalse(districts.isEmpty());
		assertEquals("110101", districts.get(0).district_id);
		assertEquals("东城区", districts.get(0).district_name);

		ArrayList<City> gdCities = DistrictDataBase.getCities(context, guangdong.province_id);
		City dongguan = null;
		for (City c : gdCities) {
			// Every city returned for 440000 must share its leading two digits, so a city from
			// another province shows the filter is wrong.
			assertTrue(c.city_id.startsWith("44"));
			if (c.city_id.equals("441900")) {
				dongguan = c;
			}
		}
		assertEquals("东莞市", dongguan.city_name);
		// A city without districts yields an empty list, not null.
		assertTrue(DistrictDataBase.getDistricts(context, dongguan.city_id).isEmpty());

		// a new list on every call: the screen refills its lists in place
		districts.clear();
		assertFalse(DistrictDataBase.getDistricts(context, "110100").isEmpty());
	}
}
