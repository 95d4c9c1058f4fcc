package com.wm.distman.install;

import java.io.File;
import java.util.Vector;

/**
 * End of the run: the exit listeners are told, the files registered for
 * deletion (the temp folders of TempFilesUtils among them) and the dummy jar
 * are removed, and the JVM ends with the exit code.
 */
public class Cleanup {

    /** the dummy jar of the installer class loader (DistManUtils.createDummyJar) */
    public static File dummyJarFile;

    private static Integer exitCode;

    public static void exit() {
        exit(0);
    }

    /**
     * Ends the run with code. A second call, from an exit listener or from
     * another thread while the first one runs, returns at once.
     */
    public static void exit(int code) {
        synchronized (Cleanup.class) {
            if (exitCode != null) {
                DebugLog.println("CU> exit(" + code + ") while exiting with " + exitCode);
                return;
            }
            exitCode = Integer.valueOf(code);
        }
        DebugLog.println(10, "CU> exit with code " + code);
        InstallerAccess ia = DistMan.installerAccess;
        if (ia != null) {
            Vector listeners = ia.getExitListeners();
            for (int i = 0; (listeners != null) && (i < listeners.size()); i++) {
                try {
                    ((InstallerExitListener) listeners.elementAt(i)).installerExiting("exit");
                } catch (Exception e) {
                    printStackTrace(e, 12, "CU> exit listener: ");
                }
            }
            Vector files = ia.getDeleteFiles();
            for (int i = 0; (files != null) && (i < files.size()); i++) {
                delete((File) files.elementAt(i));
            }
        }
        delete(dummyJarFile);
        System.exit(code);
    }

    /**
     * The exit code once exit has been called, null before.
     */
    public static synchronized Integer getExitCode() {
        return exitCode;
    }

    public static int numErrorsRegistered() {
        InstallerAccess ia = DistMan.installerAccess;
        Vector errors = (ia == null) ? null : ia.getInstallerErrors();
        return (errors == null) ? 0 : errors.size();
    }

    /**
     * Logs the stack of the current thread: how did we get here.
     */
    public static void printStackTrace(String prefix) {
        DebugLog.printStackTrace(new Throwable("stack of thread " + Thread.currentThread().getName()), 16, prefix);
    }

    public static void printStackTrace(Throwable t, String prefix) {
        DebugLog.printStackTrace(t, prefix);
    }

    public static void printStackTrace(Throwable t, int severity, String prefix) {
        DebugLog.printStackTrace(t, severity, prefix);
    }

    private static void delete(File f) {
        if ((f == null) || !f.exists()) return;
        File[] children = f.listFiles();
        for (int i = 0; (children != null) && (i < children.length); i++) {
            delete(children[i]);
        }
        if (!f.delete()) {
            DebugLog.println("CU> cannot delete " + f);
        }
    }
}
