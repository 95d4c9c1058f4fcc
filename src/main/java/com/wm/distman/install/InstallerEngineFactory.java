package com.wm.distman.install;

import java.net.URI;

/**
 * Factory class for installer engines
 *
 */
public class InstallerEngineFactory {

    /**
     * Determine the repository type
     * @param location location of the repository
     * @return repository type
     * @throws IllegalArgumentException if location is null
     */
    public RepositoryType detectRepositoryType(final URI location) {
        if (location == null) {
            throw new IllegalArgumentException("location cannot be null");
        }

        // getScheme returns null for a relative URI. equalsIgnoreCase then gives false, so such a
        // location ends up as Unknown.
        String scheme = location.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return RepositoryType.Local;
        }

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String path = location.getPath();
            if (path.endsWith(".cgi")) {
                return RepositoryType.Sandbox;
            } else {
                return RepositoryType.CommandCentral;
            }
        }

        return RepositoryType.Unknown;
    }

    /**
     * Create a new install engine for the provided repository access location
     * @param location location of the repository
     * @param ia Installer access class
     * @return an appropriate installer engine for the requested location
     * @throws InstallerEngineException if an error occurs creating the installer in the engine
     */
    public InstallerEngine create(final URI location, final IInstallerAccess ia)
            throws InstallerEngineException {

        // An Unknown type is rejected below with IllegalArgumentException, not the declared
        // InstallerEngineException.
        RepositoryType type = detectRepositoryType(location);

        // Each recognized type has its own branch, although all three currently build a
        // LegacyInstallerEngine from ia.
        if (RepositoryType.Local.equals(type)) {
            try {
                return new LegacyInstallerEngine(ia);
            } catch (IllegalAccessException e) {
                throw new InstallerEngineException(e);
            }
        } else if (RepositoryType.Sandbox.equals(type)) {
                try {
                    return new LegacyInstallerEngine(ia);
                } catch (IllegalAccessException e) {
                    throw new InstallerEngineException(e);
                }
        } else if (RepositoryType.CommandCentral.equals(type)) {
                try {
                    return new LegacyInstallerEngine(ia);
                } catch (IllegalAccessException e) {
                    throw new InstallerEngineException(e);
                }
        } else {
            throw new IllegalArgumentException("The type of the repository in "
                   + location.toString() + " could not be determined");
        }

    }

}
