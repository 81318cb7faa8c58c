package com.symerix.app.scaner.resulthandler;

import com.google.zxing.Result;

/**
 * Parses "urlto:" or "URLTO:" texts; a mixed-case prefix is rejected.
 */
final class URLTOResultParser {

  private URLTOResultParser() {}

  /**
   * @see #parse(String)
   */
  public static URIParsedResult parse(Result result) {
    String rawText = result.getText(); 
    if (rawText == null || (!rawText.startsWith("urlto:") && !rawText.startsWith("URLTO:"))) {
      return null;
    }
    int titleEnd = rawText.indexOf(':', 6);
    if (titleEnd < 0) {
      return null;
    }
    String title = titleEnd <= 6 ? null : rawText.substring(6, titleEnd);
    String uri = rawText.substring(titleEnd + 1);
    return new URIParsedResult(uri, title);
  }

  /**
   * <p>Like {@link #parse(Result)}, but works on a raw String. Requires the prefix
   * "urlto:" or "URLTO:" and splits the string at ":" to read an optional title and
   * the URI from it.</p>
   */
  public static URIParsedResult parse(String str) {
    String rawText = str; 
    if (rawText == null || (!rawText.startsWith("urlto:") && !rawText.startsWith("URLTO:"))) {
      return null;
    }
    int titleEnd = rawText.indexOf(':', 6);
    if (titleEnd < 0) {
      return null;
    }
    String title = titleEnd <= 6 ? null : rawText.substring(6, titleEnd);
    String uri = rawText.substring(titleEnd + 1);
    return new URIParsedResult(uri, title);
  }

}
