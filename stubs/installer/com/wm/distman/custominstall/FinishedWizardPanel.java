package com.wm.distman.custominstall;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerProductProps;

/**
 * Stands in for the installer server's last panel, com.wm.distman.custominstall.FinishedWizardPanel:
 * it lists the products of the install properties, in the window or on the console. An unattended
 * run ends here.
 */
public class FinishedWizardPanel extends GenericInstallerWizardPanel {

    static final String BUNDLE = "com.wm.distman.custominstall.CustomInstallMessages";

    @Override
    public boolean isConsoleEnabled() {
        return true;
    }

    @Override
    public boolean isSilentEnabled() {
        return true;
    }

    @Override
    public boolean installSetupGUI() {
        topPanel.removeAll();
        topPanel.setLayout(new GridBagLayout());
        GridBagConstraints gBC = new GridBagConstraints();
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.insets = new Insets(6, 6, 6, 6);
        String[] lines = lines();
        for (int i = 0; i < lines.length; i++) {
            gBC.weighty = (i == lines.length - 1) ? 1.0 : 0.0;
            topPanel.add(new DMLabel(lines[i]), gBC);
        }
        return true;
    }

    @Override
    public boolean uninstallSetupGUI() {
        return installSetupGUI();
    }

    @Override
    public boolean installExecute() {
        if (consoleInstall) {
            String[] lines = lines();
            System.out.println();
            for (int i = 0; i < lines.length; i++) {
                System.out.println(lines[i]);
            }
        }
        if (!installerAccess.isInteractiveInstall() && !"true".equals(installerAccess.getCommandLineSwitch("scriptNoExit"))) {
            Cleanup.exit();
        }
        return true;
    }

    @Override
    public boolean uninstallExecute() {
        return installExecute();
    }

    /** A heading with the installer's version, then a line per product. */
    private String[] lines() {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        String[] products = (ipp == null) ? null : ipp.getRemoteProducts();
        int count = (products == null) ? 0 : products.length;
        String[] lines = new String[count + 1];
        lines[0] = DistManUtils.msg(installerAccess.getResourceBundle(BUNDLE),
                                    installerAccess.isInstaller() ? "FinishedWizardPanel.installText" : "FinishedWizardPanel.uninstallText",
                                    installerAccess.getInstallerVersion(false));
        for (int i = 0; i < count; i++) {
            lines[i + 1] = "    " + products[i];
        }
        return lines;
    }
}
