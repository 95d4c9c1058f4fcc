package com.wm.distman.install;

import java.io.File;
import java.net.URL;

/**
 * Front for the store of earlier installations and preferences, such as the
 * last server URL and proxy. Off Windows the store is the SAGconf.xml file
 * (see SAGEnvUNIX) in the user's home directory; on Windows there is none.
 */
public class SAGEnv {

    private SAGEnvUNIX sagEnvUNIX;

    public SAGEnv(IInstallerAccess installerAccess) {
        if (DistManUtils.isAnyWindows()) {
            DebugLog.println("SAGE> no SAGconf.xml on Windows");
            return;
        }
        sagEnvUNIX = new SAGEnvUNIX();
        try {
            sagEnvUNIX.readXML(getConfFile(), true, false);
        } catch (Exception e) {
            DebugLog.println("SAGE> cannot read " + getConfFile() + ": " + e);
        }
    }

    /** The SAGconf.xml file of this user. */
    public static File getConfFile() {
        return new File(System.getProperty("user.home"), "SAGconf.xml");
    }

    /** The server URL of the last installation, or null. */
    public URL getLastServerURL() {
        return sagEnvUNIX == null ? null : sagEnvUNIX.getLastServerURL();
    }

    /** Records the server URL and proxy of this run's server connection for the next run. */
    public void save() {
        if (sagEnvUNIX == null) {
            return;
        }
        try {
            sagEnvUNIX.writeXML(getConfFile());
        } catch (Exception e) {
            DebugLog.println("SAGE> cannot write " + getConfFile() + ": " + e);
        }
    }

    /** The proxy of the last installation, or null. */
    public NetworkProxy getLastProxy() {
        return sagEnvUNIX == null ? null : sagEnvUNIX.getLastProxy();
    }
}
