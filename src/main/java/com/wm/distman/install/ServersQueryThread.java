/*
 * Checks a server URL through an optional proxy in a background thread, either pinging it and
 * timing the round trip or saving the response body to a temporary jar file. The result goes into
 * synchronized fields (done, problem, exception, millis, jarFile) that callers read through the
 * getters. Callers should poll isDone before reading the other fields, since run sets done only
 * after the others are written. Every exit from run sets done, either directly or through fail,
 * and each branch closes the connection through closeUC.
 */
package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;

import javax.net.ssl.SSLException;

public class ServersQueryThread extends Thread
{
	private URL 	serverURL;
	private boolean ping;
	private NetworkProxy proxy;
	private File	jarFile;
	/**
	 * Set only when a ping or download fails; an interrupted ping still finishes with problem
	 * false.
	 */
	private boolean	problem = false;
	/**
	 * Becomes true on each exit path of run, including the null-URL case.
	 */
	private boolean done = false;
	/**
	 * Ping round-trip time in milliseconds; fail stores -1, and the download branch leaves it at
	 * its default 0.
	 */
	private long millis;
	/**
	 * Cause handed to fail; stays null for a null URL or a non-200 response.
	 */
	private Exception exception;
	private CommonConnect cc;
	
	public ServersQueryThread (NetworkProxy proxy, URL serverURL, boolean ping)
	{        
	    super();
	    this.serverURL = serverURL;
	    this.ping = ping;
	    this.proxy = proxy;
	
	    exception = null;
	}
	public void run()
	{
		// We will rely on CommonConnect to handle all the nitty gritty.
		if(serverURL == null)
		{
			ClientLog.println("ADQT> null URL given");
			fail(null, -1);
			return;
		}
		
		// The start time is taken before CommonConnect is built, so the ping time covers
		// connection setup as well as the request.
		long startMillis = System.currentTimeMillis();
		cc = null;
		try {
			cc = new CommonConnect(serverURL, proxy);
			// The URL is replaced with the one the connection reports, so later log lines and
			// getServerURL use that URL.
			serverURL = cc.getURL();
		} catch (IOException ioe) {
            ClientLog.println( "ADQT> Cannot open URL " + serverURL.toExternalForm() );
            fail(ioe, -1);
            return;
        }

		if(ping)
		{
			String rmsg = null;
			int rcode;
			try
			{
				ClientLog.println("SQT> checking connectivity to '" + serverURL.toExternalForm() + "' via '" + proxy + "'");
				cc.connect();
				rcode = cc.getResponseCode();
				rmsg = cc.getResponseMessage();

				StringBuilder sb = new StringBuilder();
				sb.append("SQT> Server response for URL ");
				sb.append(serverURL.toExternalForm());
				sb.append(" : ");
				sb.append(Integer.toString(rcode));
				sb.append(" (");
				sb.append(rmsg);
				sb.append(").");
				if(rcode != HttpURLConnection.HTTP_OK)
				{
					ClientLog.warning(sb.toString());
					// For a non-200 reply the connection is passed to readErrorStreamAndDisconnect
					// here; the failure itself is recorded further down.
					CommonConnect.readErrorStreamAndDisconnect(cc.getURLConnection(), false, false);
				}
				else
				{
					ClientLog.println(sb.toString());
				}
			}
			catch(SSLException ssle)
			{
				fail(ssle, -1);
				return;
			}
			catch(java.net.NoRouteToHostException nre)
			{
				fail(nre, -1);
				return;
			}
			catch(java.net.UnknownHostException uhe)
			{
				fail(uhe, -1);
				return;
			}
			catch(SocketTimeoutException ste)
			{
				fail(ste, -1);
				return;
			}
			catch(ConnectException ce)
			{
				fail(ce, -1);
				return;
			}
			catch(FileNotFoundException fe)
			{
				fail(fe, -1);
				return;
			}
			catch(UnsupportedEncodingException uee)
			{
				fail(uee, -1);
				return;
			}
			catch(IOException ioe)
			{
				// An interrupt during I/O ends the ping as done without problem or exception,
				// leaving millis at 0.
				if(ioe instanceof ClosedByInterruptException)
				{
					ClientLog.println("SQT> ping interrupted");
					setDone(true);
					closeUC();
				}
				else
					fail(ioe, -1);
				return;
			}
			
			if(rcode != HttpURLConnection.HTTP_OK)
			{
				// A 407 reply through a proxy only adds a debug note; like any other non-200 code
				// it fails with a null exception and millis -1.
				if(rcode == HttpURLConnection.HTTP_PROXY_AUTH)
					if(proxy != null)
						DebugLog.debug(14, "CCWP> Proxy " + proxy + " needs authentication!");
				fail(null, -1);
				return ;
			}
			long endMillis = System.currentTimeMillis();
			// For example, a start of 1000 and an end of 1250 store 250.
			setMillis(endMillis - startMillis);
			ClientLog.println("SQT> ping time to " + serverURL.toExternalForm() + ": " + getMillis());
			
			closeUC();
			setDone(true);
			return;
		}
		else
		{
			// Load up the jar file
			setJarFile(null);
			try {
				TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
				// The temp file is published before any bytes are written, so after a failed
				// download getJarFile can still return a partial file while isProblem is true.
				setJarFile(tfu.createTempFile("ServerQuery", ".jar"));
				FileOutputStream fios = null;
				BufferedInputStream bis = null;
				try {
					fios = new FileOutputStream(getJarFile());
					bis = new BufferedInputStream(cc.getInputStream());
					int bytesRead = 0;
					long totalBytesRead = 0;
					byte[] buffer = new byte[InstallerClientGlobals.BUF_SIZE];
					// Only bytesRead bytes are written each pass, because read may fill less than
					// the buffer; the loop stops when read returns -1.
					while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
						fios.write(buffer, 0, bytesRead);
						totalBytesRead += bytesRead;
					}
					ClientLog.println(new String [] {"SQT> read in ", Long.toString(totalBytesRead)," bytes for the ServerQuery jar"});
				} finally {
					if(fios != null)
						try {
							fios.close();
						} catch (IOException io) {
							DebugLog.debug(19,"Can't close the input stream!");
						}
					if(bis != null)
						bis.close();
				}
				closeUC();
			} catch(IOException io) {
				closeUC();
				DebugLog.debug(12, "UPWP> error trying to load up jar: " 
					+ io);
				setProblem(true);
				setDone(true);
				return;
			} catch (DSConnectException dsce) {
				closeUC();
				DebugLog.debug(12, "UPWP> error trying to load up jar: " 
					+ dsce);
				setProblem(true);
				setDone(true);
				return;
			}
		}
		setDone(true);
	}
	public synchronized boolean isDone()
	{
		return done;
	}
	public synchronized void setDone(boolean done)
	{
		this.done = done;
	}
	public synchronized boolean isProblem()
	{
		return problem;
	}
	public synchronized void setProblem(boolean problem)
	{
		this.problem = problem;
	}
	public synchronized File getJarFile()
	{
		return jarFile;
	}
	public synchronized void setJarFile(File jarFile)
	{
		this.jarFile = jarFile;
	}
	public synchronized void setMillis(long millis)
	{
		this.millis = millis;
	}
	public synchronized long getMillis()
	{
		return millis;
	}
	public synchronized void setException(Exception e)
	{
		exception = e;
	}
	public synchronized Exception getException()
	{
		return exception;
	}
	/**
	 * Setting done last means a caller that sees isDone true also sees the problem, exception and
	 * millis values already stored.
	 */
	private void fail(Exception e, long millis)
	{
		closeUC();
		setProblem(true);
		setException(e);
		setMillis(millis);
		if(e != null)
		{
			ClientLog.println("SQT> exception " + e.getClass().getName() + " connecting to " + serverURL.toExternalForm());
			DebugLog.debug("SQT> exception text: " + e.getMessage());
			DebugLog.printStackTrace(e, "SQT> ");
		}
		setDone(true);
	}
	/**
	 * Does nothing when no connection was created, as with a null URL or a failed constructor;
	 * close errors are dropped.
	 */
	private void closeUC()
	{
		if(cc != null)
			try	{
				cc.close();
			} catch(IOException ioe) {
				// ignore
			}
	}

	public URL getServerURL() {
		return serverURL;
	}
}
