package com.symerix.server.bean;

/**
 * Recording part of barcode data; duration is "0" when the reply had none.
 */
public class BarcodeDataRecord {
	
	public String barcodedata_id;
	public String content;
	public String duration;
	public String created_at;
}
