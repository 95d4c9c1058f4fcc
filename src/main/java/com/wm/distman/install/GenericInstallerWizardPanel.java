/*
 * Wizard panel that also fetches the previous and next buttons during both var-init steps and, by
 * default, lets the wizard continue on install and uninstall; subclasses override the
 * OK-to-continue checks to block moving on.
 */
package com.wm.distman.install;

public class GenericInstallerWizardPanel 
			 extends GenericInstallerActionPanel
			 implements IInstallerWizardPanel {

    protected DMButton prevButton;
    protected DMButton nextButton;

    protected void installVarInit () {
	super.installVarInit ();
	prevButton = installerAccess.getPrevButton ();
	nextButton = installerAccess.getNextButton ();
    }

    public boolean installOkToContinue () {
	return true;
    }

    protected void uninstallVarInit () {
	super.uninstallVarInit ();
	prevButton = installerAccess.getPrevButton ();
	nextButton = installerAccess.getNextButton ();
    }

    public boolean uninstallOkToContinue () {
	return true;
    }
}
