/*
 * Fetches the install-properties text from an SDC server through DSConnect and pulls product
 * identifiers out of it with a regular expression. getProductsList calls getServerPropText, which
 * connects with the stored URL and credentials, reads the whole response, and wraps it in
 * ProductPropertiesText, whose own getProductsList does the matching. getServerPropText also puts
 * an InstallerAccessOverride into the shared static DistMan.installerAccess when that is unset.
 */
package com.wm.distman.install;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to a list of products for a given sdc server
 */
public class SDCServerConnection implements IProvisioningSourceConnection {

	/**
	 * InstallerAccess override that adjusts the install
	 * properties for SDC
	 *
	 */
	protected class InstallerAccessOverride extends InstallerAccess {
		public Object getInstallVar(Object var) {
			/*
			 * supply a default build number when none is set
			 */
			if ("distman/install/buildNo".equals(var)) {
				// The value "25" is returned only when the superclass yields null for the
				// build-number key; every other variable passes straight through.
				if (super.getInstallVar(var) == null) {
					return "25";
				}
			}
			return super.getInstallVar(var);
		}
	}

	/**
	 * Product Properties Response from SDC
	 */
	public class ProductPropertiesText {
		String text;

		public ProductPropertiesText(String text) {
			if (text == null) {
				throw new IllegalArgumentException("text");
			}
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		public List getProductsList() {
			Matcher m = productRegEx.matcher(text);
			ArrayList list = new ArrayList();
			// Each find resumes after the previous match, so every product marker in the text
			// contributes one entry, in order.
			while (m.find()) {
				list.add(m.group());
			}
			return list;
		}
	}

	/**
	 * A match needs "##", any one character, "Product" and one more character before it, and one
	 * character then "##" after it. For example, "## Product foo/bar_1 ##" yields "foo/bar_1", and
	 * "## Product  ##" yields an empty string.
	 */
	static final Pattern productRegEx = Pattern.compile("(?<=##.Product.)[a-zA-Z0-9_\\./]*(?=.##)");

	String username;
	String password;
	URL serverUrl;

	public SDCServerConnection(URL serverUrl, String username, String password) {
		this(serverUrl, username, password, null);
	}

	public SDCServerConnection(URL serverUrl, String username, String password, IInstallerAccess ia) {
		// A null URL, username or password fails here rather than later inside DSConnect.
		if (serverUrl == null) {
			throw new IllegalArgumentException("serverUrl cannot be null");
		}
		if (username == null) {
			throw new IllegalArgumentException("username cannot be null");
		}
		if (password == null) {
			throw new IllegalArgumentException("password cannot be null");
		}
		this.serverUrl = serverUrl;
		this.username = username;
		this.password = password;

	}

	@Override
	public List getProductsList() throws ProvisioningException {
		ProductPropertiesText props = getServerPropText();
		return props.getProductsList();

	}

	/* ---[ Helper Methods ]--- */

	public ProductPropertiesText getServerPropText() throws ProvisioningException {
		// An existing installer access is kept, so callers that set their own are not overridden.
		if (DistMan.installerAccess == null) {
			DistMan.installerAccess = new InstallerAccessOverride();
		}
		DSConnect dsc = new DSConnect();
		dsc.setUsername(username);
		dsc.setPassword(password);
		dsc.setURLBase(serverUrl.toExternalForm());
		try {
			dsc.initialConnect();
			CommonConnect cc = dsc.initInstallProps();
			int bytesRead = 0;
			// Drains the properties stream until readInstallPropsBytes returns -1; only then is
			// the full text read through getInstallProps.
			while ((bytesRead = dsc.readInstallPropsBytes(cc)) != -1) {
				DebugLog.println("SDC Connection> read in " + bytesRead);
			}
		} catch (BadUserPassException e) {
			// Every checked failure from connecting or reading is rethrown as
			// ProvisioningException, keeping the original as its cause.
			throw new ProvisioningException(e);
		} catch (DSConnectException e) {
			throw new ProvisioningException(e);
		} catch (IOException e) {
			throw new ProvisioningException(e);
		}

		try {
			String propString = dsc.getInstallProps();
			ProductPropertiesText propText = new ProductPropertiesText(propString);
			DebugLog.println("SDC Connection response dump START ********************************");
			DebugLog.println(propText.toString());
			DebugLog.println("SDC Connection response dump END ********************************");
			return propText;
		} catch (IOException e) {
			throw new ProvisioningException(e);
		} catch (BadUserPassException e) {
			throw new ProvisioningException(e);
		} catch (DSConnectException e) {
			throw new ProvisioningException(e);
		}
	}

	@Override
	public void close() {

	}

}
