/*
 * Compiles a pattern once, wrapping any compile failure in RESyntaxException; match finds the
 * pattern anywhere in the input and keeps the matcher, so getParen reads groups from that search.
 */
package org.apache.regexp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Minimal regular expression wrapper backed by java.util.regex.
 */
public class RE {
  private Pattern patternObject = null;
  private Matcher matcherObject = null;
  
  public RE(String pattern) throws RESyntaxException {
    try {
      patternObject = Pattern.compile(pattern);
    } catch (Exception e) {
      throw new RESyntaxException(e.getMessage());
    }
 
  }
  
  public boolean match(String search) { 
    this.matcherObject = patternObject.matcher(search);
    return matcherObject.find();
  }
  
  /**
   * Call only after match returns true; group 0 is the whole match.
   */
  public String getParen(int which) {
    return this.matcherObject.group(which);
  }
  
  
}
