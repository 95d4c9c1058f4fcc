/*
 * Base panel contract: a panel receives the shared IInstallerAccess and reports whether it is
 * enabled for install, uninstall, console and silent use.
 */
package com.wm.distman.install;

public interface IInstallerPanel {

    public void setInstallerAccess(IInstallerAccess installerAccess);
    public IInstallerAccess getInstallerAccess();
    public boolean isInstallPanelEnabled();
    public boolean isUninstallPanelEnabled();
    public boolean isConsoleEnabled();
    public boolean isSilentEnabled();
}
