/*
 * Progress panel that reports the work units its install and uninstall take; both totals start at
 * 0 for subclasses to set, and the initial counts are fixed at 0.
 */
package com.wm.distman.install;

public class GenericInstallerProgressGroupPanel
			 extends GenericInstallerProgressPanel
			 implements IInstallerProgressGroupPanel {

	protected int installWorkUnits = 0;
	protected int uninstallWorkUnits = 0;


	public int getInstallWorkUnits() {
		return installWorkUnits;
	}

	public int getUninstallWorkUnits() {
		return uninstallWorkUnits;
	}

	public int getInstallInitialWorkUnits() {
		return 0;
	}

	public int getUninstallInitialWorkUnits() {
		return 0;
	}
}
