/*
 * An immutable pair of a link and its title, stored exactly as given; nothing here checks or
 * changes them.
 */
package com.symerix.app.scaner.resulthandler;

/**
 * A scanned link and its optional title, as URLTOResultParser reads them.
 */
public final class URIParsedResult {

	private final String uri;
	private final String title;

	public URIParsedResult(String uri, String title) {
		this.uri = uri;
		this.title = title;
	}

	public String getURI() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
}
