package com.symerix.server.bean;

/**
 * Text part of barcode data; content is "" when the reply had none.
 */
public class BarcodeDataText {

	public String barcodedata_id;
	public String content;
	public String created_at;
}
