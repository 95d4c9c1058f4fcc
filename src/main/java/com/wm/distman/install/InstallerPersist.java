package com.wm.distman.install;

/**
 * Installer state handed between the client and the loaded installer code,
 * held by the installer access (IInstallerAccess.get/setInstallerPersist).
 */
public class InstallerPersist {
}
