package com.wm.distman.install;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Opens a Web browser.
 *
 */
public class BrowserLauncher {

    /*
     * Used on Windows only.
     */
    protected static final String WIN_PATH = "rundll32";
    protected static final String WIN_FLAG = "url.dll,FileProtocolHandler";

    /**
     * Ordered array of browsers to attempt to launch in Unix.<br>
     * These browsers are launched in the order in which they appear in this array.
     */
    private static final String[] UNIX_BROWSERS = {
      "firefox",
      "mozilla",
      "netscape"
    };

    /**
     * <p>Array of opening commands corresponding to the list of browsers in <code>UNIX_BROWSERS</code>.
     *
     * <p>The array order must match <code>UNIX_BROWSERS</code> exactly. This is
     * the list of browser commands used to open a new window:
     *
     * <p>
     * <table BORDER COLS=2 WIDTH="50%" >
     *
     * <tr><th><code>UNIX_BROWSERS[i]</code></th></td><th><code>UNIX_NEW[i]</code></th></tr>
     *
     * <tr>
     * <td VALIGN=TOP><code>firefox</code></td>
     * <td VALIGN=TOP><code>new-tab</code></td>
     * </tr>
     *
     * <tr>
     * <td VALIGN=TOP><code>mozilla</code></td>
     * <td VALIGN=TOP><code>new-window</code></td>
     * </tr>
     *
     * <tr>
     * <td VALIGN=TOP><code>netscape</code></td>
     * <td VALIGN=TOP><code>new-window</code></td>
     * </tr>
     *
     * </table>
     */
    private static final String[] UNIX_NEW = {
      "new-tab",
      "new-window",
      "new-window"
    };

    /*
     * Used on Unix.
     */
    protected static final String UNIX_FLAG1 = "-raise";
    protected static final String UNIX_FLAG2 = "-remote";
    protected static final String UNIX_FLAG3 = "openURL";
    // Unix/Linux
    protected static final String UNIX_VERSION_FLAG = "-version";

    /**
     * Used to display URL using windows Runtime executable <code>rundll32</code>.
     * Launches the user's default browser and displays URL in either a new browser
     * window or new tab in an existing window.
     * <p>
     * @return     <code>java.lang.int</code> always 0.
     * @param      <code>java.lang.String</code> the URL to display.
     * @throws     <code>IOException</code> if an I/O error occurs.
     * @throws     <code>InterruptedException</code> if the current thread is interrupted by another thread.
     */
    public static int displayURLWindows(String url)
    throws IOException, InterruptedException {
      String cmd = null;
      
      //make sure url is in the proper format
      url = fixURL(url);
      url = URLDecoder.decode(url);
      
      //the file:/ prefix must be stripped off for rundll32
      String strFile = "file:/";
      if (url.startsWith(strFile)) {
    	  url = url.substring(strFile.length());
    	  if (url.startsWith("/")) {
    		  url = url.substring(1);
    	  }
      }
      
  		try {

  			cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
  			
  			ClientLog.notice("Running cmd: '"+ cmd +"'");
  			
  			Runtime runtime = Runtime.getRuntime();
  			
  			//pass the arguments separately so that embedded spaces in the url are kept
  			String[] cmdarray = {WIN_PATH, WIN_FLAG, url};
  			runtime.exec(cmdarray);
  		}
  		catch (IOException e) {
  			DebugLog.printStackTrace(e);
  			throw e;
  		}

      // Returns 0 as soon as rundll32 has started, because its exit status is never read.
      return 0;
    }
    

    /**
     * @return     <code>java.lang.boolean</code> false in console mode, or in scripted mode (but not edit script),
     *             true otherwise.
     */
    public static boolean isBrowserInPath() {
      return isBrowserInPath(false);
    }
    /**
     * Nothing is looked up on the path here; the answer depends only on the install mode. Console
     * installs always get false. With skipScriptCheck true, a silent install can still get true.
     */
    public static boolean isBrowserInPath(boolean skipScriptCheck) {
    	if( DistMan.installerAccess.isConsoleInstall() ) {
    		ClientLog.println("BL> isBrowserInPath: no browser in console mode");
    		return false;
    	}
    	if( !skipScriptCheck && DistMan.installerAccess.isSilentInstall() && !DistMan.installerAccess.isEditScriptInstall() ) {
    		ClientLog.println("BL> isBrowserInPath: no browser in scripted mode");
    		return false;
    	}
    	ClientLog.println("BL> isBrowserInPath: default is yes");
    	return true;
    }
    
    /**
     * Determine if command is in path.
     * <p>
     * @param      <code>java.lang.String</code> the command name.
     * @return     <code>java.lang.boolean</code> true if command is found in path, false otherwise.
     */
    protected static boolean isCommandInPath(String command){
      // Windows and AS/400 always report false without running anything.
      if (isAnyWindows() || DistManUtils.isAS400()) {
        return false;
      }
      else {
    	  DebugLog.println("BL> BrowserLauncher: check to see if " + command + " is in path\n");
    	  
    	  String[] cmd = new String[2];  
    	  cmd[0] = command;
    	  cmd[1] = UNIX_VERSION_FLAG;
    	  Object[] retData = null;
    	  int retVal = 0;
    	  
    	  try {
    		  // Runs "<command> -version". Element 2 of the result is read as the exit code. A
    		  // failure to launch counts as not found.
    		  retData = DistManUtils.execCommand(cmd, null, true);
    		  retVal = (Integer)retData[2];
    	  } catch( IOException io ) {
    		  DebugLog.println("IOException: " + io);
    		  retVal = 1;
    	  } catch( InterruptedException ie ) {
    		  DebugLog.println("InterruptedException: " + ie);
    		  retVal = 1;
    	  }
    	  
    	  if( retVal != 0 ) {
    		  DebugLog.println("BL> BrowserLauncher: " + command + " not found");
    		  return false;
    	  } else {
    		  DebugLog.println("BL> BrowserLauncher: " + command + " found");
    		  return true;
    	  }
      }
    }
    
    /**
     * Generate temporary command script to pass to execCommand routine.  Probably easier and clearer than trying to use '|'.
     * <p>
     * @param      <code>java.lang.String</code> the command name.
     * @return     <code>java.io.File</code> used to store the temporary ps script.
     */
    protected static File generateGrepCommand(String command) throws IOException {
    	// Writes a script such as "/bin/ps -e | /bin/grep firefox | /bin/grep -v grep". The last
    	// grep drops grep's own process line. The command is inserted unquoted, so it must be a
    	// single plain word.
    	String ps = null;
    	String grep = null;
    	boolean isLinuxS390 = false;
    	String pkgString = DistManUtils.pkgString();
    	
    	//Check to see if we running on S/390 32 bit
    	if(pkgString!= null && pkgString.equals("LNXS390")) isLinuxS390 = true;
    	
    	//Check to see if we running on S/390 64 bit
    	if(pkgString!= null && pkgString.equals("LNXS390X")) isLinuxS390 = true;
    	
    	//Check both possible paths for ps command
    	ps = "/bin/ps";
    	File psF = new File(ps);
    	// Falls back to /usr/bin/ps without checking that it exists. The grep lookup below does
    	// the same.
    	if(!psF.exists())  ps = "/usr/bin/ps";
    	
    	//Check both possible paths for grep command
    	grep = "/bin/grep";
    	File grepF = new File(grep);
    	if(!grepF.exists())  grep = "/usr/bin/grep"; 
    	
    	// The caller owns this temp file; isCommandRunning deletes it after use.
    	File script = File.createTempFile("findBrowser", ".sh");
    	FileWriter fW = new FileWriter(script);
    	
    	//bash on Linux, ksh elsewhere
    	String shell = null;
    	if(DistManUtils.isLinux() || isLinuxS390) shell = "#!/bin/bash";
    	else shell = "#!/bin/ksh";
    	
    	String lSep = DistManUtils.getLineSeparator();
    	fW.write(shell + lSep);
    	
    	//Break down the command piece by piece
    	fW.write(ps + " -e | " + grep + " " + command + " | " + grep + " -v grep" + lSep);
	
    	fW.close();
    	
    	//Make script executable
    	DistManUtils.chmod(script, "0755");
    	
    	return script;
    }
    
    /**
     * Determine if Unix command is running.
     * <p>
     * @param      <code>java.lang.String</code> the command name.
     * @return     <code>java.lang.boolean</code> true if command is running, false otherwise.
     */
    protected static boolean isCommandRunning(String command)  {
      // "Running" means the script exits 0 and prints something. If the script cannot be written,
      // the answer is false.
      if (isAnyWindows() || DistManUtils.isAS400()) {
        return false;
      } else {
    	  File grepCommand = null;
      	  
    	  try { 
    		  //Create system local temporary script to perform command (so we don't do nasty things with pipes).
    		  grepCommand = generateGrepCommand(command);
    	  } catch (IOException io) {
    		  return false;
    	  }

    	  Object[] retData = null;
    	  int retVal = 0;
  	  
    	  try {
    		  retData = DistManUtils.execCommand(grepCommand.getAbsolutePath(), null, true);
    		  retVal = (Integer)retData[2];
    		  DebugLog.println("BL> retVal from running: " + grepCommand.getAbsolutePath() + " : " + retVal);
    	  } catch( IOException io ) {
    		  DebugLog.println("BL> io exception : " + io);
    		  retVal = 1;
    	  } catch( InterruptedException ie ) {
    		  DebugLog.println("BL> interrupted exception : " + ie);
    		  retVal = 1;
    	  }
      
    	  // Delete temporary file. (Shouldn't be retained on system)
    	  if( !grepCommand.delete() ) {
    		  DebugLog.println("BL> Failed to delete file: " + grepCommand.getName());
    	  }
    	  
    	  // retData is still null after an exception, so return here before reading its output.
    	  if( retVal != 0 ) {
    		  return false;
    	  }
    	  String stdout = (String)retData[0];
    	  DebugLog.println("BL> BrowserLauncher: output from check command: " + stdout);

    	  if( stdout==null || stdout.length()==0 ) {
    		  DebugLog.println("BL> BrowserLauncher: " + command + " NOT running");
    		  return false;
    	  } else {
    		  DebugLog.println("BL> BrowserLauncher: " + command + " running");
    		  return true;
    	  }
      }
    }

    // ------------------------------------------------------------------------

    /**
     * Display a URL using the desktop browser, falling back to <code>rundll32</code> on Windows
     * or a known Unix browser elsewhere.  If you want to display a file, you must include the absolute path name.
     * <p>
     * @return     <code>java.lang.int</code> 0 for success, -1 for failure.
     * @param      <code>java.lang.String</code> the URL (must start with either
     * &quot;http://&quot; or &quot;file://&quot;).
     * @throws     <code>IOException</code> if an I/O error occurs.
     * @throws     <code>InterruptedException</code> if the current thread is interrupted by another thread
     */
    public static int displayURL(String url)
    throws IOException, InterruptedException {
    	// Desktop.browse is tried first. Any exception falls back to launching a browser directly,
    	// including a URL that URL or URI rejects (such as one with spaces) and a headless or
    	// unsupported desktop.
    	try {
        	URL u = new URL(url);
        	URI uri = new URI(u.toExternalForm());
        	Desktop.getDesktop().browse(uri);
        	return 0;
    	} catch (Exception e) {
    		DebugLog.println("BL> Exception while invoking Desktop.browse() " + e);
    		DebugLog.println("BL> BrowserLauncher will try to run a browser in the old way...");
	
	      if (isAnyWindows()) {
	        return displayURLWindows(url);
	      } else {
	    	  //multiple JVMs for same user may be running, along with possible multiple browser run;
 	          //therefore first try to open URL in existing browser window.

	    	  for (int i=0; i < UNIX_BROWSERS.length; i++) {
	    		  // A running browser takes priority, tried in UNIX_BROWSERS order. The first
	    		  // running one gets the URL and its exit code is returned, even if nonzero,
	    		  // without trying the others.
	    		  if (isCommandRunning(UNIX_BROWSERS[i])) {
	    			  //open URL in existing browser (with use of remote control),
	    			  //using appropriate command for browser.
	    			  
	    			  String[] cmd = new String[4];
	    			  cmd[0] = UNIX_BROWSERS[i];
	    			  cmd[1] = UNIX_FLAG1;
	    			  cmd[2] = UNIX_FLAG2;
	    			  cmd[3] = UNIX_FLAG3 + "(" + url + "," + UNIX_NEW[i] + ")";
	    			  Object[] o = DistManUtils.execCommand(cmd, null, true);
	          
	    			  return (Integer)o[2];
	    		  }
	    	  }

		      // no browser is running, so open URL in a new window/tab.
	    	  
	    	  //go through table for installed usable browsers
	    	  for (int i=0; i < UNIX_BROWSERS.length; i++) {
	    		  if (isCommandInPath(UNIX_BROWSERS[i])) {
		      
	    			  //pass the arguments separately so that embedded spaces in the url are kept
	    			  String[] cmd = new String[2];  
	    			  cmd[0] = UNIX_BROWSERS[i];
	    			  cmd[1] = url;
	    			  // The launch is not waited for, so 0 means only that the process started.
	    			  DistManUtils.execCommand(cmd, null, false);

	    			  return 0;
	    		  }
	    	  }
	
	    	  // -1 when no listed browser is running and none answers -version with exit 0.
	    	  return -1;
	      }
    	}
    }

    // ------------------------------------------------------------------------

    /**
     * Fixes improperly formatted URLs.  Depending on the user's system, URLs
     * may not be properly formed.
     * Examples:<br>
     * <br><code>file:/www.google.com</code> becomes <code>file://www.google.com</code>
     *
     * @param url <code>java.lang.String</code> the URL to check.
     * @return the properly formatted URL.
     */
    protected static String fixURL(String url) {
      if (url.startsWith("file:/") && !url.startsWith("file://")) {
	  return "file://" + url.substring(6);
      }
      
      if (url.startsWith("http:/") && !url.startsWith("http://")) {
        return "http://" + url.substring(6);
      }

      return url;
    }
    
    private static boolean isAnyWindows() {
    	return DistManUtils.isAnyWindows();
    }
}
