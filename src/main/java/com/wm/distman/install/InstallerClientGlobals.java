/*
 * Holds the client-side constants the installer shares, such as class and resource-bundle names,
 * file and directory names, log settings, size and time limits, message prefixes and character
 * sets. It also has one helper that builds a standard directory path under an install directory.
 * Some constants are built from others, so changing a base name also changes the ones derived from
 * it.
 */
package com.wm.distman.install;

import java.io.File;

/**
 * Contains global client kernel variables such as names of files and directories
 *
 * @exclude
 */
public class InstallerClientGlobals {
    public static final String CUSTOMINSTALL_PKG = "com.wm.distman.custominstall";
    /**
     * The package name, a dot and the class name are joined at compile time, so this is still a
     * constant; SERVER_VERSION_CLASS below reuses it.
     */
    public static final String CUSTOMINSTALL_VERSION_CLASS = CUSTOMINSTALL_PKG + "." + "InstallerVersion";

    public static final String INSTALL_LEGACY_STANDARD_RB = "com.wm.distman.install.InstallerMessages";
    public static final String INSTALL_STANDARD_RB = "com.wm.distman.install.InstallerClientMessages";
    
    public static final String INSTALL_DEFAULT_TITLE_KEY = "DistMan.installMainTitle";
    public static final String UNINSTALL_DEFAULT_TITLE_KEY = "DistMan.uninstallMainTitle";

    public static final String INSTALL_LAUNCH_CLASS = "com.wm.distman.install.DistManMain";
    public static final String INSTALL_MAIN_CLASS = "com.wm.distman.install.DistManInstallMain";
    public static final String UNINSTALL_MAIN_CLASS = "com.wm.distman.install.DistManUninstallMain";

    /**
     * A slash-separated resource path without an extension; adding PROPERTIES_FILE_SUFFIX gives
     * com/wm/distman/install/distmanlocal.properties.
     */
    public static final String PROPERTIES_FILE_BASE = "com/wm/distman/install/distmanlocal";
    public static final String PROPERTIES_FILE_SUFFIX = ".properties";

    public static final String[] BRANDINGS = { "Fuj" };

    public static final int BUF_SIZE = 16 * 1024;
    public static final String TOC_PATH = "ImageContents.html";
    public static final String SERVER_VERSION_METHOD = "getInstallerVersion";
    public static final String SERVER_VERSION_CLASS = CUSTOMINSTALL_VERSION_CLASS;
    public static final int TEMPDIR_MB_FREE = 100;

    //  Max number of chars to read from an exec command
    public static final long EXEC_COMMAND_MAX_READCHARS = 1000000;
    //  Max number of chars to allow an exec command to run
    public static final long EXEC_COMMAND_MAX_RUNCHARS = 50000000;

    public static final String DEFAULT_INSTALL_LOG = "installLog";
    public static final String DEFAULT_UNINSTALL_LOG = "uninstallLog";
    public static final String DEFAULT_LOG_SUFFIX = ".txt";
    public static final int DEFAULT_LOG_LEVEL = 15;
    /**
     * Both sizes are computed in int arithmetic and then widened to long: 50 * 1024 * 1024 =
     * 52,428,800 and 250 * 1024 * 1024 = 262,144,000, both below the int limit.
     */
    public static final long DEBUG_LOG_MAX_APPEND_SIZE = 50 * 1024 * 1024;
    public static final long DEBUG_LOG_DEFAULT_ROTATE_SIZE = 250 * 1024 * 1024;

    public static final String INSTALL_SUBDIR = "install";
    public static final String INSTALL_LOGS_SUBDIR = "logs";
    public static final String INSTALL_JARS_SUBDIR = "jars";
    public static final String INSTALL_PRODUCTS_SUBDIR = "products";
    public static final String INSTALL_BMS_SUBDIR = "bms";
    public static final String INSTALL_REVERT_SUBDIR = "products";

    public static final String INSTALL_ETC_SUBDIR = "etc";

    public static final int MIN_HEAP_MB = 230;

    public static final String ERROR_PREPEND = "APP_ERROR>";
    public static final String WARNING_PREPEND = "APP_WARNING>";
    public static final String INFORMATION_PREPEND = "APP_INFORMATION>";

    /**
     * The path set below is this set without backslash and forward slash, so a check against it
     * accepts separators inside a full path.
     */
    public static final String ILLEGAL_WINDOWS_FILENAME_CHARS = "\\/:*?\"<>|";
    public static final String ILLEGAL_WINDOWS_FILEPATH_CHARS = ":*?\"<>|";

    public static final String RELATIVE_PATH_CANCEL = "CANCEL_WIR468";

    public static final String MIN_JVM_VERSION = "1.7";
    public static final String DEFAULT_JVM_VERSION = "1.7";

	public static final int PING_TIMEOUT = 5000; 
	
	public static final String TRUSTED_KEYSTORE = "keystore";	
	public static final String TRUSTED_KEYSTORE_PASSWORD = "123456";

	public static final String TEMP_FILES_PREFIX = "sag";
	public static final String TEMP_FILES_SUFFIX = "_tmp";
	
	public static final String JVM_HINT_FILE = "jvmhint.prop";

    /**
     * Build the path of a standard directory below the install directory.
     *
     * @param installDir the installation directory
     * @param whatDir the standard directory wanted; only "jars" is known
     * @return the directory, or null if whatDir is not known
     */
    public static File getStandardDir(String installDir, String whatDir) {

        // Builds installDir, a separator, the install subdirectory and another separator, then
        // adds a last name only for a known whatDir; installDir /opt/app with whatDir jars on a
        // Unix host gives /opt/app/install/jars.
        StringBuilder pathSB = new StringBuilder();

        pathSB.append(installDir);
        pathSB.append(java.io.File.separator);

        pathSB.append(InstallerClientGlobals.INSTALL_SUBDIR);
        pathSB.append(java.io.File.separator);

        // The match is exact and case-sensitive, and a null whatDir throws NullPointerException
        // here; any other value, including "Jars", falls through to null.
        if (whatDir.equals("jars"))
        {
            pathSB.append(InstallerClientGlobals.INSTALL_JARS_SUBDIR);
            return new File(pathSB.toString());
        }

        // The partly built path is dropped, so callers must check for null.
        return null;

    }

}
