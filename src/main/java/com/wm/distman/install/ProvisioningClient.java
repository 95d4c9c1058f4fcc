package com.wm.distman.install;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * This class implements a client for communicating with a provisioning source.
 */
public class ProvisioningClient {
	
	IInstallerAccess owner = null;
	final static String PROTOCOL_HTTP = "http";
	final static String PROTOCOL_FILE = "file";
	
	/**
	 * Constructs a <code>ProvisioningClient</code>.
	 */
	public ProvisioningClient() {
		// Leaves owner null, and that null is passed to every http connection this client creates.
		this(null);
	}
	
	public ProvisioningClient(IInstallerAccess owner){
		this.owner = owner;
	}
	
	/**
	 * Connects to the provisioning source described by the sourceUrl.
	 * Only "file" and "http" (or "https") URLs are supported; the credentials are used for "http" sources.
	 * @param sourceUrl the URL of the provisioning source
	 * @param user the username
	 * @param pass the password
	 * @return connection to the provisioning source
	 */
	public IProvisioningSourceConnection connectToSource(URL sourceUrl, String user, String pass){
		if(null == sourceUrl){
			throw new IllegalArgumentException("serverUrl cannot be null");
		}
		
		// The protocol check ignores case. A file URL is turned into a directory through toURI, so
		// a URL that is not a valid URI fails here with IllegalArgumentException.
		if(sourceUrl.getProtocol().equalsIgnoreCase(PROTOCOL_FILE)){
			try {
				return new LocalRepositoryConnection(new File(sourceUrl.toURI()));
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Unable to convert the url supplied to uri", e);
			}
		}else if (sourceUrl.getProtocol().equalsIgnoreCase(PROTOCOL_HTTP) || sourceUrl.getProtocol().equalsIgnoreCase("https")){
			return new SDCServerConnection(sourceUrl, user, pass, owner);
		}
		throw new IllegalArgumentException("Unsupported server protocol: " + sourceUrl);
	}
}
