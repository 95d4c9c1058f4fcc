/*
 * Panel with boolean setup-UI and execute hooks, each split into install and uninstall.
 */
package com.wm.distman.install;

public interface IInstallerActionPanel extends IInstallerPanel {
	public boolean installSetupUI();
    public boolean installExecute();
    public boolean uninstallSetupUI();
    public boolean uninstallExecute();
}
