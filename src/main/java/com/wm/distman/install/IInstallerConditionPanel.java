/*
 * Panel with only boolean install and uninstall execute hooks, and no UI setup.
 */
package com.wm.distman.install;

public interface IInstallerConditionPanel extends IInstallerPanel {
	public boolean installExecute();
    public boolean uninstallExecute();
}
