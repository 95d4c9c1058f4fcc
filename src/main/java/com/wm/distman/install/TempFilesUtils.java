package com.wm.distman.install;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the run (downloaded jars, JNI libraries, the server
 * query jar), kept in a folder of their own in the Java temp folder. Each
 * instance has its own folder, made on first use and registered with the
 * installer access as a file to delete, so Cleanup.exit() removes it with
 * its contents.
 */
public class TempFilesUtils {

    private IInstallerAccess installerAccess;
    private File tempDir;

    public TempFilesUtils(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    /**
     * A new empty file with a unique name in the temp folder.
     */
    public File createTempFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, getTempDir());
    }

    /**
     * The file of that name in the temp folder (not created).
     */
    public File nameFile(String name) throws IOException {
        return new File(getTempDir(), name);
    }

    private synchronized File getTempDir() throws IOException {
        if (tempDir == null) {
            File dir = File.createTempFile(InstallerClientGlobals.TEMP_FILES_PREFIX,
                InstallerClientGlobals.TEMP_FILES_SUFFIX);
            if (!dir.delete() || !dir.mkdir()) {
                throw new IOException("cannot create the temp folder " + dir.getPath());
            }
            DebugLog.println("TFU> temp folder " + dir.getPath());
            installerAccess.registerDeleteFile(dir);
            tempDir = dir;
        }
        return tempDir;
    }
}
