/*
 * Fetches a proxy auto-config script from a URL on its own thread, evaluates it through the given
 * JavaScriptUtils, calls its FindProxyForURL with the server's URL and host, and parses the answer
 * into NetworkProxy entries. The synchronized done flag is the only state shared with other
 * threads: run sets it on every exit path, and another thread may set it early to cut the download
 * short. getProxies stays empty until parsing runs, and stays empty after any failure.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thread that reads the proxy auto-config JavaScript from a URL and queries
 * it for the proxies to use for the server URL.
 */
public class AutoDetectQueryThread extends Thread {
    private URL url; // where to get the Javascript file
    private URL serverURL; // the server that we want access to
    /**
     * Set true by run on each return path, or by another thread to stop the read loop; accessed
     * across threads only through the synchronized accessors.
     */
    private boolean done = false;
    private JavaScriptUtils jsu;
    private List proxies;

    public AutoDetectQueryThread( URL url,
				  URL serverURL,
				  JavaScriptUtils jsu )
    {
	super();
	this.url = url;
	this.serverURL = serverURL;
	this.jsu = jsu;
	proxies = new ArrayList(3);
    }


    public void run() {
	URLConnection uc = null;
	try {
	    uc = url.openConnection();
	}
	catch(IOException ioe) {
	    ClientLog.println( "ADQT> Cannot open URL " + url.toExternalForm() );
	    setDone( true );
	    return;
	}

	StringBuffer sb = new StringBuffer();

	BufferedReader br = null;
	try {
	    br = new BufferedReader(new InputStreamReader(uc.getInputStream()));

	    String line;
	    boolean interrupted = false;
	    while ((line = br.readLine()) != null) {
		DebugLog.println( "ADQT> read from WPAD: " + line );
		sb.append( line ).append( "\n" );
		// Checked after each line so that an outside setDone(true) stops reading; the text read so
		// far is still handed to the script engine.
		if( this.isDone() ) {
		    interrupted = true;
		    break;
		}
	    }

	    if( interrupted )
		setDone( true );
	}
	catch(IOException ioe) {
	    ClientLog.println( "ADQT> IOException: " + ioe );
	    setDone( true );
	    return;
	}
	finally {
	    DistManUtils.safeClose( br );
	}

	jsu.createJavaScriptEngine(sb.toString());

	Object[] args = new Object[2];
	args[0] = serverURL.toExternalForm();
	args[1] = serverURL.getHost();

	ClientLog.println( "ADQT> query javascript with url " + args[0] +
			    " host " + args[1] );

	// The script function receives the full URL and the host; a null result ends the run with no
	// proxies.
	String proxiesRetVal = (String) jsu.invokeJavaScriptFunction( "FindProxyForURL",
								      args );

	ClientLog.println( "ADQT> answer: " + proxiesRetVal );

	if( proxiesRetVal == null ) {
	    setDone( true );
	    ClientLog.println( "ADQT> could not call FindProxyForURL in JavaScript" );
	    return;
	}

	ClientLog.println( "ADQT> proxy query returns string " +
			    proxiesRetVal );

	// An entry must match whole: "PROXY p1:8080" gives host p1 and port 8080, while "PROXY p1"
	// with no port matches neither pattern and is dropped.
	Pattern proxyRE = Pattern.compile( "PROXY\\s+([^:]+):([0-9]+)" );
	Pattern socksRE = Pattern.compile( "SOCKS\\s+([^:]+):([0-9]+)" );

	// Entries are separated by semicolons, e.g. "PROXY p1:8080; SOCKS s:1080; DIRECT" yields one
	// PROXY and one SOCKS entry in that order, and DIRECT is skipped.
	String[] proxyStrings = proxiesRetVal.split( ";" );
	for( int i = 0; i < proxyStrings.length; i++ ) {
	    String str = proxyStrings[i].trim();
	    if( !str.startsWith( "DIRECT" ) ) {
		Matcher m1 = proxyRE.matcher( str );
		if( m1.matches() ) {
		    proxies.add( new NetworkProxy( 2,
						   m1.group( 1 ),
						   m1.group( 2 ) ) );
		}
		else {
		    Matcher m2 = socksRE.matcher( str );
		    if( m2.matches() ) {
			proxies.add( new NetworkProxy( 1,
						       m2.group( 1 ),
						       m2.group( 2 ) ) );
		    }
		}
	    }
	}

	setDone( true );
    }

    public synchronized boolean isDone() {
	return done;
    }

    public synchronized void setDone( boolean done ) {
	this.done = done;
    }

    public List getProxies() {
	return proxies;
    }
}
