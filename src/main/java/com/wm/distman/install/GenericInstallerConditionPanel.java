/*
 * Caches the console and silent flags when the installer access is attached. Offers msg shortcuts
 * that format a message from the access object's resource bundle with an argument array or zero to
 * four strings, all through DistManUtils.msg.
 */
package com.wm.distman.install;

public class GenericInstallerConditionPanel
			 extends GenericInstallerPanel
			 implements IInstallerConditionPanel {

	/**
	 * Copied only in setInstallerAccess; later changes on the access object are not seen here.
	 */
	protected boolean consoleInstall;
	protected boolean silentInstall;

	public void setInstallerAccess(IInstallerAccess ia) {
		super.setInstallerAccess(ia);
		consoleInstall = ia.getConsoleInstall();
		silentInstall = ia.getSilentInstall();
	}

	public boolean installExecute() {
		return true;
	}

	public boolean uninstallExecute() {
		return true;
	}

	public String msg(String key, String[] args) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key, args);
	}

	public  String msg(String key) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key);
	}

	public  String msg(String key, String arg1) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key, arg1);
	}

	public  String msg(String key, String arg1, String arg2) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key, arg1, arg2);
	}

	public  String msg(String key, String arg1, String arg2, String arg3) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key, arg1, arg2, arg3);
	}

	public  String msg(String key, String arg1, String arg2, String arg3,
		String arg4) {
		return DistManUtils.msg(installerAccess.getResourceBundle(), key,
				arg1, arg2, arg3, arg4);
	}
}
