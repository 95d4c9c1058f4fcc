/*
 * Extends CommonConnect but opens and keeps its own connection, URL, proxy and ssl flag in private
 * fields, and takes message texts from the installer service's resource bundle instead of the
 * global installer access. The super constructor first runs the parent setup on the same URL; then
 * this class's own init opens a second connection, and every method overridden here uses that one.
 * Methods that are not overridden, such as connect, getResponseCode, setSSl, setURL and
 * getLastException, still work on the parent's connection and fields.
 */
package com.wm.distman.install;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/*
 * Connection variant that takes its resource bundle from the given installer service.
 */

public class CommonConnect2 extends CommonConnect implements ICommonConnect
{
	/**
	 * Supplies the resource bundle for error messages in getInputStream; the constructor rejects
	 * null.
	 */
	IInstallerAccess installerService;	
	/**
	 * Separate from the parent's connection; only the overriding methods in this class read it.
	 */
	private HttpURLConnection huc;
	private URL url;
	private NetworkProxy np;
	private boolean ssl;
	private Exception lastException;
	// never set in this class, so always false
	private static boolean sslPref;

	public CommonConnect2 (IInstallerAccess installerService, String urlString, NetworkProxy np) throws MalformedURLException, java.io.IOException 
	{	
		super(urlString, np);
		
		if ( installerService == null ) 
		{
			throw new IllegalArgumentException("installerService cannot be null");
		}
		
		if ( urlString == null ) 
		{
			throw new IllegalArgumentException("urlString cannot be null");
		}
		
		this.installerService = installerService;
		
		// This calls the private init of this class, not the parent's, and opens this class's
		// connection using the class's own static sslPref.
		init (new URL (urlString), np, sslPref);
	}

	@Override
	public void doPOST (String data) throws java.io.IOException
	{
		// Same steps as the parent's doPOST without the logging; the lower-case header names make
		// no difference, since HTTP header names are case-insensitive.
		String dataEncoded = URLEncoder.encode (data, "UTF-8");

		// if dataEncoded is null, use the unencoded data

		if (dataEncoded == null) 
		{
			DebugLog.println ("CC> doPOST: URL encoded returned null for " + data);
			dataEncoded = data;
		}

		huc.setDoInput (true);
		huc.setDoOutput (true);
		huc.setRequestMethod ("POST");

		huc.setRequestProperty ("Content-type", "text/plain");
		huc.setRequestProperty ("Content-length", Integer.toString (dataEncoded.length ()));

		OutputStreamWriter osr = new OutputStreamWriter (huc.getOutputStream ());
		try {
			osr.write (dataEncoded);
			osr.flush ();
		} finally {
			osr.close ();
		}

	} // CommonConnect2.doPOST ()



	/**
	 * Unlike the parent's init, it installs no cookie manager, sets no keep-alive header and keeps
	 * whatever timeouts HttpURLConnection starts with; the proxy text is built but not used.
	 */
	private void init (URL url, NetworkProxy np, boolean ssl) throws java.io.IOException 
	{
		this.np = np;
		this.ssl = ssl;

		url = adjustURL (url, ssl);
		this.url = url;

		String proxyString = null;

		if (np != null) 
		{
			proxyString = np.toString ();
		}

		huc = (HttpURLConnection) url.openConnection ();

		if (np != null && !np.isActive ()) 
		{
			np.setAsActive ();
		}

		if (np != null) 
		{
			np.applyAuthorization (huc);
		}

		if ((np == null || np.equals (NetworkProxy.DIRECT)) && !NetworkProxy.DIRECT.isActive ()) 
		{
			NetworkProxy.DIRECT.setAsActive ();
		}

		if (huc instanceof HttpsURLConnection) 
		{
			HttpsURLConnection hsurc = (HttpsURLConnection) huc;

			try 
			{
				InstallerTrustManager itm = new InstallerTrustManager ();
				itm.setSSLSocketFactory (hsurc);

			} catch (Exception e) {

				// not fatal; the failure is only recorded
				lastException = e;
			}
		}

	}
	/**
	 * Tell if this object represents a production server (wminstall, sdc, or sdc-hq).
	 * 
	 * @return True if a production server.
	 */
	@Override
	public boolean isProductionServer() 
	{
		// Checks this class's own url, not the one held by the parent.
		return isProductionServer(url.toExternalForm());
	}		
	
	@Override
	public void close () throws java.io.IOException
	{
		if (huc.getDoInput ()) 
		{
			InputStream is = huc.getInputStream ();

			if (is != null) 
			{
				is.close ();
			}
		}
	}
	
	@Override
	public InputStream getInputStream() throws DSConnectException
	{
		// Messages come from the service given to the constructor.
		ResourceBundle rb = installerService.getClientResourceBundle();
		InputStream is = null;
		String msg = null;

		// Unlike the parent, lastException is not cleared and a failure leaves the connection
		// open, since the error stream is neither drained nor disconnected; a
		// MalformedURLException makes the method return null.
		try 
		{
			DebugLog.println("CC> huc.getInputStream");
			is = huc.getInputStream();
		} 
		catch (java.net.MalformedURLException mue) 
		{
			DebugLog.println("DSC> MalformedURLException on new URL: " + mue.toString());
			lastException = mue;
		} 
		catch (SSLException ssle) 
		{
			if ( isProductionServer() ) 
			{
				msg = DistManUtils.msg(rb, "DSConnect.sslFailedProduction", ssle.getLocalizedMessage());
			} 
			else 
			{
				msg = DistManUtils.msg(rb, "DSConnect.sslFailedLocal", ssle.getLocalizedMessage());
			}

			lastException = ssle;
			throw new DSConnectException(msg);
		} 
		catch (NoRouteToHostException nre) 
		{
			DebugLog.println("CC> getInputStream NoRouteToHostException: "+ nre.toString());
			lastException = nre;
			throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));
		} 
		catch (UnknownHostException uhe) 
		{
			DebugLog.println ("CC> getInputStream UnknownHostException: " + uhe.toString());
			lastException = uhe;
			throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));
		} 
		catch (ConnectException ce) 
		{
			if (isSSL()) 
			{
				msg = DistManUtils.msg(rb, "DSConnect.connectionFailedSSL");
			} 
			else 
			{
				msg = DistManUtils.msg(rb, "DSConnect.connectionFailedNoSSL", ce.toString());
			}
	
			lastException = ce;
			throw new DSConnectException(msg);
		} 
		catch (FileNotFoundException fe) 
		{
			DebugLog.println("CC> getInputStream FileNotFoundException: " + fe.toString());

			if ( isProductionServer() ) 
			{
				// a 404 from a production server is reported as a connection failure
				msg = DistManUtils.msg(rb, "DSConnect.connectionFailedNoSSL", fe.toString());
			} 
			else 
			{
				msg = DistManUtils.msg(rb, "DSConnect.pathToCgiNotFoundLocal", fe.toString());
			}

			lastException = fe;
			throw new DSConnectException(msg);
		} 
		// any other I/O failure is treated as fatal
		catch (IOException ioe) 
		{
			DebugLog.println("CC> getInputStream IOException: " + ioe.toString());
			lastException = ioe;

			throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.fatalInternalError", ioe.toString()));
		}

		return is;
	}  
				
	@Override
	public boolean isSSL () 
	{
		// Returns this class's flag, which only its own init sets; setSSl changes the parent's
		// flag instead.
		return ssl;
	}
	
	@Override
	public String getContentType () 
	{
		return huc.getContentType ();
	}
	
	@Override
	public int getContentLength () 
	{
		return huc.getContentLength ();
	}
	
	@Override
	public URL getURL () 
	{
		return this.url;
	}	
}
