/*
 * Progress panel that also reports int work units, initial and total, for install and uninstall.
 */
package com.wm.distman.install;

public interface IInstallerProgressGroupPanel extends IInstallerProgressPanel {

    int getInstallInitialWorkUnits();
    int getUninstallInitialWorkUnits();
    int getInstallWorkUnits();
    int getUninstallWorkUnits();

}
