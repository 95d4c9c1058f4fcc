/*
 * Adds the installer's progress bar to the controls fetched by both install and uninstall
 * var-init, so progressBar is set once setup has begun.
 */
package com.wm.distman.install;

public class GenericInstallerProgressPanel
			 extends GenericInstallerActionPanel
			 implements IInstallerProgressPanel {

	protected DMProgressBar progressBar;

	protected void installVarInit() {
		super.installVarInit();
		progressBar = installerAccess.getProgressBar();
	}

	protected void uninstallVarInit() {
		super.uninstallVarInit();
		progressBar = installerAccess.getProgressBar();
	}
}
