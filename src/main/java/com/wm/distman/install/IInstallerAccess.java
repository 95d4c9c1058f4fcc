/*
 * Gives installer code one shared access point to UI widgets, install variables, mode flags,
 * connections, helper factories, resource bundles, listeners and registries. Most state comes in
 * setter and getter pairs, and boolean modes often add an is reader. Many setters, and a few
 * getters such as getInstallVar, getDSConnect and getDeleteFiles, declare the checked
 * IllegalAccessException, so callers must catch or rethrow it. Values that vary by JVM version,
 * locale or product have overloads taking those keys, and collections come back as raw Vector or
 * List whose elements need casting.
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
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;


public interface IInstallerAccess {

	/**
	 * Takes a server URL with a user name and password; the returned IProvisioningSourceConnection
	 * offers getProductsList, which can throw ProvisioningException, and close.
	 */
	IProvisioningSourceConnection connectToProvisioningSource(URL serverURL, String user, String pass);

    /**
     * Widget slots share one shape: each setter declares IllegalAccessException and each getter
     * does not, so code that places a panel, progress bar, button or label must handle that
     * exception.
     */
    void setPanel(DMPanel panel) throws IllegalAccessException;
    DMPanel getPanel();

    void setProgressBar(DMProgressBar progressBar) throws IllegalAccessException;
    DMProgressBar getProgressBar();

    /**
     * ConsoleProgressBar has its own accessor pair, distinct in type from the DMProgressBar pair
     * above.
     */
    public void setConsoleProgressBar(ConsoleProgressBar progressBar) throws IllegalAccessException;
    public ConsoleProgressBar getConsoleProgressBar();

    void setNextButton(DMButton button) throws IllegalAccessException;
    DMButton getNextButton();

    void setRestoreDefaultsButton(DMButton button) throws IllegalAccessException;
    DMButton getRestoreDefaultsButton();

    void setPrevButton(DMButton button) throws IllegalAccessException;
    DMButton getPrevButton();

    void setFinishButton(DMButton button) throws IllegalAccessException;
    DMButton getFinishButton();

    void setCancelButton(DMButton button) throws IllegalAccessException;
    DMButton getCancelButton();

    void setFooterLabel(DMLabel label) throws IllegalAccessException;
    DMLabel getFooterLabel();

    public DMButton makeSpinnerButton();

    void setBannerLabel(DMLabel label) throws IllegalAccessException;
    DMLabel getBannerLabel();

    /**
     * Install variables use Object names and values. The three-argument setter adds an int perms
     * argument, and perms(name) returns an int for a name. Unlike most getters, getInstallVar
     * declares IllegalAccessException.
     */
    void setInstallVar(Object name, Object value) throws IllegalAccessException;
    public void setInstallVar(Object name, Object value, int perms) throws IllegalAccessException;
    Object getInstallVar(Object name) throws IllegalAccessException;

    /**
     * A Class plus a String name address each String value here, and neither method declares a
     * checked exception.
     */
    public void setPkgInstallVar(Class cls, String name, String value);
    public String getPkgInstallVar(Class cls, String name);

    public int perms(Object name);
    /**
     * The two flags occupy distinct bits: READONLY | HIDDEN is 3, and 3 & HIDDEN is 2.
     */
    public static final int READONLY = 1;
    public static final int HIDDEN = 2;

    /**
     * Object-keyed like the install variables, but with no perms argument and no checked
     * exceptions.
     */
    public void setLocalInstallVar(Object name, Object value);
    public Object getLocalInstallVar(Object name);

    /**
     * Two connection slots, one typed by the DSConnect class and one by the IDSConnect interface;
     * all four methods declare IllegalAccessException.
     */
    void setDSConnect(DSConnect dsConnect) throws IllegalAccessException;
    DSConnect getDSConnect() throws IllegalAccessException;

    public IDSConnect getDSConnect2() throws IllegalAccessException;
    public void setDSConnect2(IDSConnect dsConnect) throws IllegalAccessException;


    public void setInstallerClassLoader(InstallerClassLoader installerClassLoader) throws IllegalAccessException;
    public InstallerClassLoader getInstallerClassLoader();

    void setInstallerPanelManager(InstallerPanelManager installerPanelManager) throws IllegalAccessException;
    /**
     * Unlike the class loader and product props getters next to it, getInstallerPanelManager
     * declares IllegalAccessException.
     */
    public InstallerPanelManager getInstallerPanelManager() throws IllegalAccessException;

    public void setInstallerProductProps(InstallerProductProps installerProductProps) throws IllegalAccessException;
    public InstallerProductProps getInstallerProductProps();


    public void setScriptInstall(boolean val) throws IllegalAccessException;
    public boolean isScriptInstall();

    /**
     * isScriptedInstall takes a boolean argument and has no setter, so it is a separate query from
     * the isScriptInstall flag.
     */
    boolean isScriptedInstall(boolean prop);


    void setEditScriptInstall(boolean val) throws IllegalAccessException;
    boolean isEditScriptInstall();


    void setWriteImageScriptInstall(boolean val) throws IllegalAccessException;
    boolean isWriteImageScriptInstall();

    public void setLocale(Locale locale) throws IllegalAccessException;
    public Locale getLocale();
    /**
     * isNonDefaultLocale, like isDefaultImagePlatform below, has no setter of its own.
     */
    public boolean isNonDefaultLocale();

    void setImagePlatform(String imagePlatform) throws IllegalAccessException;
    public String getImagePlatform();
    public boolean isDefaultImagePlatform();

    /**
     * Mode flags such as this one expose both getX and isX readers; only the setter declares
     * IllegalAccessException.
     */
    public void setSilentInstall(boolean val) throws IllegalAccessException;
    public boolean getSilentInstall();
    public boolean isSilentInstall();


    public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException;
    public SilentInstallManager getSilentInstallManager();


    /**
     * The overwrite and advanced setters, unlike most mode setters, declare no checked exception.
     */
    void setOverwriteInstall(boolean overwriteInstall);
    boolean isOverwriteInstall();


    public void setAdvancedInstall(boolean val);
    public boolean isAdvancedInstall();


    /**
     * Console, installer and full-uninstall modes each have set, get and is methods, and only the
     * setter declares IllegalAccessException.
     */
    void setConsoleInstall(boolean consoleInstall) throws IllegalAccessException;
    boolean getConsoleInstall();
    boolean isConsoleInstall();

    void setInstaller(boolean installer) throws IllegalAccessException;
    boolean getInstaller();
    boolean isInstaller();

    public void setFullUninstall(boolean fullUninstall) throws IllegalAccessException;
    public boolean getFullUninstall();
    public boolean isFullUninstall();


    /**
     * Image writer mode is a boolean plus a separate InstallImageWriter object, each with its own
     * setter; the image reader members below follow the same shape.
     */
    public void setImageWriterInstall(boolean val) throws IllegalAccessException;
    public boolean getImageWriterInstall();
    public boolean isImageWriterInstall();

    public void setInstallImageWriter(InstallImageWriter installImageWriter) throws IllegalAccessException;
    public InstallImageWriter getInstallImageWriter();


    public void setImageReaderInstall(boolean val) throws IllegalAccessException;
    public boolean getImageReaderInstall();
    public boolean isImageReaderInstall();

    public void setInstallImageReader(InstallImageReader installImageReader) throws IllegalAccessException;
    public InstallImageReader getInstallImageReader();


    public void setRevertLaunchInstall(boolean val) throws IllegalAccessException;
    public boolean getRevertLaunchInstall();
    public boolean isRevertLaunchInstall();

    public void setRevertInstall(boolean val) throws IllegalAccessException;
    public boolean getRevertInstall();
    public boolean isRevertInstall();

    public void setEncryptionLevel(String encLevel) throws IllegalAccessException;
    public String getEncryptionLevel();

    /**
     * Each helper kind has a factory slot and a create method. The create methods declare no
     * exception and take no argument, except createFileHelper, which takes a File, and
     * createRCHelper, which takes a String array.
     */
    public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) throws IllegalAccessException;
    public IFileHelperFactory getFileHelperFactory();
    public IFileHelper createFileHelper(File javaFile);

    public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) throws IllegalAccessException;
    public IWindowsHelperFactory getWindowsHelperFactory();
    public IWindowsHelper createWindowsHelper();

    public void setNetworkHelperFactory(INetworkHelperFactory factory) throws IllegalAccessException;
    public INetworkHelperFactory getNetworkHelperFactory();
    public INetworkHelper createNetworkHelper();

    public void setRegistryHelperFactory(IRegistryHelperFactory factory) throws IllegalAccessException;
    public IRegistryHelperFactory getRegistryHelperFactory();
    public IRegistryHelper createRegistryHelper();

    public void setServiceHelperFactory(IServiceHelperFactory factory) throws IllegalAccessException;
    public IServiceHelperFactory getServiceHelperFactory();
    public IServiceHelper createServiceHelper();

    public void setStartMenuHelperFactory(IStartMenuHelperFactory factory) throws IllegalAccessException;
    public IStartMenuHelperFactory getStartMenuHelperFactory();
    public IStartMenuHelper createStartMenuHelper();

    public void setRCHelperFactory(IRCHelperFactory factory) throws IllegalAccessException;
    public IRCHelperFactory getRCHelperFactory();
    public IRCHelper createRCHelper(String[] keyValuePairs);

    public void setInstallDir(String installDir) throws IllegalAccessException;
    public String getInstallDir();

    public void setStartMenuFolder(String startMenuFolder) throws IllegalAccessException;
    public String getStartMenuFolder();

    /**
     * The debug log writer and file are set separately; getDebugLogFiles returns an array and has
     * no setter.
     */
    public void setDebugLogFileWriter(FileWriter debugLogFileWriter) throws IllegalAccessException;
    public FileWriter getDebugLogFileWriter();

    public void setDebugLogFile(File debugLogFile) throws IllegalAccessException;
    public File getDebugLogFile();
    public File[] getDebugLogFiles();

    /**
     * Three bundle families, default, client and plain, each have a no-argument form and a Locale
     * form; the plain family adds productKey and Locale-plus-productKey overloads.
     */
    public ResourceBundle getDefaultResourceBundle();
    public ResourceBundle getDefaultResourceBundle(Locale useLocale);

    public ResourceBundle getClientResourceBundle();
    public ResourceBundle getClientResourceBundle(Locale useLocale);

    public ResourceBundle getResourceBundle();
    public ResourceBundle getResourceBundle(Locale useLocale);
    public ResourceBundle getResourceBundle(String productKey);
    public ResourceBundle getResourceBundle(Locale useLocale, String productKey);

    /**
     * The bundle name is a String pair with no checked exception.
     */
    public void setResourceBundleName(String resourceBundleName);
    public String getResourceBundleName();


    /**
     * registerError takes an InstallerError, but getInstallerErrors returns a raw Vector whose
     * elements come back as Object and must be cast.
     */
    public void registerError(InstallerError installerError);
    public Vector getInstallerErrors();


    /**
     * isFeatureEnabled takes an Object tag, while clearFeatureEnabled and setFeatureEnabled take
     * String tags and a String value; only clearAllFeatureEnabled declares IllegalAccessException.
     */
    public boolean isFeatureEnabled(Object tag);
    public void clearAllFeatureEnabled() throws IllegalAccessException;
    public void clearFeatureEnabled(String tag);
    public void setFeatureEnabled(String tag, String val);

    /**
     * Exit and cancel listeners share the InstallerExitListener type, so one object can be added
     * through either method; both getters return a raw Vector.
     */
    public void addExitListener(InstallerExitListener listener);
    public void removeExitListener(InstallerExitListener listener);
    public Vector getExitListeners();

    public void addCancelListener(InstallerExitListener listener);
    public void removeCancelListener(InstallerExitListener listener);
    public Vector getCancelListeners();


    /**
     * Each JVM path getter takes a cvtFileSep flag that no setter takes, so the flag is supplied
     * only when reading.
     */
    public void setInstallJVMDir(String dir) throws IllegalAccessException;
    public String getInstallJVMDir(boolean cvtFileSep);

    public void setInstallJVMBinDir(String dir) throws IllegalAccessException;
    public String getInstallJVMBinDir(boolean cvtFileSep);

    public void setInstallJVMBin(String bin) throws IllegalAccessException;
    public String getInstallJVMBin(boolean cvtFileSep);


    /**
     * Version-keyed overloads of the same three paths; the version String is passed on both set
     * and get.
     */
    public void setInstallJVMDir(String version, String dir) throws IllegalAccessException;
    public String getInstallJVMDir(String version, boolean cvtFileSep);

    public void setInstallJVMBinDir(String version, String dir) throws IllegalAccessException;
    public String getInstallJVMBinDir(String version, boolean cvtFileSep);

    public void setInstallJVMBin(String version, String bin) throws IllegalAccessException;
    public String getInstallJVMBin(String version, boolean cvtFileSep);

    /**
     * The isCore boolean is passed to both setter and getter, so a version is addressed by isCore
     * on write and on read.
     */
    public void setInstallerVersion(boolean isCore, String version) throws IllegalAccessException;
    public String getInstallerVersion(boolean isCore);

    public void setInstallerPersist(InstallerPersist installerPersist) throws IllegalAccessException;
    public InstallerPersist getInstallerPersist();

    public void setDummyInstall(boolean val) throws IllegalAccessException;
    public boolean getDummyInstall();
    public boolean isDummyInstall();

    /**
     * The 64-bit request and the 64-bit JVM flag are separate triples, so reading one says nothing
     * about the other.
     */
    public void set64BitJVMRequest(boolean req) throws IllegalAccessException;
    public boolean get64BitJVMRequest();
    public boolean is64BitJVMRequest();

    public void set64BitJVM(boolean val) throws IllegalAccessException;
    public boolean get64BitJVM();
    public boolean is64BitJVM();


    public void setInstallerRegistryKey(String installerRegistryKey) throws IllegalAccessException;
    public String getInstallerRegistryKey();


    /**
     * JNI files are a raw Vector, so element types are not checked when they are set or read.
     */
    void setJNIFilesVector(Vector jniFilesVector) throws IllegalAccessException;
    Vector getJNIFilesVector();


    public String getInstallerBranding();


    /**
     * registerDeleteFile takes one File with no checked exception, while getDeleteFiles returns a
     * raw Vector and declares IllegalAccessException.
     */
    public void registerDeleteFile(File deleteFile);
    public Vector getDeleteFiles() throws IllegalAccessException;


    public boolean getSkipDiskCheck();
    public void setSkipDiskCheck(boolean skipDiskCheck) throws IllegalAccessException;

    /**
     * getJVMVersionKeys returns a raw Vector and, like getDefaultJVMVersion, declares no
     * exception.
     */
    public void setDefaultJVMVersion(String defaultJVMVersion) throws IllegalAccessException;
    public String getDefaultJVMVersion();
    public Vector getJVMVersionKeys();

    public boolean isInteractiveInstall();

    /**
     * Script error exit has set, get and is methods with no checked exception; the int seconds
     * setter below does declare IllegalAccessException.
     */
    public boolean isScriptErrorExit();
    public boolean getScriptErrorExit();
    public void setScriptErrorExit(boolean val);


    public ImageIcon getInstallerImage(String imageName);


    public void insertBootstrapPanels(boolean isFirst) throws IllegalAccessException;


    /**
     * A raw Vector pair with no checked exception on either method.
     */
    public Vector getReqInstallJVMVector();
    public void setReqInstallJVMVector(Vector impliedPrevVersionsJVM);



    public boolean get32BitInstall();
    public boolean is32BitInstall();
    public void set32BitInstall(boolean val) throws IllegalAccessException;


    /**
     * The file save manager slot is typed by IFileSaveManager, whose addSaveRule and getSaveRules
     * take String patterns.
     */
    public void setFileSaveManager(IFileSaveManager mgr) throws IllegalAccessException;
    public IFileSaveManager getFileSaveManager();

    public String getRecordFilename();

    public void setSudoActionsManager(ISudoActionsManager mgr) throws IllegalAccessException;
    public ISudoActionsManager getSudoActionsManager();

    public void setScriptErrorSeconds(int seconds)  throws IllegalAccessException;
    public int getScriptErrorSeconds();

    public void setSilentDialogTerminator(SilentDialogTerminator silentDialogTerminator)  throws IllegalAccessException;
    public SilentDialogTerminator getSilentDialogTerminator();

    public void setDownloadStats(DownloadStats downloadStats)  throws IllegalAccessException;
    public DownloadStats getDownloadStats();

    /**
     * Takes a product ID with pre- and post-command String arrays, an isOnDVD flag and a
     * Properties object, and returns a boolean; invalidateProduct also takes a product ID and
     * returns a boolean.
     */
    public boolean registerProductScript(String productId, String[] preCmds, String[] postCmds, boolean isOnDVD, Properties scriptProps);

    public boolean invalidateProduct(String productId);

    public void setHostName(String hostName);
    public String getHostName();

    /**
     * Single switches map a name to one String, and their setter declares IllegalAccessException.
     * Multi switches take several values per name through add and are read back as a raw List,
     * with delete overloads for a whole name or one value.
     */
    public void setCommandLineSwitch(String switchName, String switchValue)  throws IllegalAccessException;
    public String getCommandLineSwitch(String switchName);

    public void addCommandLineMultiSwitch(String switchName, String switchValue);
    public void deleteCommandLineMultiSwitch(String switchName);
    public void deleteCommandLineMultiSwitch(String switchName, String switchValue);
    public List getCommandLineMultiSwitch(String switchName);


    /**
     * getStandardLocation has four overloads pairing a location name with an optional environment
     * File and an optional package name; setStandardLocation takes only a name and a directory and
     * declares IllegalAccessException.
     */
    public void setSAGEnvironmentManager(ISAGEnvironmentManager sagEnvMgr) throws IllegalAccessException;
    public ISAGEnvironmentManager getSAGEnvironmentManager();

    public File getStandardLocation(String locationName);
    public File getStandardLocation(String locationName, String pkgName);
    public File getStandardLocation(String locationName, File sagEnv);
    public File getStandardLocation(String locationName, File sagEnv, String pkgName);
    public void setStandardLocation(String locationName, File directory)  throws IllegalAccessException;

    public ChecksumTracker getChecksumTracker();
    public void setChecksumTracker(ChecksumTracker checksumTracker)  throws IllegalAccessException;

    public InstallerPanelStore getCurrentPanelStore();

    /**
     * Listeners are added and removed per event name String, getGenericUpdateListeners returns a
     * raw List for one name, and sendGenericUpdateEvent takes only the event.
     */
    public void addGenericUpdateListener(String eventName, GenericUpdateListener listener);
    public void removeGenericUpdateListener(String eventName, GenericUpdateListener listener);
    public List getGenericUpdateListeners(String eventName);
    public void sendGenericUpdateEvent(GenericUpdateEvent event);

    /**
     * Command line args, temp file utilities, the Java file scanner, dump tree mode and
     * InstallerServers2 each declare IllegalAccessException on their setters only.
     */
    public void setCommandLineArgs(CommandLineArgs commandLineArgs) throws IllegalAccessException;
    public CommandLineArgs getCommandLineArgs();

    /**
     * The progress updater pair and setIsInstallerOverride declare no checked exception, and
     * setIsInstallerOverride has no getter.
     */
    public ProgressUpdater getProgressUpdater();
    public void setProgressUpdater(ProgressUpdater progressUpdater);

    public void setIsInstallerOverride(boolean isOverride);

    public void setTempFilesUtils(TempFilesUtils tmpFilesUtils)  throws IllegalAccessException;
    public TempFilesUtils getTempFilesUtils();

    public void setExternalJavaFileScanner(ExternalJavaFileScanner externalJavaFileScanner)  throws IllegalAccessException;
    public ExternalJavaFileScanner getExternalJavaFileScanner();

    public void setDumpProductTreeMode(boolean dumpProductTreeMode)  throws IllegalAccessException;
    public boolean getDumpProductTreeMode();

    public void setInstallerServers2(InstallerServers2 installerServers2)  throws IllegalAccessException;
    public InstallerServers2 getInstallerServers2();

    public void setValidatingImage(boolean val) throws IllegalAccessException;
    public boolean getValidatingImage();
    public boolean isValidatingImage();

    /**
     * Adding takes the panel and the listener, but removing takes only the listener. The listeners
     * come back as a Map keyed by String, and notifyPanelModifiedListeners takes no event.
     */
    public void addPanelModifiedListener(IInstallerPanel panel, GenericUpdateListener listener);
    public void removePanelModifiedListener(GenericUpdateListener listener);
    public Map<String, GenericUpdateListener> getPanelModifiedListeners();
    public void notifyPanelModifiedListeners();

    /**
     * registerWindowsShortcut takes a shortcut with a String array of products, and
     * deregisterWindowsShortcut returns a boolean; the two getters return shortcuts and product
     * arrays as separate typed lists.
     */
    public void registerWindowsShortcut(WindowsShortcut windowsShortcut, String[] products);
    public boolean deregisterWindowsShortcut(WindowsShortcut windowsShortcut);
    public List<WindowsShortcut> getRegisteredWindowsShortcuts();
    public List<String[]> getRegisteredWindowsShortcutProducts();

}
