package com.wm.distman.custominstall;

/**
 * Stands in for the installer server's com.wm.distman.custominstall.InstallerVersion: the version
 * of the installer that the server hands out, which the client reads through
 * InstallerClientGlobals.SERVER_VERSION_CLASS and SERVER_VERSION_METHOD.
 */
public class InstallerVersion {

    public String getInstallerVersion() {
        return "Version 9.7.0.0.1 151001";
    }
}
