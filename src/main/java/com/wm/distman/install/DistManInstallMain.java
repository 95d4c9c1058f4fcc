/*
 * Install entry point: main calls launch in install mode. It exits with status 1 if the JVM or
 * Java temp check fails, and otherwise passes the arguments to DistManMain.
 */
package com.wm.distman.install;

public class DistManInstallMain extends DistManLaunchUtils {

    public DistManInstallMain(boolean install, String[] argv) {
        super(install, argv);
    }

    static void launch(boolean install, String[] argv){
        DistManInstallMain dmim = new DistManInstallMain(install, argv);
        if (!dmim.checkJVM()) System.exit(1);
        if (!dmim.checkJavaTemp()) System.exit(1);

        DistManMain dmm = new DistManMain(install, argv);
        dmm.launch();
    }

    public static void main(String[] argv) {
        launch(true, argv);
    }


}
