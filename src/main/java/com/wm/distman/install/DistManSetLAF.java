package com.wm.distman.install;

import javax.swing.UIManager;

public class DistManSetLAF {

    /**
     * Installs the InstallerLookAndFeel when the Windows look and feel
     * is available.
     */
    public static void setLookAndFeel() {

        DebugLog.println("DMSLAF> setLookAndFeel2");
        try {
            // Only checks that the Windows look and feel class exists; it is never instantiated
            // here.
            Class.forName("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (ClassNotFoundException cnfe)
        {
            // no such class.  no big deal, let's just leave alone
            DebugLog.println("DMSLAF> No WindowsLookAndFeel supported, going native");
            return;
        }
        catch (Exception e) {
            DebugLog.println("DMSLAF> No WindowsLookAndFeel supported, going native");
            return;
        }
        DebugLog.println("DMSLAF> Found WindowsLookAndFeel, using");

        String cachedOSV = System.getProperty("os.version");
        // os.version is set to "4.0" only while the look and feel is installed. Failures are
        // caught, so it is always restored below.
        System.setProperty("os.version", "4.0");

        try {
            UIManager.setLookAndFeel(new InstallerLookAndFeel());
        }
        catch (Exception ex) {
            Cleanup.printStackTrace(ex, "DMSLAF> ");
            DebugLog.println("DMSLAF> No InstallerLookAndFeel supported, going native");
        }
        // restore the original os.version
        System.setProperty("os.version", cachedOSV);
    }
}
