/*
 * Holds the state that one installer run shares between the client and the installer code loaded
 * for it: mode flags, install vars, resource bundles, listener registries, GUI controls, JVM paths
 * and helper factories. The constructor seeds the install vars from a properties resource. Several
 * collaborators are created on first use: the server connection, installer class loader, temp
 * files, Java file scanner and most helper factories; the rest stay null until a setter supplies
 * them. Install vars can be locked read only, with the class loader that set the lock recorded as
 * owner. Command-line switch calls and the 32-bit flag defer to the CommandLineArgs once
 * setCommandLineArgs has been called, so that call decides where later values go.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;
import com.wm.distman.helpers.IFileHelperFactory;
import com.wm.distman.helpers.INetworkHelper;
import com.wm.distman.helpers.INetworkHelperFactory;
import com.wm.distman.helpers.IRCHelper;
import com.wm.distman.helpers.IRCHelperFactory;
import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IRegistryHelperFactory;
import com.wm.distman.helpers.IServiceHelper;
import com.wm.distman.helpers.IServiceHelperFactory;
import com.wm.distman.helpers.IStartMenuHelper;
import com.wm.distman.helpers.IStartMenuHelperFactory;
import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.IWindowsHelperFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The installer access of a run: the state the client and the loaded installer
 * code share (modes, install vars, bundles, listeners, GUI controls, helpers).
 * Its overrides drop the IllegalAccessException of the interface, except the
 * setters the legacy adapter keeps it on.
 */
public class InstallerAccess implements IInstallerAccess {

    // GUI controls, set by DistManGUI / DistManConsole
    private DMPanel panel;
    private DMProgressBar progressBar;
    private ConsoleProgressBar consoleProgressBar;
    private DMButton nextButton;
    private DMButton restoreDefaultsButton;
    private DMButton prevButton;
    private DMButton finishButton;
    private DMButton cancelButton;
    private DMLabel footerLabel;
    private DMLabel bannerLabel;

    // install vars (seeded from distmanlocal.properties), their perms and read-only owners, local, per package
    private Hashtable installVars = new Hashtable();
    private Hashtable installVarPerms = new Hashtable();
    private Hashtable installVarOwners = new Hashtable();
    private Hashtable localInstallVars = new Hashtable();
    private Hashtable pkgInstallVars = new Hashtable();

    private DSConnect dsConnect;
    private IDSConnect dsConnect2;
    private InstallerClassLoader installerClassLoader;
    private InstallerPanelManager installerPanelManager;
    private InstallerProductProps installerProductProps;
    private SilentInstallManager silentInstallManager;
    private InstallImageWriter installImageWriter;
    private InstallImageReader installImageReader;
    private CommandLineArgs commandLineArgs;
    private ProgressUpdater progressUpdater;
    private TempFilesUtils tempFilesUtils;
    private ExternalJavaFileScanner externalJavaFileScanner;
    private InstallerServers2 installerServers2;
    private ChecksumTracker checksumTracker;
    private DownloadStats downloadStats;
    private SilentDialogTerminator silentDialogTerminator;
    private InstallerPersist installerPersist;
    private IFileSaveManager fileSaveManager;
    private ISudoActionsManager sudoActionsManager;
    private ISAGEnvironmentManager sagEnvironmentManager;

    // mode flags
    private boolean scriptInstall;
    private boolean editScriptInstall;
    private boolean writeImageScriptInstall;
    private boolean silentInstall;
    private boolean overwriteInstall;
    private boolean advancedInstall;
    private boolean consoleInstall;
    private boolean installer;
    private boolean fullUninstall;
    private boolean imageWriterInstall;
    private boolean imageReaderInstall;
    private boolean revertLaunchInstall;
    private boolean revertInstall;
    private boolean dummyInstall;
    private boolean is64BitJVMRequest;
    private boolean is64BitJVM;
    private boolean is32BitInstall;
    private boolean skipDiskCheck;
    private boolean dumpProductTreeMode;
    private boolean validatingImage;
    /**
     * Starts true, so an unattended run ends on a script error unless a caller turns this off.
     */
    private boolean scriptErrorExit = true;
    /**
     * Starts at the terminator's exit-at-once behaviour; setScriptErrorSeconds explains the other
     * values.
     */
    private int scriptErrorSeconds = SilentDialogTerminator.BEHAVIOUR_EXIT_IMMEDIATELY;

    private Locale locale;
    private String imagePlatform;
    private String encryptionLevel;
    private String installDir;
    private String startMenuFolder;
    private String hostName;
    private String installerRegistryKey;
    private String resourceBundleName;
    /**
     * Computed once, when the access is built. serverInstallerVersion stays null until
     * setInstallerVersion(false, ...) is called.
     */
    private String clientInstallerVersion = new InstallerVersion().getInstallerVersion();
    private String serverInstallerVersion;
    /**
     * The version key that the JVM path tables use whenever a caller passes a null version.
     */
    private String defaultJVMVersion = InstallerClientGlobals.DEFAULT_JVM_VERSION;

    private FileWriter debugLogFileWriter;
    private File debugLogFile;
    /**
     * Every debug log file set during the run, in order of first use and without duplicates.
     */
    private Vector debugLogFiles = new Vector();

    // helper factories, created on first use
    private IFileHelperFactory fileHelperFactory;
    private IWindowsHelperFactory windowsHelperFactory;
    private INetworkHelperFactory networkHelperFactory;
    private IRegistryHelperFactory registryHelperFactory;
    private IServiceHelperFactory serviceHelperFactory;
    private IStartMenuHelperFactory startMenuHelperFactory;
    private IRCHelperFactory rcHelperFactory;

    // registries
    private Vector installerErrors = new Vector();
    private Hashtable featuresEnabled = new Hashtable();
    private Vector exitListeners = new Vector();
    private Vector cancelListeners = new Vector();
    private Hashtable genericUpdateListeners = new Hashtable();
    /**
     * Keyed by the panel's class name, so each panel class has at most one listener.
     */
    private Hashtable<String, GenericUpdateListener> panelModifiedListeners = new Hashtable<String, GenericUpdateListener>();
    private Hashtable jvmDirs = new Hashtable();
    private Hashtable jvmBinDirs = new Hashtable();
    private Hashtable jvmBins = new Hashtable();
    /**
     * Null until setReqInstallJVMVector is called; nothing here builds it.
     */
    private Vector reqInstallJVMVector;
    private Vector jniFilesVector;
    private Vector deleteFiles = new Vector();
    private Hashtable standardLocations = new Hashtable();
    private Hashtable productScripts = new Hashtable();
    private Vector invalidProducts = new Vector();
    /**
     * Index-aligned with windowsShortcutProducts: entry i of each list belongs to the same
     * registration.
     */
    private Vector<WindowsShortcut> windowsShortcuts = new Vector<WindowsShortcut>();
    private Vector<String[]> windowsShortcutProducts = new Vector<String[]>();

    /**
     * Seeds the install vars from com/wm/distman/install/distmanlocal.properties.
     */
    public InstallerAccess() {
        // The properties resource name is the base joined directly to the suffix; no separator is
        // added.
        String resource = InstallerClientGlobals.PROPERTIES_FILE_BASE + InstallerClientGlobals.PROPERTIES_FILE_SUFFIX;
        // Looked up through the loader that loaded InstallerAccess, not through the installer
        // class loader, so only the client's class path is searched.
        InputStream is = InstallerAccess.class.getClassLoader().getResourceAsStream(resource);
        // With no resource the access starts with an empty install var table.
        if (is == null) {
            DebugLog.println("IA> no " + resource + " found");
            return;
        }
        Properties props = new Properties();
        try {
            // If reading fails partway, props keeps whatever was parsed, and that part is still
            // copied into the install vars below.
            props.load(is);
        } catch (IOException ioe) {
            DebugLog.println("IA> cannot read " + resource + ": " + ioe);
        } finally {
            // An error on close is ignored, because the properties are already in memory.
            try { is.close(); } catch (IOException ioe) {}
        }
        // Seeded vars get no perms entry, so perms() reports 0 for them and any code may overwrite
        // them.
        installVars.putAll(props);
    }

    public IProvisioningSourceConnection connectToProvisioningSource(URL serverURL, String user, String pass) {
        // Builds a new ProvisioningClient on each call, bound to this access, and returns its
        // connection.
        return new ProvisioningClient(this).connectToSource(serverURL, user, pass);
    }

    // ---- GUI controls ----

    public void setPanel(DMPanel panel) { this.panel = panel; }
    public DMPanel getPanel() { return panel; }

    public void setProgressBar(DMProgressBar progressBar) { this.progressBar = progressBar; }
    public DMProgressBar getProgressBar() { return progressBar; }

    public void setConsoleProgressBar(ConsoleProgressBar progressBar) { this.consoleProgressBar = progressBar; }
    public ConsoleProgressBar getConsoleProgressBar() { return consoleProgressBar; }

    public void setNextButton(DMButton button) { this.nextButton = button; }
    public DMButton getNextButton() { return nextButton; }

    public void setRestoreDefaultsButton(DMButton button) { this.restoreDefaultsButton = button; }
    public DMButton getRestoreDefaultsButton() { return restoreDefaultsButton; }

    public void setPrevButton(DMButton button) { this.prevButton = button; }
    public DMButton getPrevButton() { return prevButton; }

    public void setFinishButton(DMButton button) { this.finishButton = button; }
    public DMButton getFinishButton() { return finishButton; }

    public void setCancelButton(DMButton button) { this.cancelButton = button; }
    public DMButton getCancelButton() { return cancelButton; }

    public void setFooterLabel(DMLabel label) { this.footerLabel = label; }
    public DMLabel getFooterLabel() { return footerLabel; }

    /**
     * A borderless button showing the blank spinner frame; ProgressUpdater finds it
     * next to a progress or footer label by its name and animates it.
     */
    public DMButton makeSpinnerButton() {
        // getInstallerClassLoader creates the installer class loader if none exists yet, so
        // building a spinner can trigger that creation.
        DMButton spinnerButton = new DMButton(DistManGUIUtils.loadImage(getInstallerClassLoader(),
            "com/wm/distman/install/icons/spin_blank.png"));
        spinnerButton.setName("spinnerImageButton");
        // With no border and no content area only the icon is painted. A non-focusable button is
        // skipped by keyboard focus traversal.
        spinnerButton.setBorderPainted(false);
        spinnerButton.setContentAreaFilled(false);
        spinnerButton.setFocusable(false);
        return spinnerButton;
    }

    public void setBannerLabel(DMLabel label) { this.bannerLabel = label; }
    public DMLabel getBannerLabel() { return bannerLabel; }

    // ---- install vars ----

    public void setInstallVar(Object name, Object value) {
        // Passes the var's current perms back in, so a plain set keeps an existing read-only lock
        // instead of clearing it.
        setInstallVar(classLoaderHash(), name, value, perms(name));
    }

    public void setInstallVar(Object name, Object value, int perms) {
        // The current installer class loader becomes the owner if these perms include READONLY.
        setInstallVar(classLoaderHash(), name, value, perms);
    }

    /**
     * Sets an install var for the code of the given class loader (null: the client).
     * A READONLY var can only be set again by the code that made it read only.
     */
    public void setInstallVar(String classLoaderHash, Object name, Object value, int perms) {
        // String.valueOf turns a null hash into the text "null", so the client owns its read-only
        // vars under that key.
        String owner = String.valueOf(classLoaderHash);
        // Example: loader "123" set "x" READONLY, and then client code calls set; its owner "null"
        // does not match "123", so the call logs and changes nothing. Perms, owner and value are
        // all left unchanged.
        if ((perms(name) & READONLY) != 0 && !owner.equals(installVarOwners.get(name))) {
            DebugLog.println("IA> install var " + name + " is read only, not set");
            return;
        }
        // A null value removes the var, but the owner and perms entries are still updated by the
        // lines that follow.
        if (value == null) installVars.remove(name);
        else installVars.put(name, value);
        // The owner is recorded only for READONLY. If the owning loader sets the var again without
        // READONLY, the lock is lifted.
        if ((perms & READONLY) != 0) installVarOwners.put(name, owner);
        else installVarOwners.remove(name);
        // Perms 0 drops the entry; perms() then reports 0 for this name, the same as for a name
        // never set.
        if (perms == 0) installVarPerms.remove(name);
        else installVarPerms.put(name, Integer.valueOf(perms));
    }

    public Object getInstallVar(Object name) {
        return getInstallVar(classLoaderHash(), name);
    }

    /** The install vars are shared by the client and all installer code. */
    public Object getInstallVar(String classLoaderHash, Object name) {
        // Every caller reads the same table, whatever hash it passes.
        return installVars.get(name);
    }

    // the current installer class loader, as the owner of the install vars it sets
    private String classLoaderHash() {
        // Reads the field directly, so unlike getInstallerClassLoader it never creates a loader.
        // Until one is set, the hash is null.
        return installerClassLoader == null ? null : Integer.toString(installerClassLoader.hashCode());
    }

    public void setPkgInstallVar(Class cls, String name, String value) {
        // The key is the package name, then "/", then the var name. For example, class com.a.B and
        // name "dir" give "com.a/dir".
        String key = pkgName(cls) + "/" + name;
        if (value == null) pkgInstallVars.remove(key);
        else pkgInstallVars.put(key, value);
    }

    public String getPkgInstallVar(Class cls, String name) {
        return (String) pkgInstallVars.get(pkgName(cls) + "/" + name);
    }

    private static String pkgName(Class cls) {
        String className = cls.getName();
        int dot = className.lastIndexOf('.');
        // Example: "com.a.B$C" gives "com.a", because only the last dot counts. A class in the
        // default package gives "", so its keys start with "/".
        return dot < 0 ? "" : className.substring(0, dot);
    }

    public int perms(Object name) {
        Integer perms = (Integer) installVarPerms.get(name);
        // A name with no perms entry reports 0, meaning no restrictions.
        return perms == null ? 0 : perms.intValue();
    }

    public void setLocalInstallVar(Object name, Object value) {
        // A separate table: getInstallVar never sees these values, and they carry no perms or
        // owners.
        if (value == null) localInstallVars.remove(name);
        else localInstallVars.put(name, value);
    }

    public Object getLocalInstallVar(Object name) {
        return localInstallVars.get(name);
    }

    /** This access keeps the local install vars itself. */
    public boolean hasLocalStorage() {
        return true;
    }

    // ---- connections, loaders, managers ----

    public void setDSConnect(DSConnect dsConnect) throws IllegalAccessException { this.dsConnect = dsConnect; }

    /** The server connection; made on first use, never null. */
    public DSConnect getDSConnect() {
        // Calling setDSConnect(null) makes the next call here build a fresh connection.
        if (dsConnect == null) dsConnect = new DSConnect();
        return dsConnect;
    }

    public IDSConnect getDSConnect2() { return dsConnect2; }
    public void setDSConnect2(IDSConnect dsConnect) { this.dsConnect2 = dsConnect; }

    public void setInstallerClassLoader(InstallerClassLoader installerClassLoader) {
        this.installerClassLoader = installerClassLoader;
    }

    /** The class loader of the installer code; made on first use. */
    public InstallerClassLoader getInstallerClassLoader() {
        // The new loader is handed this access, so the code it loads shares this state.
        if (installerClassLoader == null) installerClassLoader = new InstallerClassLoader(this);
        return installerClassLoader;
    }

    public void setInstallerPanelManager(InstallerPanelManager installerPanelManager) {
        this.installerPanelManager = installerPanelManager;
    }
    public InstallerPanelManager getInstallerPanelManager() { return installerPanelManager; }

    public void setInstallerProductProps(InstallerProductProps installerProductProps) {
        this.installerProductProps = installerProductProps;
    }
    public InstallerProductProps getInstallerProductProps() { return installerProductProps; }

    // ---- modes ----

    public void setScriptInstall(boolean val) { scriptInstall = val; }
    public boolean isScriptInstall() { return scriptInstall; }

    /** True when the run reads a script; with prop also when it records one. */
    public boolean isScriptedInstall(boolean prop) {
        // Example: silent false and script true gives false when prop is false and true when prop
        // is true. Silent true always gives true.
        return silentInstall || (prop && scriptInstall);
    }

    public void setEditScriptInstall(boolean val) throws IllegalAccessException { editScriptInstall = val; }
    public boolean isEditScriptInstall() { return editScriptInstall; }

    public void setWriteImageScriptInstall(boolean val) { writeImageScriptInstall = val; }
    public boolean isWriteImageScriptInstall() { return writeImageScriptInstall; }

    public void setLocale(Locale locale) { this.locale = locale; }
    /**
     * An unset locale follows the JVM default as it is at the time of each call.
     */
    public Locale getLocale() { return locale == null ? Locale.getDefault() : locale; }
    /**
     * Returns false both when no locale is set and when the one set equals the JVM default.
     */
    public boolean isNonDefaultLocale() { return locale != null && !locale.equals(Locale.getDefault()); }

    public void setImagePlatform(String imagePlatform) { this.imagePlatform = imagePlatform; }
    public String getImagePlatform() { return imagePlatform; }
    public boolean isDefaultImagePlatform() {
        // No platform set counts as the default. Otherwise the platform must equal
        // DistManUtils.pkgString() exactly.
        return imagePlatform == null || imagePlatform.equals(DistManUtils.pkgString());
    }

    public void setSilentInstall(boolean val) { silentInstall = val; }
    public boolean getSilentInstall() { return silentInstall; }
    public boolean isSilentInstall() { return silentInstall; }

    public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException {
        this.silentInstallManager = silentInstallManager;
    }
    public SilentInstallManager getSilentInstallManager() { return silentInstallManager; }

    public void setOverwriteInstall(boolean overwriteInstall) { this.overwriteInstall = overwriteInstall; }
    public boolean isOverwriteInstall() { return overwriteInstall; }

    public void setAdvancedInstall(boolean val) { advancedInstall = val; }
    public boolean isAdvancedInstall() { return advancedInstall; }

    public void setConsoleInstall(boolean consoleInstall) { this.consoleInstall = consoleInstall; }
    public boolean getConsoleInstall() { return consoleInstall; }
    public boolean isConsoleInstall() { return consoleInstall; }

    public void setInstaller(boolean installer) { this.installer = installer; }
    public boolean getInstaller() { return installer; }
    public boolean isInstaller() { return installer; }

    /** Sets the installer flag without the access check of setInstaller. */
    public void setIsInstallerOverride(boolean isOverride) {
        DebugLog.println("IA> installer flag overridden to " + isOverride);
        // Logged so that a later flip of the installer flag can be traced in the debug log.
        installer = isOverride;
    }

    public void setFullUninstall(boolean fullUninstall) { this.fullUninstall = fullUninstall; }
    public boolean getFullUninstall() { return fullUninstall; }
    public boolean isFullUninstall() { return fullUninstall; }

    public void setImageWriterInstall(boolean val) { imageWriterInstall = val; }
    public boolean getImageWriterInstall() { return imageWriterInstall; }
    public boolean isImageWriterInstall() { return imageWriterInstall; }

    public void setInstallImageWriter(InstallImageWriter installImageWriter) { this.installImageWriter = installImageWriter; }
    public InstallImageWriter getInstallImageWriter() { return installImageWriter; }

    public void setImageReaderInstall(boolean val) { imageReaderInstall = val; }
    public boolean getImageReaderInstall() { return imageReaderInstall; }
    public boolean isImageReaderInstall() { return imageReaderInstall; }

    public void setInstallImageReader(InstallImageReader installImageReader) { this.installImageReader = installImageReader; }
    public InstallImageReader getInstallImageReader() { return installImageReader; }

    public void setRevertLaunchInstall(boolean val) { revertLaunchInstall = val; }
    public boolean getRevertLaunchInstall() { return revertLaunchInstall; }
    public boolean isRevertLaunchInstall() { return revertLaunchInstall; }

    public void setRevertInstall(boolean val) { revertInstall = val; }
    public boolean getRevertInstall() { return revertInstall; }
    public boolean isRevertInstall() { return revertInstall; }

    public void setEncryptionLevel(String encLevel) { encryptionLevel = encLevel; }
    public String getEncryptionLevel() { return encryptionLevel; }

    // ---- helper factories ----

    public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) { this.fileHelperFactory = fileHelperFactory; }
    public IFileHelperFactory getFileHelperFactory() {
        // A factory created here is bound to this access before it is stored. A factory passed to
        // the setter is stored as given and not bound here.
        if (fileHelperFactory == null) fileHelperFactory = withAccess(new FileHelperFactory());
        return fileHelperFactory;
    }
    public IFileHelper createFileHelper(File javaFile) { return getFileHelperFactory().createFileHelper(javaFile); }

    public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) { this.windowsHelperFactory = windowsHelperFactory; }
    public IWindowsHelperFactory getWindowsHelperFactory() {
        if (windowsHelperFactory == null) windowsHelperFactory = withAccess(new WindowsHelperFactory());
        return windowsHelperFactory;
    }
    public IWindowsHelper createWindowsHelper() { return getWindowsHelperFactory().createWindowsHelper(); }

    /** The client has no network helper of its own: only a factory set by the installer code makes one. */
    public void setNetworkHelperFactory(INetworkHelperFactory factory) { networkHelperFactory = factory; }
    public INetworkHelperFactory getNetworkHelperFactory() { return networkHelperFactory; }
    public INetworkHelper createNetworkHelper() {
        // Callers must handle a null helper here, since no client factory fills this gap.
        if (networkHelperFactory == null) {
            DebugLog.println("IA> no network helper factory set");
            return null;
        }
        return networkHelperFactory.createNetworkHelper();
    }

    public void setRegistryHelperFactory(IRegistryHelperFactory factory) { registryHelperFactory = factory; }
    public IRegistryHelperFactory getRegistryHelperFactory() {
        if (registryHelperFactory == null) registryHelperFactory = withAccess(new RegistryHelperFactory());
        return registryHelperFactory;
    }
    public IRegistryHelper createRegistryHelper() { return getRegistryHelperFactory().createRegistryHelper(); }

    public void setServiceHelperFactory(IServiceHelperFactory factory) { serviceHelperFactory = factory; }
    public IServiceHelperFactory getServiceHelperFactory() {
        if (serviceHelperFactory == null) serviceHelperFactory = withAccess(new ServiceHelperFactory());
        return serviceHelperFactory;
    }
    public IServiceHelper createServiceHelper() { return getServiceHelperFactory().createServiceHelper(); }

    public void setStartMenuHelperFactory(IStartMenuHelperFactory factory) { startMenuHelperFactory = factory; }
    public IStartMenuHelperFactory getStartMenuHelperFactory() {
        if (startMenuHelperFactory == null) startMenuHelperFactory = withAccess(new StartMenuHelperFactory());
        return startMenuHelperFactory;
    }
    public IStartMenuHelper createStartMenuHelper() { return getStartMenuHelperFactory().createStartMenuHelper(); }

    public void setRCHelperFactory(IRCHelperFactory factory) { rcHelperFactory = factory; }
    public IRCHelperFactory getRCHelperFactory() {
        if (rcHelperFactory == null) rcHelperFactory = withAccess(new RCHelperFactory());
        return rcHelperFactory;
    }
    public IRCHelper createRCHelper(String[] keyValuePairs) { return getRCHelperFactory().createRCHelper(keyValuePairs); }

    // a client helper factory that works for this access
    private <F extends GenericFactory> F withAccess(F factory) {
        // The generic return keeps the concrete factory type, so each lazy getter can store the
        // result without a cast.
        factory.setInstallerAccess(this);
        return factory;
    }

    // ---- locations and logs ----

    public void setInstallDir(String installDir) { this.installDir = installDir; }
    public String getInstallDir() { return installDir; }

    public void setStartMenuFolder(String startMenuFolder) { this.startMenuFolder = startMenuFolder; }
    public String getStartMenuFolder() { return startMenuFolder; }

    public void setDebugLogFileWriter(FileWriter debugLogFileWriter) { this.debugLogFileWriter = debugLogFileWriter; }
    public FileWriter getDebugLogFileWriter() { return debugLogFileWriter; }

    /** Sets the current debug log file; every file used in the run is kept for getDebugLogFiles. */
    public void setDebugLogFile(File debugLogFile) {
        this.debugLogFile = debugLogFile;
        // Passing null clears the current file but leaves the list unchanged. A file already
        // listed is not added again.
        if (debugLogFile != null && !debugLogFiles.contains(debugLogFile)) debugLogFiles.add(debugLogFile);
    }
    public File getDebugLogFile() { return debugLogFile; }
    /**
     * Returns a new array, so callers cannot change the list through it.
     */
    public File[] getDebugLogFiles() { return (File[]) debugLogFiles.toArray(new File[debugLogFiles.size()]); }

    // ---- resource bundles ----

    public ResourceBundle getDefaultResourceBundle() {
        return getDefaultResourceBundle(grabLocaleForBundle());
    }

    /** The legacy InstallerMessages bundle. */
    public ResourceBundle getDefaultResourceBundle(Locale useLocale) {
        // Neither this nor getClientResourceBundle catches MissingResourceException; a missing
        // bundle reaches the caller. Only the product lookup turns it into null.
        return getBundle(InstallerClientGlobals.INSTALL_LEGACY_STANDARD_RB, useLocale, InstallerAccess.class.getClassLoader());
    }

    public ResourceBundle getClientResourceBundle() {
        return getClientResourceBundle(grabLocaleForBundle());
    }

    /** The client bundle com.wm.distman.install.InstallerClientMessages. */
    public ResourceBundle getClientResourceBundle(Locale useLocale) {
        return getBundle(InstallerClientGlobals.INSTALL_STANDARD_RB, useLocale, InstallerAccess.class.getClassLoader());
    }

    /** The bundle named by setResourceBundleName, else the client bundle. */
    public ResourceBundle getResourceBundle() {
        return getResourceBundle(grabLocaleForBundle(), resourceBundleName);
    }

    public ResourceBundle getResourceBundle(Locale useLocale) {
        return getResourceBundle(useLocale, resourceBundleName);
    }

    public ResourceBundle getResourceBundle(String productKey) {
        return getResourceBundle(grabLocaleForBundle(), productKey);
    }

    /**
     * A product bundle (the key is its base name), loaded through the installer
     * class loader; the client bundle when there is none.
     */
    public ResourceBundle getResourceBundle(Locale useLocale, String productKey) {
        ResourceBundle rb = null;
        // The product bundle is looked up through the installer class loader, which is created
        // here if it does not exist yet.
        if (productKey != null) rb = getResourceBundle(productKey, useLocale, getInstallerClassLoader());
        // A null key or a missing product bundle falls back to the client bundle. If that is also
        // missing, its exception propagates.
        return rb != null ? rb : getClientResourceBundle(useLocale);
    }

    /** The bundle, or null when it cannot be found. */
    protected ResourceBundle getResourceBundle(String bundleName, Locale loc, ClassLoader classLoader) {
        try {
            // The exception is caught and logged, so callers of this method get null instead of an
            // error.
            return getBundle(bundleName, loc, classLoader);
        } catch (MissingResourceException mre) {
            DebugLog.println("IA> no resource bundle " + bundleName + " for " + loc);
            return null;
        }
    }

    protected ResourceBundle getBundle(String bundleName, Locale loc, ClassLoader classLoader)
        throws MissingResourceException
    {
        // ResourceBundle.getBundle applies its usual fallback: the exact locale, then broader
        // ones, then the base bundle.
        return ResourceBundle.getBundle(bundleName, loc, classLoader);
    }

    /** The locale the bundles are loaded for. */
    protected Locale grabLocaleForBundle() {
        // A hook for subclasses: every no-locale bundle getter above resolves its locale through
        // here.
        return getLocale();
    }

    public void setResourceBundleName(String resourceBundleName) { this.resourceBundleName = resourceBundleName; }
    public String getResourceBundleName() { return resourceBundleName; }

    // ---- errors and features ----

    public void registerError(InstallerError installerError) {
        DebugLog.println("IA> error registered: " + installerError.getMessage());
        // The error is logged and then kept. The list keeps every error registered and is never
        // cleared here.
        installerErrors.add(installerError);
    }
    /**
     * Returns the live vector; changes made by callers show up in later calls.
     */
    public Vector getInstallerErrors() { return installerErrors; }

    /** A feature set on the client (value "true"), else as isServerFeatureEnabled says. */
    public boolean isFeatureEnabled(Object tag) {
        String val = (String) featuresEnabled.get(tag);
        // Example: "TRUE" gives true, while "yes" gives false without asking the server. Only a
        // tag that was never set falls through.
        if (val != null) return "true".equalsIgnoreCase(val);
        return isServerFeatureEnabled(tag);
    }

    /** No feature is on unless set; the legacy adapter asks the access it wraps. */
    protected boolean isServerFeatureEnabled(Object tag) {
        return false;
    }

    public void clearAllFeatureEnabled() { featuresEnabled.clear(); }
    public void clearFeatureEnabled(String tag) { featuresEnabled.remove(tag); }
    public void setFeatureEnabled(String tag, String val) {
        if (val == null) featuresEnabled.remove(tag);
        else featuresEnabled.put(tag, val);
    }

    // ---- exit and cancel listeners ----

    public void addExitListener(InstallerExitListener listener) {
        // Duplicates are detected with equals, so a listener that registers each time it starts,
        // such as InstallImageWriter, is listed once.
        if (!exitListeners.contains(listener)) exitListeners.add(listener);
    }
    public void removeExitListener(InstallerExitListener listener) { exitListeners.remove(listener); }
    public Vector getExitListeners() { return exitListeners; }

    public void addCancelListener(InstallerExitListener listener) {
        if (!cancelListeners.contains(listener)) cancelListeners.add(listener);
    }
    public void removeCancelListener(InstallerExitListener listener) { cancelListeners.remove(listener); }
    public Vector getCancelListeners() { return cancelListeners; }

    // ---- JVMs, by version (null: the default JVM version) ----

    public void setInstallJVMDir(String dir) { setInstallJVMDir(null, dir); }
    public String getInstallJVMDir(boolean cvtFileSep) { return getInstallJVMDir(null, cvtFileSep); }

    public void setInstallJVMBinDir(String dir) { setInstallJVMBinDir(null, dir); }
    public String getInstallJVMBinDir(boolean cvtFileSep) { return getInstallJVMBinDir(null, cvtFileSep); }

    public void setInstallJVMBin(String bin) { setInstallJVMBin(null, bin); }
    public String getInstallJVMBin(boolean cvtFileSep) { return getInstallJVMBin(null, cvtFileSep); }

    public void setInstallJVMDir(String version, String dir) { putJVMPath(jvmDirs, version, dir); }
    public String getInstallJVMDir(String version, boolean cvtFileSep) { return getJVMPath(jvmDirs, version, cvtFileSep); }

    public void setInstallJVMBinDir(String version, String dir) { putJVMPath(jvmBinDirs, version, dir); }
    public String getInstallJVMBinDir(String version, boolean cvtFileSep) { return getJVMPath(jvmBinDirs, version, cvtFileSep); }

    public void setInstallJVMBin(String version, String bin) { putJVMPath(jvmBins, version, bin); }
    public String getInstallJVMBin(String version, boolean cvtFileSep) { return getJVMPath(jvmBins, version, cvtFileSep); }

    private void putJVMPath(Hashtable paths, String version, String path) {
        // A null version is stored under the default version in effect at this moment. Changing
        // the default later does not move the entry.
        String key = version == null ? defaultJVMVersion : version;
        if (path == null) paths.remove(key);
        else paths.put(key, path);
    }

    // relative: the path below the install dir when it lies there, else the absolute path
    private String getJVMPath(Hashtable paths, String version, boolean relative) {
        // Example: installDir "/opt/sag" and a stored "/opt/sag/jvm" with relative true give
        // "jvm". A stored "/usr/java" comes back unchanged.
        String path = (String) paths.get(version == null ? defaultJVMVersion : version);
        if (path == null || !relative || installDir == null) return path;
        // The trailing separator stops "/opt/sag2/jvm" from matching the prefix for install dir
        // "/opt/sag".
        String prefix = new File(installDir).getAbsolutePath() + File.separator;
        // A relative stored path is resolved against the process working directory, not the
        // install dir.
        String absPath = new File(path).getAbsolutePath();
        // When the path is outside the install dir, the stored path is returned as given, not its
        // absolute form.
        return absPath.startsWith(prefix) ? absPath.substring(prefix.length()) : path;
    }

    public void setDefaultJVMVersion(String defaultJVMVersion) throws IllegalAccessException {
        this.defaultJVMVersion = defaultJVMVersion;
    }
    public String getDefaultJVMVersion() { return defaultJVMVersion; }
    /**
     * Lists only versions that have a JVM dir; versions with only a bin or bin dir are left out.
     * The result is a copy.
     */
    public Vector getJVMVersionKeys() { return new Vector(jvmDirs.keySet()); }

    public Vector getReqInstallJVMVector() { return reqInstallJVMVector; }
    public void setReqInstallJVMVector(Vector impliedPrevVersionsJVM) { reqInstallJVMVector = impliedPrevVersionsJVM; }

    // ---- versions and other state ----

    /** isCore true: the client's version; false: the version of the server's installer. */
    public void setInstallerVersion(boolean isCore, String version) throws IllegalAccessException {
        // isCore chooses which of the two versions is replaced; the other is kept.
        if (isCore) clientInstallerVersion = version;
        else serverInstallerVersion = version;
    }
    public String getInstallerVersion(boolean isCore) {
        return isCore ? clientInstallerVersion : serverInstallerVersion;
    }

    public void setInstallerPersist(InstallerPersist installerPersist) throws IllegalAccessException {
        this.installerPersist = installerPersist;
    }
    public InstallerPersist getInstallerPersist() { return installerPersist; }

    public void setDummyInstall(boolean val) throws IllegalAccessException { dummyInstall = val; }
    public boolean getDummyInstall() { return dummyInstall; }
    public boolean isDummyInstall() { return dummyInstall; }

    public void set64BitJVMRequest(boolean req) throws IllegalAccessException { is64BitJVMRequest = req; }
    public boolean get64BitJVMRequest() { return is64BitJVMRequest; }
    public boolean is64BitJVMRequest() { return is64BitJVMRequest; }

    public void set64BitJVM(boolean val) throws IllegalAccessException { is64BitJVM = val; }
    public boolean get64BitJVM() { return is64BitJVM; }
    public boolean is64BitJVM() { return is64BitJVM; }

    public void setInstallerRegistryKey(String installerRegistryKey) { this.installerRegistryKey = installerRegistryKey; }
    public String getInstallerRegistryKey() { return installerRegistryKey; }

    public void setJNIFilesVector(Vector jniFilesVector) { this.jniFilesVector = jniFilesVector; }
    public Vector getJNIFilesVector() { return jniFilesVector; }

    /** The branding named by the install var distman/install/branding, when it is a known one. */
    public String getInstallerBranding() {
        Object branding = getInstallVar("distman/install/branding");
        for (int i = 0; i < InstallerClientGlobals.BRANDINGS.length; i++) {
            // The match uses equals against the known list, so a var that is not a String or has
            // an unknown value gives null.
            if (InstallerClientGlobals.BRANDINGS[i].equals(branding)) return InstallerClientGlobals.BRANDINGS[i];
        }
        return null;
    }

    public void registerDeleteFile(File deleteFile) {
        // Files count as duplicates when File.equals says so, which compares paths rather than the
        // files on disk.
        if (!deleteFiles.contains(deleteFile)) deleteFiles.add(deleteFile);
    }
    public Vector getDeleteFiles() { return deleteFiles; }

    public boolean getSkipDiskCheck() { return skipDiskCheck; }
    public void setSkipDiskCheck(boolean skipDiskCheck) throws IllegalAccessException { this.skipDiskCheck = skipDiskCheck; }

    /** Interactive unless a script is read (and not edited) or the product tree is dumped. */
    public boolean isInteractiveInstall() {
        // Example: silent with no edit gives false. Silent with edit gives true, unless the
        // product tree is being dumped.
        return (!silentInstall || editScriptInstall) && !dumpProductTreeMode;
    }

    public boolean isScriptErrorExit() { return scriptErrorExit; }
    public boolean getScriptErrorExit() { return scriptErrorExit; }
    public void setScriptErrorExit(boolean val) { scriptErrorExit = val; }

    /** The image a client bundle key names, loaded from the client's class path. */
    public ImageIcon getInstallerImage(String imageName) {
        return DistManGUIUtils.loadImage(InstallerAccess.class.getClassLoader(),
            DistManUtils.msg(getClientResourceBundle(), imageName));
    }

    public void insertBootstrapPanels(boolean isFirst) throws IllegalAccessException {
        // The panel manager must be set first; it is used here without a null check.
        installerPanelManager.insertBootstrapPanels(isFirst);
    }

    /** The 32-bit choice lives in the command line args once they are set. */
    public boolean get32BitInstall() { return is32BitInstall(); }
    public boolean is32BitInstall() {
        // Once args are set, the local flag is ignored. A value set before setCommandLineArgs is
        // not copied into the args.
        return commandLineArgs != null ? commandLineArgs.is32BitInstall() : is32BitInstall;
    }
    public void set32BitInstall(boolean val) throws IllegalAccessException {
        // Writes to the args when they exist, so a later is32BitInstall reads the same place.
        if (commandLineArgs != null) commandLineArgs.set32BitInstall(val);
        else is32BitInstall = val;
    }

    public void setFileSaveManager(IFileSaveManager mgr) { fileSaveManager = mgr; }
    public IFileSaveManager getFileSaveManager() { return fileSaveManager; }

    public String getRecordFilename() {
        // Null until command line args are set, as well as when no record file was given.
        return commandLineArgs == null ? null : commandLineArgs.getRecordFile();
    }

    public void setSudoActionsManager(ISudoActionsManager mgr) throws IllegalAccessException { sudoActionsManager = mgr; }
    public ISudoActionsManager getSudoActionsManager() { return sudoActionsManager; }

    /** 0 exits at once on a dialog in an unattended run, -1 stays, N exits after N seconds. */
    public void setScriptErrorSeconds(int seconds) throws IllegalAccessException { scriptErrorSeconds = seconds; }
    public int getScriptErrorSeconds() { return scriptErrorSeconds; }

    public void setSilentDialogTerminator(SilentDialogTerminator silentDialogTerminator) throws IllegalAccessException {
        this.silentDialogTerminator = silentDialogTerminator;
    }
    public SilentDialogTerminator getSilentDialogTerminator() { return silentDialogTerminator; }

    public void setDownloadStats(DownloadStats downloadStats) { this.downloadStats = downloadStats; }
    public DownloadStats getDownloadStats() { return downloadStats; }

    /** Registers the scripts of a product; false when the product was invalidated. */
    public boolean registerProductScript(String productId, String[] preCmds, String[] postCmds, boolean isOnDVD, Properties scriptProps) {
        if (invalidProducts.contains(productId)) return false;
        // The stored array holds, in order: pre commands, post commands, the DVD flag as a
        // Boolean, and the props. Registering the same id again replaces the earlier entry.
        productScripts.put(productId, new Object[] { preCmds, postCmds, Boolean.valueOf(isOnDVD), scriptProps });
        return true;
    }

    /** Drops the registered scripts of a product; false when it was invalid already. */
    public boolean invalidateProduct(String productId) {
        // Scripts are dropped even when the product was already invalid. Nothing in this class
        // removes an id from invalidProducts, so later registrations keep failing.
        productScripts.remove(productId);
        if (invalidProducts.contains(productId)) return false;
        invalidProducts.add(productId);
        return true;
    }

    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getHostName() { return hostName; }

    // ---- command-line switches, handed on to the CommandLineArgs ----

    public void setCommandLineSwitch(String switchName, String switchValue) {
        // Before setCommandLineArgs, each switch setter in this group is silently dropped and each
        // getter returns null.
        if (commandLineArgs != null) commandLineArgs.setSwitch(switchName, switchValue);
    }
    public String getCommandLineSwitch(String switchName) {
        return commandLineArgs == null ? null : commandLineArgs.getSwitch(switchName);
    }

    public void addCommandLineMultiSwitch(String switchName, String switchValue) {
        if (commandLineArgs != null) commandLineArgs.addMultiSwitch(switchName, switchValue);
    }
    public void deleteCommandLineMultiSwitch(String switchName) {
        if (commandLineArgs != null) commandLineArgs.deleteMultiSwitch(switchName);
    }
    public void deleteCommandLineMultiSwitch(String switchName, String switchValue) {
        if (commandLineArgs != null) commandLineArgs.deleteMultiSwitch(switchName, switchValue);
    }
    public List getCommandLineMultiSwitch(String switchName) {
        return commandLineArgs == null ? null : commandLineArgs.getMultiSwitch(switchName);
    }

    public void setSAGEnvironmentManager(ISAGEnvironmentManager sagEnvMgr) throws IllegalAccessException {
        sagEnvironmentManager = sagEnvMgr;
    }
    public ISAGEnvironmentManager getSAGEnvironmentManager() { return sagEnvironmentManager; }

    // ---- standard locations ----

    public File getStandardLocation(String locationName) {
        // With no install dir there is no environment to resolve against, so a relative location
        // comes back relative.
        return getStandardLocation(locationName, installDir == null ? null : new File(installDir), null);
    }

    public File getStandardLocation(String locationName, String pkgName) {
        return getStandardLocation(locationName, installDir == null ? null : new File(installDir), pkgName);
    }

    public File getStandardLocation(String locationName, File sagEnv) {
        return getStandardLocation(locationName, sagEnv, null);
    }

    /**
     * The location set under this name; a relative one lies in the SAG environment
     * (install dir), and a package gets its own directory below it.
     */
    public File getStandardLocation(String locationName, File sagEnv, String pkgName) {
        File location = (File) standardLocations.get(locationName);
        if (location == null) return null;
        // Example: "logs" with environment "/opt/sag" and package "IS" gives "/opt/sag/logs/IS".
        // An absolute location ignores the environment.
        if (!location.isAbsolute() && sagEnv != null) location = new File(sagEnv, location.getPath());
        return pkgName == null ? location : new File(location, pkgName);
    }

    public void setStandardLocation(String locationName, File directory) throws IllegalAccessException {
        // A null directory removes the name, after which the getters return null for it.
        if (directory == null) standardLocations.remove(locationName);
        else standardLocations.put(locationName, directory);
    }

    public ChecksumTracker getChecksumTracker() { return checksumTracker; }
    public void setChecksumTracker(ChecksumTracker checksumTracker) { this.checksumTracker = checksumTracker; }

    public InstallerPanelStore getCurrentPanelStore() {
        // Null when no panel manager has been set.
        return installerPanelManager == null ? null : installerPanelManager.currentInstallerPanelStore();
    }

    // ---- generic update events ----

    public void addGenericUpdateListener(String eventName, GenericUpdateListener listener) {
        Vector listeners = (Vector) genericUpdateListeners.get(eventName);
        // A list for an event name is created on first registration and stays in the table
        // afterwards.
        if (listeners == null) {
            listeners = new Vector();
            genericUpdateListeners.put(eventName, listeners);
        }
        // The same listener added twice for one event is kept once, so it gets each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeGenericUpdateListener(String eventName, GenericUpdateListener listener) {
        Vector listeners = (Vector) genericUpdateListeners.get(eventName);
        // The emptied list stays registered, so getGenericUpdateListeners then returns an empty
        // list, not null.
        if (listeners != null) listeners.remove(listener);
    }

    /** The listeners of an event name, or null when none ever registered. */
    public List getGenericUpdateListeners(String eventName) {
        return (List) genericUpdateListeners.get(eventName);
    }

    /** Hands the event to the listeners registered for its type. */
    public void sendGenericUpdateEvent(GenericUpdateEvent event) {
        Vector listeners = (Vector) genericUpdateListeners.get(event.type);
        if (listeners == null) return;
        // Dispatch iterates over a copy, so a listener may add or remove listeners during the
        // event without disturbing the loop.
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((GenericUpdateListener) copy[i]).actionPerformed(event);
        }
    }

    public void setCommandLineArgs(CommandLineArgs commandLineArgs) { this.commandLineArgs = commandLineArgs; }
    public CommandLineArgs getCommandLineArgs() { return commandLineArgs; }

    public ProgressUpdater getProgressUpdater() { return progressUpdater; }
    public void setProgressUpdater(ProgressUpdater progressUpdater) { this.progressUpdater = progressUpdater; }

    public void setTempFilesUtils(TempFilesUtils tmpFilesUtils) { tempFilesUtils = tmpFilesUtils; }

    /** The temp files of the run; made on first use. */
    public TempFilesUtils getTempFilesUtils() {
        if (tempFilesUtils == null) tempFilesUtils = new TempFilesUtils(this);
        return tempFilesUtils;
    }

    public void setExternalJavaFileScanner(ExternalJavaFileScanner externalJavaFileScanner) {
        this.externalJavaFileScanner = externalJavaFileScanner;
    }

    /** The JVM environment scanner; made on first use. */
    public ExternalJavaFileScanner getExternalJavaFileScanner() {
        if (externalJavaFileScanner == null) externalJavaFileScanner = new ExternalJavaFileScanner(this);
        return externalJavaFileScanner;
    }

    public void setDumpProductTreeMode(boolean dumpProductTreeMode) { this.dumpProductTreeMode = dumpProductTreeMode; }
    public boolean getDumpProductTreeMode() { return dumpProductTreeMode; }

    public void setInstallerServers2(InstallerServers2 installerServers2) { this.installerServers2 = installerServers2; }
    public InstallerServers2 getInstallerServers2() { return installerServers2; }

    public void setValidatingImage(boolean val) { validatingImage = val; }
    public boolean getValidatingImage() { return validatingImage; }
    public boolean isValidatingImage() { return validatingImage; }

    // ---- panel-modified listeners, one per panel class ----

    public void addPanelModifiedListener(IInstallerPanel panel, GenericUpdateListener listener) {
        // A second panel of the same class replaces the first panel's listener.
        panelModifiedListeners.put(panel.getClass().getName(), listener);
    }

    public void removePanelModifiedListener(GenericUpdateListener listener) {
        // Removes the first map entry whose value equals the listener; any further entries for the
        // same listener stay.
        panelModifiedListeners.values().remove(listener);
    }

    public Map<String, GenericUpdateListener> getPanelModifiedListeners() { return panelModifiedListeners; }

    /** Sends a "panelModified" event to every panel-modified listener. */
    public void notifyPanelModifiedListeners() {
        // Iterates over a copy of the values, and each listener gets its own new event.
        Enumeration<GenericUpdateListener> e = new Vector<GenericUpdateListener>(panelModifiedListeners.values()).elements();
        while (e.hasMoreElements()) {
            e.nextElement().actionPerformed(new GenericUpdateEvent("panelModified", -1, -1));
        }
    }

    // ---- Windows shortcuts ----

    public void registerWindowsShortcut(WindowsShortcut windowsShortcut, String[] products) {
        // Both lists grow together; callers must keep them aligned by using only these two
        // methods.
        windowsShortcuts.add(windowsShortcut);
        windowsShortcutProducts.add(products);
    }

    public boolean deregisterWindowsShortcut(WindowsShortcut windowsShortcut) {
        // Finds the first registration equal to the shortcut; a later duplicate stays registered.
        int i = windowsShortcuts.indexOf(windowsShortcut);
        if (i < 0) return false;
        windowsShortcuts.remove(i);
        // The int argument picks Vector.remove(int), so the products at the same index are
        // removed, keeping the lists aligned.
        windowsShortcutProducts.remove(i);
        return true;
    }

    /**
     * Both getters return the live lists, so changes made through them affect the registrations.
     */
    public List<WindowsShortcut> getRegisteredWindowsShortcuts() { return windowsShortcuts; }
    public List<String[]> getRegisteredWindowsShortcutProducts() { return windowsShortcutProducts; }
}
