/*
 * Base for panels that perform work: var-init fetches the shared panel, cancel button and banner
 * and footer labels from the installer access, then the panel builds its console or GUI form.
 * installSetupUI and uninstallSetupUI run var-init, then the init hook, and build the UI only if
 * init returns true. All hooks return true here, and subclasses override them.
 */
package com.wm.distman.install;

public class GenericInstallerActionPanel
			 extends GenericInstallerConditionPanel
			 implements IInstallerActionPanel {

	/**
	 * Shared by install and uninstall, so once either path has built the UI, later setup calls
	 * skip building and return true.
	 */
	protected boolean guiCreated = false;
	protected DMPanel topPanel;
	protected DMButton cancelButton;
	protected DMLabel footerLabel;
	protected DMLabel bannerLabel;

	protected void installVarInit() {
		this.topPanel = installerAccess.getPanel();
		cancelButton = installerAccess.getCancelButton();
		bannerLabel = installerAccess.getBannerLabel();
		footerLabel = installerAccess.getFooterLabel();
	}

	protected boolean installInit() {
		return true;
	}

	public boolean installSetupGUI() {
		return true;
	}

	public boolean installSetupConsole() {
		return true;
	}

	public boolean installSetupUI() {
		installVarInit();
		if (!installInit()) {
			return false;
		}
		boolean retVal = true;

		if (!guiCreated) {
			if (consoleInstall) {
				retVal = installSetupConsole();
			}
			else {
				retVal = installSetupGUI();
			}
			guiCreated = true;
		}
		return retVal;
	}

	public boolean installExecute() {
		return true;
	}

	protected void uninstallVarInit() {
		installVarInit();
	}

	public boolean uninstallExecute() {
		return true;
	}

	protected boolean uninstallInit() {
		return true;
	}

	public boolean uninstallSetupGUI() {
		return true;
	}

	public boolean uninstallSetupConsole() {
		return true;
	}

	public boolean uninstallSetupUI() {
		uninstallVarInit();

		if (!uninstallInit()) {
			return false;
		}
		boolean retVal = true;

		if (!guiCreated) {
			if (consoleInstall) {
				retVal = uninstallSetupConsole();
			}
			else {
				retVal = uninstallSetupGUI();
			}
			guiCreated = true;
		}
		return retVal;
	}

}
