package com.wm.distman.install;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Static helpers of the installer client: messages, platform and version
 * tests, list ("scalar") conversion, files and processes, reflection and
 * resources of the client bundle.
 *
 * A scalar is a list of values joined by commas. Platform codes are the
 * package codes of the install server (WNT, W64, LNX, LNXAMD64, LNXS390,
 * LNXS390X, SOL, SOLAMD64, AIX, HP11, HP11IT, OSX, OS400); package names
 * carry them between dashes (CustomInstall-W64-Any), where W32 stands for
 * WNT and ALL / UNIX for any platform / any Unix.
 */
public class DistManUtils {

    /**
     * The client bundle. Set on first use by msg (a null bundle passed to msg
     * means this one) from DistMan.installerAccess.getClientResourceBundle().
     */
    public static ResourceBundle resourceBundle;

    private static final String MISSING_RESOURCE_KEY = "DistManUtils.missingResourceError";

    private static final DistManLaunchUtils LAUNCH_UTILS = new DistManLaunchUtils(true, null);

    /** code and description of each platform the server has packages for */
    private static final String[][] PLATFORMS = {
        {"WNT", "Windows (32-bit)"},
        {"W64", "Windows (64-bit)"},
        {"LNX", "Linux x86 (32-bit)"},
        {"LNXAMD64", "Linux x86 (64-bit)"},
        {"LNXS390", "Linux on System z (31-bit)"},
        {"LNXS390X", "Linux on System z (64-bit)"},
        {"SOL", "Solaris SPARC"},
        {"SOLAMD64", "Solaris x86 (64-bit)"},
        {"AIX", "AIX"},
        {"HP11", "HP-UX PA-RISC"},
        {"HP11IT", "HP-UX Itanium"},
        {"OSX", "Mac OS X"},
        {"OS400", "IBM i (OS/400)"}
    };

    private static final String PLATFORM = realPlatform();

    //////////////////////////////////////////////////////////////////////
    // messages

    /**
     * The text of key in rb, formatted with args (MessageFormat) when any are
     * given; "Missing key" when rb lacks key.
     */
    public static String msg(ResourceBundle rb, String key, String... args) {
        if (rb == null) rb = clientBundle();
        if (!rb.containsKey(MISSING_RESOURCE_KEY) && !rb.containsKey(key)) {
            // without the fallback text DistManLaunchUtils.msg would call itself without end
            return "Missing " + key;
        }
        return LAUNCH_UTILS.msg(rb, key, ((args == null) || (args.length == 0)) ? null : args);
    }

    private static ResourceBundle clientBundle() {
        if ((resourceBundle == null) && (DistMan.installerAccess != null)) {
            resourceBundle = DistMan.installerAccess.getClientResourceBundle();
        }
        if (resourceBundle != null) return resourceBundle;
        return ResourceBundle.getBundle(InstallerClientGlobals.INSTALL_STANDARD_RB);
    }

    //////////////////////////////////////////////////////////////////////
    // platform

    public static boolean isAnyWindows() {
        return LAUNCH_UTILS.isWindows();
    }

    /** 64-bit Windows, whatever the bits of the running JVM */
    public static boolean isWindows64() {
        return isAnyWindows() && (System.getProperty("os.arch", "").indexOf("64") != -1
                                  || System.getenv("PROCESSOR_ARCHITEW6432") != null);
    }

    /** 32-bit Windows */
    public static boolean isWindows() {
        return isAnyWindows() && !isWindows64();
    }

    /** Linux, except Linux on System z */
    public static boolean isLinux() {
        return PLATFORM.equals("LNX") || PLATFORM.equals("LNXAMD64");
    }

    public static boolean isLinuxAMD64() {
        return PLATFORM.equals("LNXAMD64");
    }

    public static boolean isSolaris() {
        return PLATFORM.equals("SOL");
    }

    public static boolean isSolarisAMD64() {
        return PLATFORM.equals("SOLAMD64");
    }

    public static boolean isAIX() {
        return PLATFORM.equals("AIX");
    }

    public static boolean isHPUX() {
        return PLATFORM.equals("HP11");
    }

    public static boolean isHPUXIT() {
        return PLATFORM.equals("HP11IT");
    }

    public static boolean isMacOSX() {
        return PLATFORM.equals("OSX");
    }

    public static boolean isAS400() {
        return System.getProperty("os.name", "").equals("OS/400");
    }

    /** any Unix, Mac OS X included */
    public static boolean isUNIX() {
        return !isAnyWindows() && !isAS400();
    }

    private static String realPlatform() {
        String os = System.getProperty("os.name", "");
        String arch = System.getProperty("os.arch", "").toLowerCase();
        if (isAnyWindows()) return isWindows64() ? "W64" : "WNT";
        if (os.startsWith("Linux")) {
            if (arch.equals("s390x")) return "LNXS390X";
            if (arch.startsWith("s390")) return "LNXS390";
            return (arch.equals("amd64") || arch.equals("x86_64")) ? "LNXAMD64" : "LNX";
        }
        if (os.startsWith("SunOS") || os.startsWith("Solaris")) {
            return arch.startsWith("sparc") ? "SOL" : "SOLAMD64";
        }
        if (os.startsWith("AIX")) return "AIX";
        if (os.startsWith("HP-UX")) return arch.startsWith("ia64") ? "HP11IT" : "HP11";
        if (os.startsWith("Mac")) return "OSX";
        if (isAS400()) return "OS400";
        return "UNIX";
    }

    /**
     * The platform code of this run: the fake platform (switch -fakePlatform,
     * or set by check4Fake32Bit) when there is one, else the code of this
     * machine.
     */
    public static String pkgString() {
        CommandLineArgs cla =
            (DistMan.installerAccess == null) ? null : DistMan.installerAccess.getCommandLineArgs();
        String fake = (cla == null) ? null : cla.getFakePlatform();
        return (fake != null) ? fake : PLATFORM;
    }

    public static boolean isPlatform(String pkgCode) {
        return pkgString().equals(pkgCode);
    }

    /** readable name of a platform code, null for an unknown code */
    public static String getPlatformDescription(String pkgCode) {
        for (int i = 0; i < PLATFORMS.length; i++) {
            if (PLATFORMS[i][0].equals(pkgCode)) return PLATFORMS[i][1];
        }
        return null;
    }

    /**
     * The platform code in a package, jar or BM name (the first of its
     * dash-separated parts after the first that is a platform code, W32,
     * ALL or UNIX), or null.
     */
    public static String pkgOS(String name) {
        if (name == null) return null;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        String[] parts = name.split("-");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.indexOf('.') != -1) part = part.substring(0, part.indexOf('.'));
            if (part.equals("W32") || part.equals("ALL") || part.equals("UNIX")
                || getPlatformDescription(part) != null) {
                return part;
            }
        }
        return null;
    }

    /** whether an image of that platform installs on the platform of this run */
    public static boolean pkgSupported(String imagePlatform) {
        return pkgSupported(imagePlatform, pkgString());
    }

    /**
     * Whether a package of platform pkgOS belongs to an image (or run) of
     * platform imagePlatform. A package without a platform, ALL, or UNIX on
     * a Unix platform, fits.
     */
    public static boolean pkgSupported(String pkgOS, String imagePlatform) {
        if ((pkgOS == null) || (imagePlatform == null) || pkgOS.equals("ALL")) return true;
        if (pkgOS.equals("W32")) pkgOS = "WNT";
        if (imagePlatform.equals("W32")) imagePlatform = "WNT";
        if (pkgOS.equals("UNIX")) {
            return !imagePlatform.equals("WNT") && !imagePlatform.equals("W64")
                && !imagePlatform.equals("OS400");
        }
        return pkgOS.equals(imagePlatform);
    }

    /** "Export" or "Domestic" when a part of the BM name says so, else null */
    public static String pkgEncryption(String bmName) {
        if (bmName == null) return null;
        StringTokenizer st = new StringTokenizer(bmName, "-_./");
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            if (part.equals("Export") || part.equals("Domestic")) return part;
        }
        return null;
    }

    /**
     * After a 32-bit install was chosen on 64-bit Windows without a fake
     * platform: the run fakes the 32-bit Windows platform (WNT).
     */
    public static void check4Fake32Bit(CommandLineArgs cla) {
        if (cla.is32BitInstall() && isWindows64() && (cla.getFakePlatform() == null)) {
            DebugLog.println("DMU> 32-bit install on W64, fake platform WNT");
            cla.setSwitch("fakePlatform", "WNT");
        }
    }

    /**
     * Whether the process runs as root: its user id (checkUser) and/or its
     * group id (checkGroup) is 0. Never on Windows or OS/400.
     */
    public static boolean isRoot(boolean checkUser, boolean checkGroup) {
        if (!isUNIX()) return false;
        try {
            if (checkUser && !"0".equals(((String) execCommand(new String[] {"id", "-u"}, null, true)[0]).trim())) {
                return false;
            }
            if (checkGroup && !"0".equals(((String) execCommand(new String[] {"id", "-g"}, null, true)[0]).trim())) {
                return false;
            }
        } catch (Exception e) {
            DebugLog.println("DMU> cannot run id: " + e);
            return false;
        }
        return checkUser || checkGroup;
    }

    //////////////////////////////////////////////////////////////////////
    // versions

    /**
     * Compares two versions part by part (numbers separated by dots,
     * underscores, dashes or blanks; leading text such as "Version " is
     * skipped; missing parts are 0): "1.8.0_292" > "1.6", "17.0.15" > "1.7",
     * "11" > "1.6". A null version is lower than any other.
     *
     * @return -1, 0 or 1
     */
    public static int compareVersions(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return (v1 == v2) ? 0 : ((v1 == null) ? -1 : 1);
        }
        String[] p1 = versionParts(v1);
        String[] p2 = versionParts(v2);
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            long n1 = (i < p1.length) ? leadingNumber(p1[i]) : 0;
            long n2 = (i < p2.length) ? leadingNumber(p2[i]) : 0;
            if (n1 != n2) return (n1 < n2) ? -1 : 1;
        }
        return 0;
    }

    private static String[] versionParts(String version) {
        int start = 0;
        while ((start < version.length()) && !Character.isDigit(version.charAt(start))) start++;
        String rest = version.substring(start).trim();
        return (rest.length() == 0) ? new String[0] : rest.split("[._\\- ]+");
    }

    private static long leadingNumber(String s) {
        int end = 0;
        while ((end < s.length()) && (end < 18) && Character.isDigit(s.charAt(end))) end++;
        return (end == 0) ? 0 : Long.parseLong(s.substring(0, end));
    }

    /**
     * The parts of a version ("9.7.0.0.179 080714" gives 9, 7, 0, 0, 179,
     * 080714; "1.8.0_292" gives 1, 8, 0, 292, 0), at least five, missing
     * ones as "0".
     */
    public static String[] extractVersionStrings(String version) {
        String[] parts = versionParts((version == null) ? "" : version);
        if (parts.length >= 5) return parts;
        String[] padded = {"0", "0", "0", "0", "0"};
        System.arraycopy(parts, 0, padded, 0, parts.length);
        return padded;
    }

    /**
     * A short version for display from extractVersionStrings parts: major,
     * minor, and the next two parts unless they are 0 (all four with
     * keepZeros); withBuild adds the fifth part, withDate the sixth.
     */
    public static String buildSimplifiedDisplayVersion(String[] parts, boolean keepZeros,
                                                       boolean withBuild, boolean withDate) {
        int last = 3;
        while (!keepZeros && (last > 1) && (leadingNumber(parts[last]) == 0)) last--;
        StringBuffer sb = new StringBuffer(parts[0]);
        for (int i = 1; i <= last; i++) sb.append('.').append(parts[i]);
        if (withBuild) sb.append('.').append(parts[4]);
        if (withDate && (parts.length > 5)) sb.append(' ').append(parts[5]);
        return sb.toString();
    }

    /** the version the java executable reports with -version, or null */
    public static String javaVersion(File javaExecutable) {
        try {
            Object[] result = execCommand(new String[] {javaExecutable.getAbsolutePath(), "-version"}, null, true);
            String output = result[1] + "\n" + result[0];
            int start = output.indexOf("version \"");
            if (start != -1) {
                int end = output.indexOf('"', start + 9);
                if (end != -1) return output.substring(start + 9, end);
            }
            DebugLog.println("DMU> no version from " + javaExecutable + ": " + output.trim());
        } catch (Exception e) {
            DebugLog.println("DMU> cannot run " + javaExecutable + ": " + e);
        }
        return null;
    }

    /**
     * The release (install var distman/install/version) recorded in
     * install/products/CustomInstall.prop of an installation, or null.
     */
    public static String installedVersion(File installDir) {
        File prop = new File(installDir, "install" + File.separator + "products"
                             + File.separator + "CustomInstall.prop");
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(prop);
            p.load(in);
        } catch (IOException ioe) {
            DebugLog.println("DMU> no installed version: " + ioe);
            return null;
        } finally {
            safeClose(in);
        }
        return p.getProperty("distman/install/version");
    }

    /** installer version, Java and OS of this run, for error reports */
    public static String versionIdent(IInstallerAccess ia) {
        StringBuffer sb = new StringBuffer();
        String core = ia.getInstallerVersion(true);
        String server = ia.getInstallerVersion(false);
        sb.append(core);
        if ((server != null) && !server.equals(core)) sb.append(" / ").append(server);
        sb.append(", Java ").append(System.getProperty("java.version"));
        sb.append(", ").append(System.getProperty("os.name")).append(' ');
        sb.append(System.getProperty("os.version")).append(' ').append(pkgString());
        return sb.toString();
    }

    /** the level of a -debug / -debugLvl value: a number or a severity name */
    public static int debugLevelToInt(String switchValue) {
        return DebugLog.getSeverityFromString(switchValue);
    }

    /**
     * Writes the header block of the debug log: the level change (or the
     * start of a new log), installer, Java and OS.
     */
    public static void writeDebugHeader(String prefix, int oldLevel, int newLevel, boolean newLog) {
        if (newLog) {
            DebugLog.println(prefix + "debug log started at level " + newLevel + " on " + new java.util.Date());
        } else {
            DebugLog.println(prefix + "debug level changed from " + oldLevel + " to " + newLevel
                             + " on " + new java.util.Date());
        }
        if (DistMan.installerAccess != null) {
            DebugLog.println(prefix + "installer " + DistMan.installerAccess.getInstallerVersion(true));
        }
        DebugLog.println(prefix + "java " + System.getProperty("java.version") + " ("
                         + System.getProperty("java.vendor") + ") in " + System.getProperty("java.home"));
        DebugLog.println(prefix + "os " + System.getProperty("os.name") + " " + System.getProperty("os.version")
                         + " " + System.getProperty("os.arch") + ", platform " + pkgString());
    }

    public static void logMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        DebugLog.println("DMU> memory: free " + rt.freeMemory() + ", total " + rt.totalMemory()
                         + ", max " + rt.maxMemory());
    }

    //////////////////////////////////////////////////////////////////////
    // lists

    /** the values of a scalar, trimmed; null for null */
    public static String[] scalarToArray(String list) {
        if (list == null) return null;
        String[] values = list.split(",", -1);
        for (int i = 0; i < values.length; i++) values[i] = values[i].trim();
        return values;
    }

    /** the non-empty values of a scalar, trimmed; null when there is none */
    public static String[] scalarToArray2(String list) {
        if (list == null) return null;
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens()) {
            String value = st.nextToken().trim();
            if (value.length() > 0) v.add(value);
        }
        return v.isEmpty() ? null : vectorToArray(v);
    }

    public static String arrayToScalar(String[] arr) {
        return (arr == null) ? null : vectorToScalar(arrayToVector(arr));
    }

    public static String vectorToScalar(Vector v) {
        if (v == null) return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(v.elementAt(i));
        }
        return sb.toString();
    }

    /** existing plus value; with unique, a value already listed is not added again */
    public static String addToScalar(String existing, String value, boolean unique) {
        if ((existing == null) || (existing.length() == 0)) return value;
        if (unique && Arrays.asList(scalarToArray(existing)).contains(value)) return existing;
        return existing + "," + value;
    }

    public static String[] vectorToArray(Vector v) {
        return (v == null) ? null : (String[]) v.toArray(new String[v.size()]);
    }

    public static Vector arrayToVector(String[] arr) {
        return (arr == null) ? null : new Vector(Arrays.asList(arr));
    }

    /** whether flag is one of the panel flags (a scalar) */
    public static boolean flagEnabled(String flags, String flag) {
        InstallerPanelStore store = new InstallerPanelStore();
        store.flags = flags;
        return store.isFlagType(flag);
    }

    /** the last part of a product path such as e2ei/11/IS_9.7/Server/integrationServer */
    public static String getNodeName(String entry) {
        return (entry == null) ? null : entry.substring(entry.lastIndexOf('/') + 1);
    }

    //////////////////////////////////////////////////////////////////////
    // strings

    /** s padded on the left with zeros to width characters */
    public static String padString(String s, int width) {
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }

    public static boolean safeEquals(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /** a byte count for display, e.g. "12.3 MB" */
    public static String byteDisplayString(long bytes) {
        return byteDisplayString(bytes, false, true, false);
    }

    /**
     * A byte count for display in bytes, KB, MB or GB.
     *
     * @param exactBytes also give the exact number of bytes in parentheses
     * @param oneDecimal one decimal place, else whole numbers
     * @param thousands units of 1000 bytes, else of 1024
     */
    public static String byteDisplayString(long bytes, boolean exactBytes, boolean oneDecimal,
                                           boolean thousands) {
        String[] units = {"bytes", "KB", "MB", "GB"};
        double base = thousands ? 1000 : 1024;
        double value = bytes;
        int unit = 0;
        while ((unit < units.length - 1) && (Math.abs(value) >= base)) {
            value /= base;
            unit++;
        }
        String text = (unit == 0) ? bytes + " " + units[0]
            : (oneDecimal ? String.format("%.1f", Double.valueOf(value)) : Long.toString(Math.round(value)))
              + " " + units[unit];
        return (exactBytes && (unit > 0)) ? text + " (" + bytes + " bytes)" : text;
    }

    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }

    /**
     * A server URL base from what the user typed, with http:// added when
     * addProtocol and no protocol is given; null when it is not a URL.
     */
    public static String buildURL(String urlText, boolean addProtocol) {
        if (urlText == null) return null;
        String url = urlText.trim();
        if (url.length() == 0) return null;
        if (addProtocol && (url.indexOf("://") == -1)) url = "http://" + url;
        try {
            new URL(url);
        } catch (MalformedURLException mue) {
            DebugLog.println("DMU> not a URL: " + urlText);
            return null;
        }
        return url;
    }

    /** the URL of a URL base, or null (logged with callerTag) when it is malformed */
    public static URL buildURL(String urlBase, String callerTag) {
        String url = buildURL(urlBase, true);
        try {
            if (url != null) return new URL(url);
        } catch (MalformedURLException mue) {
        }
        DebugLog.println("DMU> " + callerTag + ": bad URL " + urlBase);
        return null;
    }

    //////////////////////////////////////////////////////////////////////
    // processes

    /**
     * Runs a command. With wait, returns its output, error output (at most
     * EXEC_COMMAND_MAX_READCHARS characters each; the command is stopped
     * after EXEC_COMMAND_MAX_RUNCHARS) and exit code; without, returns at
     * once with empty output and code 0.
     *
     * @param envp environment of the command, null for this one's
     * @return {String stdout, String stderr, Integer exitCode}
     */
    public static Object[] execCommand(String[] cmd, String[] envp, boolean wait)
        throws IOException, InterruptedException {
        DebugLog.println("DMU> exec " + Arrays.asList(cmd));
        Process p = Runtime.getRuntime().exec(cmd, envp);
        p.getOutputStream().close();
        if (!wait) {
            new DistManLaunchUtils.StreamReader(p.getInputStream(), false, false).start();
            new DistManLaunchUtils.StreamReader(p.getErrorStream(), false, false).start();
            return new Object[] {"", "", Integer.valueOf(0)};
        }
        OutputCollector out = new OutputCollector(p, p.getInputStream());
        OutputCollector err = new OutputCollector(p, p.getErrorStream());
        out.start();
        err.start();
        int rc = p.waitFor();
        out.join();
        err.join();
        return new Object[] {out.text.toString(), err.text.toString(), Integer.valueOf(rc)};
    }

    /** a single command (such as a script path) without arguments */
    public static Object[] execCommand(String cmd, String[] envp, boolean wait)
        throws IOException, InterruptedException {
        return execCommand(new String[] {cmd}, envp, wait);
    }

    /** collects the output of a command */
    private static class OutputCollector extends Thread {
        private Process process;
        private InputStream in;
        StringBuffer text = new StringBuffer();

        OutputCollector(Process process, InputStream in) {
            this.process = process;
            this.in = in;
        }

        public void run() {
            try {
                Reader r = new InputStreamReader(in);
                char[] buf = new char[4096];
                long total = 0;
                int n;
                while ((n = r.read(buf)) != -1) {
                    total += n;
                    int keep = (int) Math.min(n, InstallerClientGlobals.EXEC_COMMAND_MAX_READCHARS - text.length());
                    if (keep > 0) text.append(buf, 0, keep);
                    if (total > InstallerClientGlobals.EXEC_COMMAND_MAX_RUNCHARS) {
                        DebugLog.println("DMU> too much output, stop the command");
                        process.destroy();
                        return;
                    }
                }
            } catch (IOException ioe) {
                DebugLog.println("DMU> reading command output: " + ioe);
            }
        }
    }

    /**
     * chmod mode f (mode as chmod takes it: "0755", "+x")
     *
     * @return {String stdout, String stderr, Integer exitCode}, exit code -1
     *         when chmod could not run
     */
    public static Object[] chmod(File f, String mode) {
        try {
            return execCommand(new String[] {"chmod", mode, f.getAbsolutePath()}, null, true);
        } catch (Exception e) {
            return new Object[] {"", e.toString(), Integer.valueOf(-1)};
        }
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
        }
    }

    //////////////////////////////////////////////////////////////////////
    // files

    /**
     * Probes a file; the flags choose the tests.
     *
     * @return bits: 1 exists, 0x20 directory (checkExists), 8 not executable
     *         (checkExecute), 2 not readable (checkRead; also when missing),
     *         4 not writable (checkWrite: the file, or its folder when it
     *         does not exist; with tryCreate by opening it for writing,
     *         removing it again when it did not exist)
     */
    public static int fileTest(File f, boolean checkExists, boolean checkExecute, boolean checkRead,
                               boolean checkWrite, boolean tryCreate) {
        int state = 0;
        boolean exists = f.exists();
        if (checkExists && exists) state |= 1;
        if (checkExists && f.isDirectory()) state |= 0x20;
        if (checkExecute && !f.canExecute()) state |= 8;
        if (checkRead && !f.canRead()) state |= 2;
        if (checkWrite) {
            if (tryCreate) {
                try {
                    new FileOutputStream(f, true).close();
                    if (!exists && !f.delete()) DebugLog.println("DMU> cannot remove test file " + f);
                } catch (IOException ioe) {
                    state |= 4;
                }
            } else if (exists ? !f.canWrite() : !canWriteFolder(f.getAbsoluteFile().getParentFile())) {
                state |= 4;
            }
        }
        return state;
    }

    private static boolean canWriteFolder(File dir) {
        return (dir != null) && dir.isDirectory() && dir.canWrite();
    }

    public static boolean isRelativePath(String path) {
        return (path != null) && !new File(path).isAbsolute();
    }

    /** path with a leading "~" replaced by the user's home folder */
    public static String replaceTilde(String path) {
        if ((path != null) && (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\"))) {
            return System.getProperty("user.home") + path.substring(1);
        }
        return path;
    }

    /**
     * Null when script is a silent script that can be used, else the error
     * text: it must hold properties, and an image it names must exist
     * unless images may be written.
     */
    public static String isScriptValid(File script, boolean imageWriteAllowed) {
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(script);
            p.load(in);
        } catch (Exception e) {
            DebugLog.println("DMU> cannot load script " + script + ": " + e);
            p.clear();
        } finally {
            safeClose(in);
        }
        if (p.isEmpty()) {
            return msg(null, "DistManUtils.scriptInvalidError", script.getAbsolutePath());
        }
        String image = p.getProperty("imageFile");
        if ((image != null) && !imageWriteAllowed && !new File(image).exists()) {
            return msg(null, "DistManUtils.scriptImageMissingError", script.getAbsolutePath(), image);
        }
        return null;
    }

    /** copies from to to; an existing to is kept unless overwrite */
    public static void copyFile(File from, File to, boolean overwrite) throws IOException {
        if (!overwrite && to.exists()) return;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[InstallerClientGlobals.BUF_SIZE];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** closes s, ignoring errors */
    public static void safeClose(Closeable s) {
        try {
            if (s != null) s.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * The URL of an empty jar in the temp folder for the installer class
     * loader (made once, kept in Cleanup.dummyJarFile, which is removed at
     * exit); null when it cannot be written.
     */
    public static synchronized URL createDummyJar() {
        try {
            if ((Cleanup.dummyJarFile == null) || !Cleanup.dummyJarFile.exists()) {
                File jar = File.createTempFile(InstallerClientGlobals.TEMP_FILES_PREFIX,
                                               InstallerClientGlobals.TEMP_FILES_SUFFIX + ".jar");
                jar.deleteOnExit();
                Manifest mf = new Manifest();
                mf.getMainAttributes().putValue("Manifest-Version", "1.0");
                new JarOutputStream(new FileOutputStream(jar), mf).close();
                Cleanup.dummyJarFile = jar;
            }
            return Cleanup.dummyJarFile.toURI().toURL();
        } catch (IOException ioe) {
            DebugLog.println("DMU> cannot write the dummy jar: " + ioe);
            return null;
        }
    }

    /** an entry named name with the size and CRC32 of the stream, which is read to its end and closed */
    public static ZipEntry inputStreamZipEntry(String name, InputStream in, byte[] buf) throws IOException {
        CRC32 crc = new CRC32();
        long size = 0;
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
                size += n;
            }
        } finally {
            in.close();
        }
        ZipEntry ze = new ZipEntry(name);
        ze.setSize(size);
        ze.setCrc(crc.getValue());
        return ze;
    }

    /** the entries of a jar (only its classes with classesOnly); empty when it is no jar */
    public static List jarFileEntries(File jar, boolean classesOnly) {
        List entries = new ArrayList();
        ZipFile zf = null;
        try {
            zf = new ZipFile(jar);
            Enumeration e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                if (!classesOnly || ze.getName().endsWith(".class")) entries.add(ze);
            }
        } catch (IOException ioe) {
            DebugLog.println("DMU> cannot read jar " + jar + ": " + ioe);
        } finally {
            safeClose(zf);
        }
        return entries;
    }

    /** @return {String md5 (hex), Long number of bytes}; the stream is closed */
    public static Object[] calcMD5(InputStream in) throws IOException {
        long[] size = new long[1];
        String md5 = digest("MD5", in, size);
        return new Object[] {md5, Long.valueOf(size[0])};
    }

    /** the SHA-256 (hex) of the stream, which is closed */
    public static String calcSHA256(InputStream in) throws IOException {
        return digest("SHA-256", in, new long[1]);
    }

    private static String digest(String algorithm, InputStream in, long[] size) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buf = new byte[InstallerClientGlobals.BUF_SIZE];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
                size[0] += n;
            }
            StringBuffer sb = new StringBuffer();
            byte[] d = md.digest();
            for (int i = 0; i < d.length; i++) sb.append(String.format("%02x", Integer.valueOf(d[i] & 0xff)));
            return sb.toString();
        } catch (NoSuchAlgorithmException nsae) {
            throw new IOException(nsae.toString());
        } finally {
            in.close();
        }
    }

    //////////////////////////////////////////////////////////////////////
    // reflection

    /** a new c made with the constructor of argTypes (null: none), or null on failure */
    public static Object constructObject(Class c, Class[] argTypes, Object[] args) {
        try {
            return c.getConstructor(argTypes).newInstance(args);
        } catch (Exception e) {
            DebugLog.println("DMU> cannot construct " + c.getName() + ": " + cause(e));
            return null;
        }
    }

    /** the result of the public method name of target, or null on failure */
    public static Object invokeMethod(String name, Class[] argTypes, Object target, Object[] args) {
        try {
            return target.getClass().getMethod(name, argTypes).invoke(target, args);
        } catch (Exception e) {
            DebugLog.println("DMU> cannot invoke " + name + " on " + target.getClass().getName() + ": " + cause(e));
            return null;
        }
    }

    private static Throwable cause(Exception e) {
        return ((e instanceof InvocationTargetException) && (e.getCause() != null)) ? e.getCause() : e;
    }

    //////////////////////////////////////////////////////////////////////
    // GUI and resources

    /** gives c the installer's default (or bold) font */
    public static void setDefaultFont(boolean bold, JComponent c) {
        if (DistMan.installerAccess == null) return;
        Font f = bold ? InstallerDefaultResources.getDefaultBoldFont() : InstallerDefaultResources.getDefaultFont();
        if (f != null) c.setFont(f);
    }

    public static void centerWindow(Window w) {
        w.setLocationRelativeTo(null);
    }

    public static ImageIcon loadImage(ClassLoader cl, String resourcePath) {
        return DistManGUIUtils.loadImage(cl, resourcePath);
    }

    /** error message with details (such as a command's error output) below it */
    public static void showError(Component parent, String message, String details) {
        if ((details != null) && (details.trim().length() > 0)) {
            message = message + getLineSeparator() + details.trim();
        }
        DistManGUIUtils.displayError(message);
    }

    /**
     * The font of key in rb: a Font, a FontHolder or a string
     * "name,style,size" (style plain, bold, italic or bolditalic). With
     * useDefault, SansSerif plain 12 when there is none.
     */
    public static Font generateFontResource(ResourceBundle rb, String key, boolean useDefault) {
        Object o = resource(rb, key);
        if (o instanceof FontHolder) o = ((FontHolder) o).getFont();
        if (o instanceof String) {
            String[] v = ((String) o).split(",");
            try {
                String style = v[1].trim().toLowerCase();
                int s = (style.indexOf("bold") != -1 ? Font.BOLD : 0) | (style.indexOf("italic") != -1 ? Font.ITALIC : 0);
                o = new Font(v[0].trim(), s, Integer.parseInt(v[2].trim()));
            } catch (RuntimeException re) {
                DebugLog.println("DMU> bad font " + key + "=" + o);
                o = null;
            }
        }
        if (o instanceof Font) return (Font) o;
        return useDefault ? new Font("SansSerif", Font.PLAIN, 12) : null;
    }

    /** the colour of key in rb: a Color or "#RRGGBB"; with useDefault black when there is none */
    public static Color generateColorResource(ResourceBundle rb, String key, boolean useDefault) {
        Object o = resource(rb, key);
        if (o instanceof String) {
            try {
                o = Color.decode(((String) o).trim());
            } catch (NumberFormatException nfe) {
                DebugLog.println("DMU> bad colour " + key + "=" + o);
                o = null;
            }
        }
        if (o instanceof Color) return (Color) o;
        return useDefault ? Color.BLACK : null;
    }

    /** the size of key in rb: a Dimension or "width,height"; with useDefault 0,0 when there is none */
    public static Dimension generateDimensionResource(ResourceBundle rb, String key, boolean useDefault) {
        Object o = resource(rb, key);
        if (o instanceof String) {
            int[] v = intList(key, (String) o, 2);
            o = (v == null) ? null : new Dimension(v[0], v[1]);
        }
        if (o instanceof Dimension) return (Dimension) o;
        return useDefault ? new Dimension(0, 0) : null;
    }

    /** the insets of key in rb: Insets or "top,left,bottom,right"; with useDefault 0,0,0,0 when there are none */
    public static Insets generateInsetsResource(ResourceBundle rb, String key, boolean useDefault) {
        Object o = resource(rb, key);
        if (o instanceof String) {
            int[] v = intList(key, (String) o, 4);
            o = (v == null) ? null : new Insets(v[0], v[1], v[2], v[3]);
        }
        if (o instanceof Insets) return (Insets) o;
        return useDefault ? new Insets(0, 0, 0, 0) : null;
    }

    private static Object resource(ResourceBundle rb, String key) {
        try {
            return ((rb == null) ? clientBundle() : rb).getObject(key);
        } catch (MissingResourceException mre) {
            DebugLog.println("DMU> missing resource " + key);
            return null;
        }
    }

    private static int[] intList(String key, String value, int count) {
        String[] v = value.split(",");
        try {
            int[] result = new int[count];
            for (int i = 0; i < count; i++) result[i] = Integer.parseInt(v[i].trim());
            return result;
        } catch (RuntimeException re) {
            DebugLog.println("DMU> bad resource " + key + "=" + value);
            return null;
        }
    }
}
