/*
 * Holds the installer version text in one field, initialized to a fixed string and replaceable
 * through the setter.
 */
package com.wm.distman.install;

public class InstallerVersion
{		
	protected String installerVersion = "Version 9.7.0.0.179 080714";

	public String getInstallerVersion()
	{
		return installerVersion;
	}
	
	public void setInstallerVersion( String s)
	{
		installerVersion = s;
	}
}
