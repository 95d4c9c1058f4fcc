/*
 * Root of the installer panel classes: it holds the installer access given to setInstallerAccess
 * and reports the panel enabled for install and uninstall but not for console or silent modes;
 * subclasses override these answers.
 */
package com.wm.distman.install;

public class GenericInstallerPanel implements IInstallerPanel {

    protected IInstallerAccess installerAccess;

    public void setInstallerAccess(IInstallerAccess ia) {
        installerAccess = ia;
    }

    public IInstallerAccess getInstallerAccess() {
        return installerAccess;
    }

    public boolean isInstallPanelEnabled() {
        return true;
    }

    public boolean isUninstallPanelEnabled() {
        return true;
    }

    public boolean isConsoleEnabled() {
        return false;
    }

    public boolean isSilentEnabled() {
        return false;
    }

}
