package com.wm.distman.install;

/**
 * Installer Engines control all the different ways that the Installer can work
 *
 */
public interface InstallerEngine {
}
