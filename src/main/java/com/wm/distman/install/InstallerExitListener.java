package com.wm.distman.install;

/**
 * Mechanism for informing installer panels that the installer is exiting
 * @exclude
 */
public interface InstallerExitListener {
    /**
     * who is an untyped Object, so an implementation must check its type before casting it.
     */
    public void installerExiting(Object who);
}
