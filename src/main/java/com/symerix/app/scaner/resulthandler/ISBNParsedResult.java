/*
 * Holds an ISBN text as given. The constructor is package-private, so only code in this package
 * creates one.
 */
package com.symerix.app.scaner.resulthandler;

/**
 * A scanned ISBN, as ISBNResultParser accepts it.
 */
public final class ISBNParsedResult {

	private final String isbn;

	ISBNParsedResult(String isbn) {
		this.isbn = isbn;
	}

	public String getISBN() {
		return isbn;
	}
}
