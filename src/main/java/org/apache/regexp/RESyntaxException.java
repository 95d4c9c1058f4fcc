package org.apache.regexp;

/**
 * Report syntax errors in RE's.
 */
public class RESyntaxException extends Exception  {
  /**
   * Checked; carries the message from the failed Pattern compile.
   */
  public RESyntaxException(String s) {
    super(s);
  }
}
