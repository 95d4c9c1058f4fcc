package com.wm.g11n.ui;

/**
 * Simple logging class. Logs simple Strings & Objects to the system console
 * for the duration of the debug session.
 */
public class DEBUG {
  /** static value of debugging, set from the DEBUG system property at startup. */
  private static boolean debug;
 
  /** current debug level, from 0-10, w/0 being nothing & 10 being everything it can print */
  private static int debug_level;
 
  static {
    // Only "true", in any case, turns logging on; a missing or other value leaves it off.
    String _startup = System.getProperty("DEBUG");
    if (_startup == null) {
      debug = false;
    } else if (_startup.equalsIgnoreCase("true")) {
      debug = true;
      System.out.println("[DEBUG MODE]");
    } else debug = false;
    // The level starts at 5 whatever the property says.
    debug_level = 5;
  }

  /**
   * Report current running value of debug flag.
   */
  public static boolean VALUE() { return DEBUG.debug; }
 
  /**
   * Report current running level of debug.
   */
  public static int LEVEL() { return DEBUG.debug_level; }
  
  
  /**
   * Rejects levels outside 0-10, then overwrites the shared static flag and level.
   */
  protected DEBUG(boolean on, int level) {
    if (level > 10 || level < 0) throw new IllegalArgumentException();
    DEBUG.debug = on;
    DEBUG.debug_level = level;
  }
  
  protected DEBUG() { ; }
  
  
  protected static DEBUG Singleton;
  /**
   * Arguments apply only on the first call; later calls return the existing instance unchanged.
   */
  public DEBUG getInstance(boolean on, int level) {
    if (DEBUG.Singleton == null) DEBUG.Singleton = new DEBUG(on, level);
    return DEBUG.Singleton;
  }
  
  /** Allow debugging once more. */
  public static void ENABLE() { DEBUG.debug = true; }
  
  /** Stop debugging. */
  public static void DISABLE() { DEBUG.debug = false; }
  
  
  /**
   * Log a string to System.out. The default debugging level is 5.
   */
  public static void println(String s) {
    // Ignores the level; a null string prints as "null".
    if (DEBUG.debug) System.out.println(s);
  }
  
  public static void print(String s) {
    if (s == null) return;
    if (DEBUG.debug) System.out.print(s);
  }
  
  /**
   * Same as method println(String s). Only print if debugging is enabled.
   */
  public static void println(Object o) {
    if (o == null) return;
    try {
      if (DEBUG.debug) System.out.println(o.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Log a string to System.out if the level is set. Set the level with
   * a numeric value ranging between 0-10, 0 meaning no debugging messages
   * will be printed & 10 will enable everything. Most messages should 
   * keep to a default of 5.
   *
   * @param matchLevel param to test against threshold.
   */
  public static void println(String s, int matchLevel) {
    if (s == null) return;
    // Prints when matchLevel is at or below the current level: at level 5, matchLevel 3 and 5
    // print, 7 does not.
    if (DEBUG.debug_level >= matchLevel && DEBUG.debug) 
      System.out.println(s);
  }
  
  public static void print(String s, int matchLevel) {
    if (s == null) return;
    if (DEBUG.debug_level >= matchLevel && DEBUG.debug) 
      System.out.print(s);
  }
  
}
