/*
 * Opens a URL in an external browser by launching an operating-system command: rundll32 with the
 * FileProtocolHandler entry on Windows, netscape elsewhere. On non-Windows systems it first sends
 * the URL to netscape through remote control, waits for that command, and if it exits nonzero
 * starts a new netscape with the URL. Failures are logged and rethrown to the caller.
 */
package com.wm.distman.install;

import java.io.IOException;

public class BrowserControl {
   private static final String   WIN_PATH = "rundll32";
   private static final String   WIN_FLAG = "url.dll,FileProtocolHandler";
   private static final String   UNIX_PATH = "netscape";
   private static final String   UNIX_FLAG = "-remote openURL";

   /**
    * Display a file in the system browser.  If you want to display a
    * file, you must include the absolute path name.
    *
    * @param url the file's url (the url must start with either
    &quot;http://&quot; or &quot;file://&quot;).
    * @exception java.lang.InterruptedException
    * @exception java.lang.Exception
    * @exception java.io.IOException */
   public static void displayURL(String url) throws InterruptedException, Exception, IOException {
      // Holds the command line only for logging; each process is started from a separate argument
      // array, so spaces in the URL do not split it.
      String cmd = null;
      Process p = null;

      try {
         if ( DistManUtils.isAnyWindows() ) {
            cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
            // This launch is not waited on, so returning normally means only that rundll32
            // started.
            p = Runtime.getRuntime().exec(new String[] {WIN_PATH, WIN_FLAG, url});
         }
         else {
            // assume Unix or Linux
            cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
            DebugLog.println("******************** BrowserControl::cmd: " + cmd);
            p = Runtime.getRuntime().exec(new String[] {UNIX_PATH, "-remote", "openURL(" + url + ")"});
            DebugLog.println("******************** BrowserControl::1" );
            try {
               // Blocks until the remote-control attempt exits; any nonzero code triggers the
               // direct launch below.
               int exitCode = p.waitFor();
               DebugLog.println("******************** BrowserControl::exitCode: " + exitCode);
               if (exitCode != 0) {
            	  cmd = UNIX_PATH + " " + url;
            	  DebugLog.println("******************** BrowserControl::cmd2: " + cmd);
            	  // This second process is not waited on, so its exit status is never checked.
            	  p = Runtime.getRuntime().exec(new String[] {UNIX_PATH, url});
            	  DebugLog.println("******************** BrowserControl::after cmd2.");
}
}
            catch (InterruptedException ie) {
               DebugLog.println("******************** BrowserControl::throwing InterruptedException");
               throw ie;
            }
         }
      }
      catch (IOException ioe) {
         DebugLog.println("******************** BrowserControl::throwing IOException");
         throw ioe;
      }
      catch (Exception ex) {
         DebugLog.println("******************** BrowserControl::throwing Exception");
         throw ex;
      }
   }

   /**
    * Simple example.
    */
   public static void main(String[] args) {
      // Demo only: every exception is swallowed, so a failed launch shows nothing.
      try {
         BrowserControl.displayURL("http://www.javaworld.com");
      } catch (IOException ioe) {
      } catch (InterruptedException ie) {
      } catch (Exception e) {
      }
   }
}
