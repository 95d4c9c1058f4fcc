package com.wm.distman.install;

/**
 * The installer engine of the legacy installer: the client's wizard with the panels that the
 * installer of the repository names, run through the legacy view of the run's installer access.
 * It serves local, sandbox and Command Central repositories alike.
 */
public class LegacyInstallerEngine implements InstallerEngine {

    protected final IInstallerAccess installerAccess;

    /**
     * @param ia the installer access of the run
     * @throws IllegalAccessException declared for InstallerEngineFactory, which reports it as an
     *         InstallerEngineException
     */
    public LegacyInstallerEngine(IInstallerAccess ia) throws IllegalAccessException {
        if (ia == null) {
            throw new IllegalArgumentException("ia cannot be null");
        }
        installerAccess = new LegacyInstallerAccessAdapter(ia);
    }
}
