package com.symerix.app.scaner.resulthandler;

/**
 * Base of the app's own scan parsers. Each parser offers static parse methods that turn a scanned
 * text into a parsed result, or null when the text is not of its kind.
 */
public abstract class ResultParser {
}
