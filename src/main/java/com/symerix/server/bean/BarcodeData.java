package com.symerix.server.bean;

import com.symerix.app.bean.Entity;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.StringUtils;

import org.json.JSONObject;

/**
 * Photo, text and recording parts of one barcode.
 */
public class BarcodeData extends Entity {

	public BarcodeDataPhoto photo;
	public BarcodeDataText text;
	public BarcodeDataRecord record;

	/**
	 * All three parts are always set. When StringUtils.isEmpty holds for a key's string form,
	 * content stays "", record duration stays "0" and the other fields stay null.
	 */
	public static BarcodeData parse(String response) throws AppException {
		BarcodeData barcodeData = new BarcodeData();
		try {
			JSONObject js = new JSONObject(response);

			BarcodeDataPhoto photo = new BarcodeDataPhoto();
			photo.content = "";
			if (!StringUtils.isEmpty(js.getString("photo"))) {
				js = js.getJSONObject("photo");
				photo.barcodedata_id = js.getString("barcodedata_id");
				photo.content = js.getString("content");
				photo.created_at = js.getString("created_at");
				// js was switched to the sub-object, so it is parsed again; without this the
				// "text" and "record" lookups would search inside "photo".
				js = new JSONObject(response);
			}
			BarcodeDataText text = new BarcodeDataText();
			text.content = "";
			if (!StringUtils.isEmpty(js.getString("text"))) {
				js = js.getJSONObject("text");
				text.barcodedata_id = js.getString("barcodedata_id");
				text.content = js.getString("content");
				text.created_at = js.getString("created_at");
				js = new JSONObject(response);
			}
			BarcodeDataRecord record = new BarcodeDataRecord();
			record.content = "";
			record.duration = "0";
			if (!StringUtils.isEmpty(js.getString("record"))) {
				js = js.getJSONObject("record");
				record.barcodedata_id = js.getString("barcodedata_id");
				record.content = js.getString("content");
				record.duration = js.getString("duration");
				record.created_at = js.getString("created_at");
				js = new JSONObject(response);
			}
			barcodeData.photo = photo;
			barcodeData.text = text;
			barcodeData.record = record;

		} catch (Exception e) {
			throw AppException.json(e);
		}
		return barcodeData;
	}

}
