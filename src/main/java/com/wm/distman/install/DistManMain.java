package com.wm.distman.install;

import java.util.Map;

/**
* Main entry class; starts the gui vs. the console version of the
*   installer.
*/
public class DistManMain extends DistManLaunchUtils {
    /**
     * These shadow the private fields of DistManLaunchUtils. Changes made in launch() are not seen
     * by inherited methods such as checkJVM.
     */
    private boolean install;
    private String[] argv;

    public DistManMain(boolean install, String[] argv) {
        super(install, argv);
        this.install = install;
        this.argv = argv;
    }

    void launch() {
        Map argsHash = extractArgs(argv);

        //
        // Special case.  If these are true, you APPEAR to be doing an install,
        //    but you are really doing something completely else.  Therefore,
        //    they should be treated like -uninstall.
        //
        if (forceUninstall(argsHash)) {
            // Must happen before DebugLog.isInstaller is set, so the log reflects the forced
            // uninstall.
            install = false;
        }

        DebugLog.isInstaller = install;

        String debugLvl = getSwitch(argsHash, "-debugLvl");
        if ((debugLvl != null) && (!debugLvl.equals(""))) {
            DebugLog.setDebugLevel(DistManUtils.debugLevelToInt(debugLvl));
        }

        //
        // the -debug switch may also carry a debug level
        //
        debugLvl = getSwitch(argsHash, "-debug");
        // Applied after -debugLvl, so a level given with -debug wins when both are present.
        if ((debugLvl != null) && (!debugLvl.equals(""))) {
            DebugLog.setDebugLevel(DistManUtils.debugLevelToInt(debugLvl));
        }

        if (isSwitch(argsHash, "-debug") || isSwitch(argsHash, "-debugErr")) {
            DebugLog.setDebugToErr(true);
        }
        if (isSwitch(argsHash, "-debugOut")) {
            DebugLog.setDebugToOut(true);
        }

        // isConsole may set java.awt.headless, so it runs before any GUI object is created.
        boolean consoleMode = isConsole(argsHash);
        if (consoleMode) {
            // CommandLineArgs receives the adjusted argv, so the client sees -console even when it
            // was detected rather than given.
            argv = adjustConsoleArgv(argv);
        }

        CommandLineArgs cla = new CommandLineArgs(install, argv);

        DistMan dm = null;
        if (consoleMode) {
            dm = new DistManConsole(install, cla);
        }
        else {
            dm = new DistManGUI(install, cla);
        }
        dm.start();
    }
}
