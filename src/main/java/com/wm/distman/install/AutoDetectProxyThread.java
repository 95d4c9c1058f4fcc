package com.wm.distman.install;

import java.awt.EventQueue;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.SwingUtilities;

import com.google.common.net.InternetDomainName;

public class AutoDetectProxyThread extends Thread {

  private static final int TIMEOUT = 10 * 1000;
  
  private boolean done;
  private boolean isConsole;
  private DMLabel autoDetectLabel;
  private JavaScriptUtils jsu;
  private String[] hostPieces;
  private int piecesIndex;
  private URL serverURL;
  private List proxies;

  public AutoDetectProxyThread (URL serverURL, DMLabel autoDetectLabel) {
    
    this.serverURL = serverURL;
    this.autoDetectLabel = autoDetectLabel;
    proxies = null;
    isConsole = DistMan.installerAccess.isConsoleInstall();

    // On abort, done is already true and hostPieces stays null, so run() ends at once with the
    // failure text.
    if (serverURL == null) {
      ClientLog.error("ADPT> url is required, aborting");
      setDone(true);
      setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
      return;
    }

    jsu = new JavaScriptUtils();

    // determine hostname
    String hostname = null;
    try {
      hostname = InetAddress.getLocalHost().getCanonicalHostName();
    } catch (UnknownHostException uhe) {
      ClientLog.error("ADPT> cannot resolve local hostname, aborting: " + uhe.getMessage());
      DebugLog.printStackTrace(uhe);
      setDone(true);
      setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
      return;
    }
    ClientLog.println("ADPT> hostname is " + hostname);

    // set the parameters for the wpad operations 
    hostPieces = hostname.split("\\.");
    piecesIndex = 1; // start below the first lookup, that of wpad only          
    ClientLog.println("ADPT> piecesIndex: " + piecesIndex + " pieces length: " + hostPieces.length);
    // done stays false until run() ends, so callers polling isDone() wait for either a result or a
    // failure.
    setDone(false);
  }
  
  public void run () {

    int msec = 0;
    int cycle = 0;
    String CR = isConsole ? "\r" : "";
    
    while (true) {
      ClientLog.println("ADPT> piecesIndex: " + piecesIndex + " pieces length: " +
        (hostPieces != null ? Integer.toString(hostPieces.length) : "n/a"));

      // The loop stops once fewer than two labels would remain from the index, so a bare top level
      // domain is never queried. It also stops at once when the constructor aborted.
      if (hostPieces == null || hostPieces.length < 2 ||
          piecesIndex + 2 > hostPieces.length) // must have at least company + top level domain
        break;

      // build the url
      StringBuffer urlString = new StringBuffer("http://");
      StringBuffer hostname = new StringBuffer("wpad");
      for (int i = piecesIndex; i < hostPieces.length; i++)
        hostname.append(".").append(hostPieces[i]);
      // if our hostname is now wpad under a public suffix (wpad.co.uk, wpad.com.au, ...), stop here.
      String domain = hostname.substring(5);
      if (InternetDomainName.isValid(domain) && InternetDomainName.from(domain).isPublicSuffix()) {
        setDone(true); setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed")); return;
      }
        
      urlString.append(hostname).append("/wpad.dat");

      // start query in background thread

      AutoDetectQueryThread adqt = null;
      jsu = new JavaScriptUtils(); // a query that timed out may still use the last one
      try {
        adqt = new AutoDetectQueryThread(new URL(urlString.toString()), serverURL, jsu);
      } catch (MalformedURLException murle) {
        ClientLog.error("ADPT> cannot process url '" + urlString + "', aborting: " + murle.getMessage());
        DebugLog.printStackTrace(murle);
        setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
        setDone(true);
        return;
      }

      // each query gets its own start and timeout
      msec = 0;
      // Each 100 ms tick advances the label through texts 1, 2, 3, 2. The query thread starts only
      // on the first tick, after the first text is shown. With a TIMEOUT of 10 000 ms, one domain
      // gets at most 100 ticks.
      do {
        // set text label (repeat 4 times before going back to 1)
        switch (cycle) {
        case 0:
          setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery1", hostname.toString()) + CR); break;
        case 1:
          setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery2", hostname.toString()) + CR); break;
        case 2:
          setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery3", hostname.toString()) + CR); break;
        case 3:
          setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery2", hostname.toString()) + CR); break;
        }
          
        if (cycle == 3) cycle = 0; else cycle++;

        if (msec == 0) {
          adqt.start();
        }

        try { Thread.sleep(100); } catch (InterruptedException ie) { }

        msec += 100;
          
      } while (!adqt.isDone() && msec < TIMEOUT);

      setMsg(msg("AutoDetectProxyThread.emptyText"));

      // determine state:
      // null      for not found, keep trying until we hit the full domain name, then give up
      // one or more entries: done

      proxies = adqt.isDone() ? adqt.getProxies() : null; // a query still running keeps its list

      // not found and no shorter domain left to try

      if (proxies == null && piecesIndex == hostPieces.length-1) {
        setDone(true);
        return;
      }

      if (proxies != null) {
        if (proxies.size() == 1) {
          setDone(true);
          return;
        } else if (proxies.size() > 1) {
          setDone(true);
          return;
        }
      }

      // otherwise go to the next set in piecesIndex while we can
      piecesIndex++;
      if (piecesIndex >= hostPieces.length) return;
      
    } // end of while
    // set bad result and message
    setDone(true);
    setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
  }

  private void setMsg (String msg) {
    final String msgCopy = msg;
    if (isConsole) {
      if (msg != null) {
        // A trailing carriage return keeps the console cursor on the same line, so the next query
        // text overwrites it.
        if (msg.endsWith("\r")) System.out.print(msg);
        else System.out.println(msg);
      }
      return;
    }
    if (SwingUtilities.isEventDispatchThread()) {
      if (msg != null && autoDetectLabel != null) {
        ClientLog.println("ADPT> EQ set to " + msgCopy);
        autoDetectLabel.setText(msgCopy);
      }
      return;
    }
    Runnable r = new Runnable() {
      public void run() {
        // update the text only to avoid a pulsing effect with alternating strings
        if (msgCopy != null && autoDetectLabel != null && !isDone()) {
          ClientLog.println("ADPT> EQ set to " + msgCopy);
          autoDetectLabel.setText(msgCopy);
        }
      }
    };
    EventQueue.invokeLater(r);
  }
  
  /**
   * Synchronized because done is written by this thread and read from the event thread and by
   * callers.
   */
  public synchronized void setDone (boolean done) {
    this.done = done;
  }
  
  public synchronized boolean isDone () {
    return this.done;
  }

  /**
   * Stays null until a query finishes with a list, and on timeout or failure.
   */
  public List getProxies () {
    return proxies;
  }

  private String msg (String key) {
    return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key);
  }

  private String msg (String key, String arg1) {
    return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key, arg1);
  }

}
