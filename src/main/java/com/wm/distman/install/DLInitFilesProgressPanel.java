/*
 * Loads the installer's own jars and install properties, from the server, an install image or an
 * install directory, into the installer class loader, then adds the panels those properties list.
 * loadInstallerFiles picks one of the three sources; each one parses the install properties into
 * an InstallerProductProps, hands it to installerAccess, and streams jars into the loader through
 * counted so the shared ProgressUpdater moves. After any source, readInstallerVersion and
 * insertInstallerPanels use the same loader and properties. Any failure goes through refuse, which
 * returns false and, in an unattended run, ends the JVM with code 1.
 */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

/**
 * The bootstrap panel that brings in the installer's own files. An install logs in to the
 * installer server and downloads the install properties and the installer's jars; an install
 * from an image reads them from the image; an uninstall takes the jars and install properties
 * of the installed product. The jars go into the installer class loader, and the panels that
 * the install properties name follow this one. In an image-writer run what is downloaded, and
 * the products' zips for the image platform, go into the new image.
 * <p>
 * The install properties name the panels as the nodes <code>panels/&lt;class&gt;</code>, in their
 * order, with the properties stage, before, rightBefore, after, rightAfter, rankBias, flags and
 * resourceBundleName of their panel store.
 */
public class DLInitFilesProgressPanel extends GenericInstallerProgressPanel {

    /**
     * The root node whose children are the panel class names; the order of those children is the
     * order in which the panels are inserted.
     */
    private static final String PANELS = "panels";

    /**
     * Created in installSetupGUI; loadInstallerFiles hands it to the ProgressUpdater, so the GUI
     * setup has to run first.
     */
    private DMLabel progressLabel;
    /**
     * Created fresh by each loadInstallerFiles call; counted, startProgress and the loaders all
     * update this one instance.
     */
    private ProgressUpdater progressUpdater;

    /**
     * The bootstrap panel has no user input, so it runs in console mode as well as in the GUI.
     */
    @Override
    public boolean isConsoleEnabled() {
        return true;
    }

    @Override
    public boolean isSilentEnabled() {
        return true;
    }

    @Override
    public boolean installSetupGUI() {
        // Drops anything left from an earlier setup, so one full-width label, stretched across the
        // panel with 6-pixel insets, is the panel's only content.
        topPanel.removeAll();
        topPanel.setLayout(new GridBagLayout());
        progressLabel = new DMLabel("");
        GridBagConstraints gBC = new GridBagConstraints();
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        gBC.insets = new Insets(6, 6, 6, 6);
        topPanel.add(progressLabel, gBC);
        return true;
    }

    /**
     * An uninstall shows the same single progress label as an install.
     */
    @Override
    public boolean uninstallSetupGUI() {
        return installSetupGUI();
    }

    @Override
    public boolean installExecute() {
        return loadInstallerFiles();
    }

    @Override
    public boolean uninstallExecute() {
        return loadInstallerFiles();
    }

    /** @return true when the installer's files are loaded, false to go back */
    private boolean loadInstallerFiles() {
        // Replaced on each run, so going back and forward again starts the bar from scratch.
        progressUpdater = new ProgressUpdater(installerAccess);
        progressUpdater.initUI(installerAccess, progressLabel);
        try {
            InstallerClassLoader loader = InstallerClassLoaderTracker.getInstallerClassLoader();
            installerAccess.setInstallerClassLoader(loader);
            InstallerProductProps ipp = new InstallerProductProps();
            // An uninstall or a revert has no server or image to read from, so it uses what is
            // already installed; this test comes before the image check, so a revert from an image
            // still reads the install directory.
            if (!installerAccess.isInstaller() || installerAccess.isRevertInstall()) {
                loadInstalledFiles(loader, ipp);
            } else if (installerAccess.isImageReaderInstall()) {
                loadImageFiles(loader, ipp);
            } else {
                downloadFiles(loader, ipp);
            }
            // Fills the bar after loading, since the byte totals may not match what was read.
            progressUpdater.setVal(progressUpdater.getMaxVal());
            readInstallerVersion(loader);
            insertInstallerPanels(loader, ipp);
            return true;
        } catch (BadUserPassException | DSConnectException e) {
            return refuse(e.getMessage());
        } catch (IOException | IllegalAccessException e) {
            Cleanup.printStackTrace(e, "DLIFPP> ");
            return refuse(clientMsg("DLInitFilesProgressPanel.loadError", e.getMessage()));
        }
    }

    /** Shows why the files could not be loaded; an unattended run ends there. */
    private boolean refuse(String message) {
        DebugLog.println("DLIFPP> " + message);
        DistManGUIUtils.displayError(message);
        // With no user to press Back, the run ends with code 1 instead of returning false.
        if (!installerAccess.isInteractiveInstall()) {
            Cleanup.exit(1);
        }
        return false;
    }

    private String clientMsg(String key, String arg) {
        return DistManUtils.msg(installerAccess.getClientResourceBundle(), key, arg);
    }

    private void startProgress(String text, long totalBytes) {
        // Max is at least 1, so an empty total still gives a valid range; for example, totalBytes
        // 0 makes the range 0 to 1 and hides the byte footer.
        progressUpdater.setValues(0, Math.max(totalBytes, 1), 0, 100);
        progressUpdater.setDisplayFooterBytes(totalBytes > 0);
        progressUpdater.setProgressText(text, null, 0);
    }

    /** The stream, counting what is read from it on the progress bar. */
    private InputStream counted(InputStream in) {
        // Only multi-byte reads add to the progress; the bulk reads used here all go through this
        // method.
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    progressUpdater.addVal(n);
                }
                return n;
            }
        };
    }

    /** The file that DSConnect has open, as a stream. */
    private static InputStream fileStream(final DSConnect dsc) {
        // Adapts the DSConnect read calls to an InputStream so the class loader and counted can
        // use it.
        return new InputStream() {
            private boolean end;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                // Masks the byte to 0..255 so a 0xFF byte is not mistaken for end of stream (-1).
                return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Once DSConnect reports -1, later reads return -1 without calling it again.
                if (end) {
                    return -1;
                }
                int n = dsc.readFileStream(b, off, len);
                end = n == -1;
                return n;
            }
        };
    }

    private void downloadFiles(InstallerClassLoader loader, InstallerProductProps ipp)
        throws IOException, BadUserPassException, DSConnectException, IllegalAccessException {
        DSConnect dsc = installerAccess.getDSConnect();
        // The credentials must be set before initInstallProps, which is where the login happens.
        dsc.setUsername((String) installerAccess.getInstallVar("com/wm/distman/install/username"));
        dsc.setPassword((String) installerAccess.getInstallVar("com/wm/distman/install/password"));
        boolean writeImage = installerAccess.isImageWriterInstall();
        dsc.setAddToImage(writeImage);
        // files found in the package caches are not downloaded
        dsc.initCachedImages();
        progressUpdater.setProgressText(clientMsg("DLInitFilesProgressPanel.connectText", dsc.getURLBase()), null, 0);
        CommonConnect cc = dsc.initInstallProps();
        // Reads the install properties until -1; only then are they complete enough to parse.
        while (dsc.readInstallPropsBytes(cc) != -1) {
        }
        ipp.initInstallerProductProps(dsc.getInstallProps());
        installerAccess.setInstallerProductProps(ipp);
        // logged in: remember the server URL and proxy for the next run
        new SAGEnv(installerAccess).save();

        // The tracker and stats are registered with installerAccess before any jar is read, so
        // both see every download.
        ChecksumTracker checksumTracker = new ChecksumTracker(installerAccess);
        installerAccess.setChecksumTracker(checksumTracker);
        DownloadStats downloadStats = new DownloadStats();
        downloadStats.setRecordTheBytes(true);
        installerAccess.setDownloadStats(downloadStats);

        // An image is written for its own platform when one is set; otherwise the current
        // platform's jars are used.
        String platform = writeImage && installerAccess.getImagePlatform() != null
            ? installerAccess.getImagePlatform() : DistManUtils.pkgString();
        Vector jars = jarNodes(ipp, platform);
        // The products' zips are fetched only when an image is written; a plain install downloads
        // only jars.
        Vector zips = writeImage ? buildModuleNodes(ipp, platform) : new Vector();
        // The bar total is the jars' "size" plus the zips' "compressed_size", both read from the
        // install properties.
        startProgress(clientMsg("DLInitFilesProgressPanel.downloadText", dsc.getURLBase()),
                      totalSize(ipp, jars, "size") + totalSize(ipp, zips, "compressed_size"));
        for (int i = 0; i < jars.size(); i++) {
            String jarNode = (String) jars.get(i);
            String jarName = ipp.getNodeName(jarNode);
            dsc.openFileStream(jarName + ".jar");
            dsc.setCurrentItemSize(ipp.getProp(jarNode, "size"));
            // Each jar goes into the loader as it arrives, and its checksum is recorded right
            // after.
            loader.addJar2(counted(fileStream(dsc)), jarName, timestamp(ipp, jarNode), true);
            checksumTracker.addChecksum(jarNode);
        }
        byte[] buf = new byte[InstallerClientGlobals.BUF_SIZE];
        for (int i = 0; i < zips.size(); i++) {
            String bmNode = (String) zips.get(i);
            dsc.openFileStream(imageZipName(ipp, bmNode));
            dsc.setCurrentItemSize(ipp.getProp(bmNode, "compressed_size"));
            // The zip bytes are only read through to the end into buf, which is then discarded;
            // the loop moves the bar and consumes the stream.
            InputStream in = counted(fileStream(dsc));
            while (in.read(buf) != -1) {
            }
        }
        // Runs after all files are read, then the download stop time is set before the byte stats
        // are dumped.
        checksumTracker.normalizeChecksums();
        downloadStats.setStopMillis(new Date().getTime());
        downloadStats.dumpBytesHash();
    }

    private void loadImageFiles(InstallerClassLoader loader, InstallerProductProps ipp)
        throws IOException, IllegalAccessException {
        InstallImageReader iir = installerAccess.getInstallImageReader();
        // The image's install properties take the place of the server download; no login or
        // checksum tracking happens here.
        ipp.initInstallerProductProps(iir.readEntry(DSConnect.INSTALL_PROPS_ENTRY));
        installerAccess.setInstallerProductProps(ipp);
        // Jars are chosen for the current platform, not an image platform.
        Vector jars = jarNodes(ipp, DistManUtils.pkgString());
        // The bar total is the sum of the image entry sizes of the chosen jars.
        long totalBytes = 0;
        for (int i = 0; i < jars.size(); i++) {
            totalBytes += iir.getImageEntrySize(ipp.getNodeName((String) jars.get(i)) + ".jar");
        }
        startProgress(clientMsg("DLInitFilesProgressPanel.loadText", iir.getImageFile().getAbsolutePath()), totalBytes);
        for (int i = 0; i < jars.size(); i++) {
            String jarNode = (String) jars.get(i);
            String jarName = ipp.getNodeName(jarNode);
            loader.addJar2(counted(iir.readEntry(jarName + ".jar")), jarName, timestamp(ipp, jarNode), true);
        }
    }

    /** The jars of &lt;installDir&gt;/install/jars and the install properties in install/products. */
    private void loadInstalledFiles(InstallerClassLoader loader, InstallerProductProps ipp)
        throws IOException, IllegalAccessException {
        String installDir = installerAccess.getInstallDir();
        // Builds install/products under the install directory; the jars come from the standard
        // "jars" directory.
        File productsDir = new File(new File(installDir, InstallerClientGlobals.INSTALL_SUBDIR),
                                    InstallerClientGlobals.INSTALL_PRODUCTS_SUBDIR);
        ipp.initInstallerProductProps(new FileInputStream(new File(productsDir, DSConnect.INSTALL_PROPS_ENTRY)));
        installerAccess.setInstallerProductProps(ipp);
        File jarsDir = InstallerClientGlobals.getStandardDir(installDir, "jars");
        File[] jarFiles = jarsDir.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile() && f.getName().endsWith(".jar");
            }
        });
        // listFiles gives null when the directory cannot be read; that becomes an IOException
        // carrying the path, which refuse reports.
        if (jarFiles == null) {
            throw new IOException(jarsDir.getAbsolutePath());
        }
        // Sorting by path gives the jars a fixed load order.
        Arrays.sort(jarFiles);
        long totalBytes = 0;
        for (int i = 0; i < jarFiles.length; i++) {
            totalBytes += jarFiles[i].length();
        }
        startProgress(clientMsg("DLInitFilesProgressPanel.loadText", installDir), totalBytes);
        for (int i = 0; i < jarFiles.length; i++) {
            String name = jarFiles[i].getName();
            // The name loses its 4-character ".jar" suffix; the timestamp is the last-modified
            // time in seconds (milliseconds / 1000).
            loader.addJar2(jarFiles[i], name.substring(0, name.length() - 4), (int) (jarFiles[i].lastModified() / 1000), true);
            // A File is not read through counted, so the bar moves by the whole file length after
            // each jar.
            progressUpdater.addVal(jarFiles[i].length());
        }
    }

    /** The jar nodes of the products, each jar name once, for jars that belong to the platform. */
    private static Vector jarNodes(InstallerProductProps ipp, String platform) {
        // The node list keeps product order, and the set holds the jar names already taken.
        Vector nodes = new Vector();
        HashSet names = new HashSet();
        String[] products = ipp.getRemoteProducts();
        for (int i = 0; products != null && i < products.length; i++) {
            String[] jars = ipp.getJars(products[i]);
            for (int j = 0; jars != null && j < jars.length; j++) {
                // The platform test runs first; a jar name seen earlier is skipped, so for a name
                // listed under products A and B only "A/jars/<name>" is kept.
                if (DistManUtils.pkgSupported(DistManUtils.pkgOS(jars[j]), platform) && names.add(jars[j])) {
                    nodes.add(products[i] + "/jars/" + jars[j]);
                }
            }
        }
        return nodes;
    }

    /** The build module nodes of the products' components that belong to the platform. */
    private static Vector buildModuleNodes(InstallerProductProps ipp, String platform) {
        Vector nodes = new Vector();
        String[] products = ipp.getRemoteProducts();
        for (int i = 0; products != null && i < products.length; i++) {
            String[] comps = ipp.getChildren(products[i]);
            for (int j = 0; comps != null && j < comps.length; j++) {
                // A component not meant for the platform is skipped together with all of its build
                // modules.
                if (!DistManUtils.pkgSupported(DistManUtils.pkgOS(comps[j]), platform)) {
                    continue;
                }
                String[] bms = ipp.getChildren(products[i] + "/" + comps[j]);
                for (int k = 0; bms != null && k < bms.length; k++) {
                    nodes.add(products[i] + "/" + comps[j] + "/" + bms[k]);
                }
            }
        }
        return nodes;
    }

    /** The image entry of a build module: its node three levels up, then its name, with ',' for '/', plus ".zip". */
    private static String imageZipName(InstallerProductProps ipp, String bmNode) {
        // For example, if getParent returns "a/b" and the node name is "m", the entry is
        // "a,b,m.zip".
        return (ipp.getParent(bmNode, 3) + "/" + ipp.getNodeName(bmNode)).replace('/', ',') + ".zip";
    }

    private static long totalSize(InstallerProductProps ipp, Vector nodes, String sizeProp) {
        long total = 0;
        for (int i = 0; i < nodes.size(); i++) {
            String size = ipp.getProp((String) nodes.get(i), sizeProp);
            if (size != null) {
                // A node without the property adds 0; a value that is not a number throws
                // NumberFormatException.
                total += Long.parseLong(size.trim());
            }
        }
        return total;
    }

    private static int timestamp(InstallerProductProps ipp, String jarNode) {
        String timestamp = ipp.getProp(jarNode, "timestamp");
        // A jar without a "timestamp" property gets 0.
        return timestamp == null ? 0 : Integer.parseInt(timestamp.trim());
    }

    /** Hands the version of the loaded installer to the installer access. */
    private void readInstallerVersion(ClassLoader loader) throws IllegalAccessException {
        try {
            // The class is loaded and initialized through the installer loader, so it comes from
            // the jars just loaded.
            Class versionClass = Class.forName(InstallerClientGlobals.SERVER_VERSION_CLASS, true, loader);
            Object installerVersion = DistManUtils.constructObject(versionClass, null, null);
            // When no object can be built, the installer version stays unset.
            if (installerVersion != null) {
                String version = (String) DistManUtils.invokeMethod(
                    InstallerClientGlobals.SERVER_VERSION_METHOD, null, installerVersion, null);
                DebugLog.println("DLIFPP> installer version " + version);
                installerAccess.setInstallerVersion(false, version);
            }
        } catch (ClassNotFoundException cnfe) {
            DebugLog.println("DLIFPP> no " + InstallerClientGlobals.SERVER_VERSION_CLASS + " in the installer");
        }
    }

    /** Creates the panels that the install properties name and inserts them after the bootstrap panels. */
    private void insertInstallerPanels(ClassLoader loader, InstallerProductProps ipp) throws IllegalAccessException {
        String[] classNames = ipp.getChildren(PANELS);
        // Without a "panels" node, only the bootstrap panels run.
        if (classNames == null) {
            DebugLog.println("DLIFPP> the install properties name no panels");
            return;
        }
        InstallerPanelManager ipm = installerAccess.getInstallerPanelManager();
        Vector stores = new Vector();
        for (int i = 0; i < classNames.length; i++) {
            String node = PANELS + "/" + classNames[i];
            // A class the manager cannot build a store for is skipped, and the other panels are
            // still inserted.
            InstallerPanelStore store = ipm.createPanelStore(classNames[i], loader);
            if (store == null) {
                continue;
            }
            // Each placement property is copied as it is and may be null.
            store.stage = InstallerPanelStore.stringToInstallerPanelStage(ipp.getProp(node, "stage"));
            store.beforeClass = ipp.getProp(node, "before");
            store.rightBeforeClass = ipp.getProp(node, "rightBefore");
            store.afterClass = ipp.getProp(node, "after");
            store.rightAfterClass = ipp.getProp(node, "rightAfter");
            String rankBias = ipp.getProp(node, "rankBias");
            // rankBias is set only when given, so otherwise the store keeps its default; a value
            // that is not a number throws NumberFormatException.
            if (rankBias != null) {
                store.rankBias = Double.parseDouble(rankBias);
            }
            store.flags = ipp.getProp(node, "flags");
            store.resourceBundleName = ipp.getProp(node, "resourceBundleName");
            DebugLog.println("DLIFPP> panel " + store);
            stores.add(store);
        }
        // All stores go in one call, so the manager sees every placement rule at once.
        ipm.insertPanels(stores);
    }
}
