/*
 * Uninstall entry point that launchClient starts when install is false; main passes false to
 * launch.
 */
package com.wm.distman.install;

public class DistManUninstallMain extends DistManInstallMain {

    public DistManUninstallMain(boolean install, String[] argv) {
        super(install, argv);
    }

    public static void main(String[] argv) {
        launch(false, argv);
    }
}
