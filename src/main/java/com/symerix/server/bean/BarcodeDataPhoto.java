package com.symerix.server.bean;

/**
 * Photo part of barcode data; content is "" when the reply had none.
 */
public class BarcodeDataPhoto {

	public String barcodedata_id;
	public String content;
	public String created_at;
}
