/*
 * Action panel that also reports, for install and for uninstall, whether it is OK to continue.
 */
package com.wm.distman.install;

public interface IInstallerWizardPanel extends IInstallerActionPanel {
    public boolean installOkToContinue();
    public boolean uninstallOkToContinue();
}
