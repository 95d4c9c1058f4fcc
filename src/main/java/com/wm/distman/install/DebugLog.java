package com.wm.distman.install;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The client's debug log. A line is written when its severity is at or below
 * the debug level: -1 none, 10-11 fatal, 12 error, 13 warning, 14 notice,
 * 15 info (the default), 16 trace lines (println), 19 verbose.
 * Lines go to the log file and, when switched on, to stderr and stdout.
 * Without a file of its own choosing the run logs to installLog.txt
 * (uninstallLog.txt) in the Java temp folder.
 */
public class DebugLog {

    /** set by DistManMain: picks the name of the default log file */
    public static boolean isInstaller = true;

    private static final String NL = System.getProperty("line.separator");
    private static final String[] SEVERITY_NAMES = { "none", "fatal", "error", "warning", "info", "verbose" };
    private static final int[] SEVERITIES = { -1, 10, 12, 13, 15, 19 };

    private static int debugLevel = InstallerClientGlobals.DEFAULT_LOG_LEVEL;
    private static boolean toErr;
    private static boolean toOut;
    // 0 no log file, 1 the default log file, 2 a file set by the user or a script
    private static int locationType = 1;
    private static File logFile;
    private static FileWriter writer;
    private static long logSize;
    private static long logSizeLimit = InstallerClientGlobals.DEBUG_LOG_DEFAULT_ROTATE_SIZE;
    // the lines logged before the user leaves the welcome panel, copied into a newly set log file
    private static boolean inHeader = true;
    private static StringBuffer header = new StringBuffer();

    public static void println(String msg) {
        debug(16, msg, true);
    }

    public static void println(int severity, String msg) {
        debug(severity, msg, true);
    }

    public static void println(String prefix, String msg) {
        debug(16, prefix + msg, true);
    }

    public static void debug(String msg) {
        debug(16, msg, true);
    }

    public static void debug(int severity, String msg) {
        debug(severity, msg, true);
    }

    public static synchronized void debug(int severity, String msg, boolean newline) {
        if (severity > debugLevel) return;
        String text = newline ? msg + NL : msg;
        if (toErr) System.err.print(text);
        if (toOut) System.out.print(text);
        if (inHeader) header.append(text);
        writeFile(text);
    }

    public static void printStackTrace(Throwable t) {
        printStackTrace(t, 16, "");
    }

    public static void printStackTrace(Throwable t, String prefix) {
        printStackTrace(t, 16, prefix);
    }

    static synchronized void printStackTrace(Throwable t, int severity, String prefix) {
        if (severity > debugLevel) return;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String[] lines = sw.toString().split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            debug(severity, prefix + lines[i], true);
        }
    }

    /**
     * Severity of a name from the Logging tab or a script (none, fatal, error,
     * warning, info, verbose) or a number; the default level otherwise.
     */
    public static int getSeverityFromString(String name) {
        if (name == null) return InstallerClientGlobals.DEFAULT_LOG_LEVEL;
        String s = name.trim();
        for (int i = 0; i < SEVERITY_NAMES.length; i++) {
            if (SEVERITY_NAMES[i].equalsIgnoreCase(s)) return SEVERITIES[i];
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return InstallerClientGlobals.DEFAULT_LOG_LEVEL;
        }
    }

    public static synchronized void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static synchronized int getDebugLevel() {
        return debugLevel;
    }

    public static synchronized void setDebugToErr(boolean on) {
        toErr = on;
    }

    public static synchronized boolean getDebugToErr() {
        return toErr;
    }

    public static synchronized void setDebugToOut(boolean on) {
        toOut = on;
    }

    public static synchronized boolean getDebugToOut() {
        return toOut;
    }

    /**
     * The log file, or null when it cannot be written.
     */
    public static synchronized File getDebugLogFile() {
        if ((logFile == null) && (locationType == 1)) {
            logFile = new File(System.getProperty("java.io.tmpdir"),
                (isInstaller ? InstallerClientGlobals.DEFAULT_INSTALL_LOG : InstallerClientGlobals.DEFAULT_UNINSTALL_LOG)
                + InstallerClientGlobals.DEFAULT_LOG_SUFFIX);
        }
        return logFile;
    }

    /**
     * Log to file f (null: the default log file). While logging is on the
     * file is opened at once; when it cannot be written the log stays where
     * it was (getDebugLogFile() does not return f).
     */
    public static synchronized void setDebugLogFile(File f) {
        File before = getDebugLogFile();
        if ((f != null) && f.equals(before) && (writer != null)) {
            locationType = 2;
            return;
        }
        println("DL> log file " + before + " -> " + ((f == null) ? "default" : f.getPath()));
        closeFile();
        File previous = logFile;
        int previousType = locationType;
        logFile = f;
        locationType = (f == null) ? 1 : 2;
        File after = getDebugLogFile();
        if (debugLevel < 0) {
            return;
        }
        if (!openFile()) {
            // the new file cannot be written: the log stays where it was
            logFile = previous;
            locationType = previousType;
            openFile();
        } else if (inHeader && (before != null) && !after.equals(before)) {
            writeFile(header.toString());
        }
    }

    /**
     * 0 no log file, 1 the default log file, 2 a file set by the user or a script.
     */
    public static synchronized int debugLogLocationType() {
        return locationType;
    }

    /**
     * Size at which the log file is moved to "name.old" and started again,
     * in bytes or with a "k" or "m" suffix, e.g. "10m".
     */
    public static synchronized void setLogSizeLimit(String limit) {
        String s = limit.trim().toLowerCase();
        long factor = 1;
        if (s.endsWith("k")) factor = 1024;
        else if (s.endsWith("m")) factor = 1048576;
        if (factor > 1) s = s.substring(0, s.length() - 1).trim();
        try {
            long newLimit = Long.parseLong(s) * factor;
            if (newLimit > 0) {
                logSizeLimit = newLimit;
                return;
            }
        } catch (NumberFormatException nfe) {
            // reported below
        }
        debug(13, "DL> ignore log size limit " + limit, true);
    }

    public static synchronized long getLogSizeLimit() {
        return logSizeLimit;
    }

    public static synchronized void setInHeader(boolean on) {
        inHeader = on;
        if (!on) header.setLength(0);
    }

    private static void writeFile(String text) {
        if ((writer == null) && !openFile()) return;
        try {
            writer.write(text);
            writer.flush();
            logSize += text.length();
            if (logSize > logSizeLimit) {
                // keep the full log as name.old and start again
                closeFile();
                File old = new File(logFile.getPath() + ".old");
                old.delete();
                logFile.renameTo(old);
                writer = new FileWriter(logFile, false);
                logSize = 0;
            }
        } catch (IOException ioe) {
            closeFile();
            logFile = null;
            locationType = 0;
        }
    }

    // an existing log is continued unless it is already large
    private static boolean openFile() {
        File f = getDebugLogFile();
        if (f == null) return false;
        try {
            boolean append = f.length() < InstallerClientGlobals.DEBUG_LOG_MAX_APPEND_SIZE;
            writer = new FileWriter(f, append);
            logSize = append ? f.length() : 0;
            return true;
        } catch (IOException ioe) {
            logFile = null;
            locationType = 0;
            return false;
        }
    }

    private static void closeFile() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException ioe) {
            // the writer is dropped anyway
        }
        writer = null;
    }
}
