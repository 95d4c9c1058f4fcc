/*
 * Presents an IInstallerAccess through the InstallerAccess class type by forwarding nearly every
 * call to the one wrapped instance given to the constructor. When a wrapped method declares
 * IllegalAccessException, most overrides rethrow it as an unchecked RuntimeException with the
 * original as cause, while a few setters keep the checked exception in their own signature. The
 * installer class loader and encryption level live only in this adapter. Product props and
 * download stats are stored here only after the wrapped setter throws, and their getters then
 * prefer the local copy. The classLoaderHash overloads and the three-argument bundle lookup drop
 * their extra arguments before forwarding.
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
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Extending InstallerAccess supplies the protected bundle, locale and feature hooks overridden
 * below. Implementing IInstallerAccess lets the adapter stand wherever either type is expected.
 */
public class LegacyInstallerAccessAdapter extends InstallerAccess implements IInstallerAccess {
	
	/**
	 * Target of almost every call; assigned once in the constructor and never replaced. A null
	 * passed there is not caught at construction and instead surfaces as a NullPointerException at
	 * the first forwarded call.
	 */
	IInstallerAccess ia;
	
	/**
	 * Held only in the adapter: setInstallerClassLoader writes it and getInstallerClassLoader
	 * reads it, and neither touches ia. It stays null until the setter runs.
	 */
	InstallerClassLoader icl;
	
	/**
	 * Like icl, never forwarded; null until setEncryptionLevel is called.
	 */
	String encryptionLevel;
	
	/**
	 * Fallback copy, written only when ia.setDownloadStats throws IllegalAccessException. While
	 * non-null it shadows whatever ia would return.
	 */
	DownloadStats downloadStats;
	
	/**
	 * Fallback copy, written only when ia.setInstallerProductProps throws IllegalAccessException.
	 * While non-null, getInstallerProductProps returns it without asking ia.
	 */
	InstallerProductProps ipp;

	public LegacyInstallerAccessAdapter(IInstallerAccess ia) {
		this.ia = ia;
	}
	
	/**
	 * Pattern for most setters: the IllegalAccessException the wrapped setter can throw is wrapped
	 * in a RuntimeException. This keeps the unchecked signature of the overridden method, and the
	 * original exception stays reachable through getCause().
	 */
	@Override
	public void setPanel(DMPanel panel) {
		try {
			ia.setPanel(panel);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMPanel getPanel() {
		return ia.getPanel();
	}

	@Override
	public void setProgressBar(DMProgressBar progressBar) {
		try {
			ia.setProgressBar(progressBar);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMProgressBar getProgressBar() {
		return ia.getProgressBar();
	}

	@Override
	public void setConsoleProgressBar(ConsoleProgressBar progressBar) {
		try {
			ia.setConsoleProgressBar(progressBar);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public ConsoleProgressBar getConsoleProgressBar() {
		return ia.getConsoleProgressBar();
	}

	@Override
	public void setNextButton(DMButton nextButton) {
		try {
			ia.setNextButton(nextButton);	
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMButton getNextButton() {
		return ia.getNextButton();
	}

	@Override
	public void setPrevButton(DMButton prevButton) {
		try {
			ia.setPrevButton(prevButton);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMButton getPrevButton() {
		return ia.getPrevButton();
	}

	@Override
	public void setFinishButton(DMButton finishButton) {
		try {
			ia.setFinishButton(finishButton);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMButton getFinishButton() {
		return ia.getFinishButton();
	}

	@Override
	public void setCancelButton(DMButton cancelButton) {
		try {
			ia.setCancelButton(cancelButton);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMButton getCancelButton() {
		return ia.getCancelButton();
	}

	@Override
	public void setBannerLabel(DMLabel bannerLabel) {
		try {
			ia.setBannerLabel(bannerLabel);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMLabel getBannerLabel() {
		return ia.getBannerLabel();
	}

	@Override
	public void setFooterLabel(DMLabel footerLabel) {
		try {
			ia.setFooterLabel(footerLabel);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DMLabel getFooterLabel() {
		return ia.getFooterLabel();
	}

	/**
	 * The two-argument form forwards unchanged. The adapter chooses no permission value of its
	 * own; that is left to ia.
	 */
	@Override
	public void setInstallVar(Object var, Object val) {
		try {
			ia.setInstallVar(var, val);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setInstallVar(Object var, Object val, int perms) {
		try {
			ia.setInstallVar(var, val, perms);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * classLoaderHash is dropped and the three-argument form is forwarded. Two calls that differ
	 * only in hash therefore reach ia identically, and no per-loader separation is made here.
	 */
	@Override
	public void setInstallVar(String classLoaderHash, Object var, Object val, int perms) {
		try {
			ia.setInstallVar(var, val, perms);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads can fail too: the wrapped getter declares IllegalAccessException, which surfaces here
	 * as a RuntimeException rather than as a null result.
	 */
	@Override
	public Object getInstallVar(Object var) {
		try {
			return ia.getInstallVar(var);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * As with the setter, classLoaderHash is ignored and the plain lookup is forwarded.
	 */
	@Override
	public Object getInstallVar(String classLoaderHash, Object var) {
		try {
			return ia.getInstallVar(var);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * No try block, because the wrapped local-variable setter declares no checked exception. Any
	 * runtime exception from ia arrives unchanged.
	 */
	@Override
	public void setLocalInstallVar(Object var, Object val) {
		ia.setLocalInstallVar(var, val);
	}

	@Override
	public Object getLocalInstallVar(Object var) {
		return ia.getLocalInstallVar(var);
	}

	@Override
	public void setDSConnect2(IDSConnect dsc) {
		try {
			ia.setDSConnect2(dsc);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The getter translates IllegalAccessException just as the setter above does. Obtaining the
	 * connection can therefore fail with a RuntimeException, not only setting it.
	 */
	@Override
	public IDSConnect getDSConnect2() {
		try {
			return ia.getDSConnect2();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public DSConnect getDSConnect() {
		try {
			return ia.getDSConnect();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stored locally and not forwarded, so a loader set here is invisible to ia.
	 */
	@Override
	public void setInstallerClassLoader(InstallerClassLoader installerClassLoader) {
		this.icl = installerClassLoader;
	}

	@Override
	public void setDebugLogFileWriter(FileWriter fileWriter) {
		try {
			ia.setDebugLogFileWriter(fileWriter);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public FileWriter getDebugLogFileWriter() {
		return ia.getDebugLogFileWriter();
	}

	@Override
	public void setDebugLogFile(File debugFile) {
		try {
			ia.setDebugLogFile(debugFile);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public File getDebugLogFile() {
		return ia.getDebugLogFile();
	}

	@Override
	public File[] getDebugLogFiles() {
		return ia.getDebugLogFiles();
	}

	/**
	 * Returns the adapter's own field, never a loader obtained from ia.
	 */
	@Override
	public InstallerClassLoader getInstallerClassLoader() {
		return icl;
	}

	@Override
	public void setInstallerPanelManager(InstallerPanelManager installerPanelManager) {
		try {
			ia.setInstallerPanelManager(installerPanelManager);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public InstallerPanelManager getInstallerPanelManager() {
		try {
			return ia.getInstallerPanelManager();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fallback path: if the wrapped setter throws IllegalAccessException, the props go into ipp
	 * instead of failing, so this method never throws for that reason. When the wrapped setter
	 * succeeds, ipp is left unchanged, which matters because the getter checks ipp first.
	 */
	@Override
	public void setInstallerProductProps(InstallerProductProps ipp) {
		try {
			ia.setInstallerProductProps(ipp);
		} catch (IllegalAccessException e) {
			this.ipp = ipp;
		}
		
	}

	/**
	 * The local copy wins whenever it is non-null. Example: setInstallerProductProps(p1) throws
	 * inside ia, so ipp = p1. A later setInstallerProductProps(p2) that succeeds stores p2 in ia
	 * but leaves ipp = p1, and this method still returns p1.
	 */
	@Override
	public InstallerProductProps getInstallerProductProps() {
		if (ipp != null) {
			return ipp;
		}
		return ia.getInstallerProductProps();
	}

	@Override
	public String getImagePlatform() {
		return ia.getImagePlatform();
	}

	@Override
	public Locale getLocale() {
		return ia.getLocale();
	}

	@Override
	public void setLocale(Locale locale) {
		try {
			ia.setLocale(locale);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setImagePlatform(String imagePlatform) {
		try {
			ia.setImagePlatform(imagePlatform);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isNonDefaultLocale() {
		return ia.isNonDefaultLocale();
	}

	@Override
	public boolean isDefaultImagePlatform() {
		return ia.isDefaultImagePlatform();
	}

	@Override
	public void setScriptInstall(boolean scriptInstall) {
		try {
			ia.setScriptInstall(scriptInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isScriptInstall() {
		return ia.isScriptInstall();
	}

	/**
	 * Unlike most setters, this one lets the checked IllegalAccessException pass through, so
	 * callers must handle or declare it. Every setter below whose signature says throws
	 * IllegalAccessException behaves the same way.
	 */
	@Override
	public void setEditScriptInstall(boolean editScriptInstall) throws IllegalAccessException {
		ia.setEditScriptInstall(editScriptInstall);
	}

	@Override
	public boolean isEditScriptInstall() {
		return ia.isEditScriptInstall();
	}

	@Override
	public void setSilentInstall(boolean silentInstall) {
		try {
			ia.setSilentInstall(silentInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * getSilentInstall and isSilentInstall each forward to their own counterpart on ia. They agree
	 * only as far as the wrapped object keeps them consistent.
	 */
	@Override
	public boolean getSilentInstall() {
		return ia.getSilentInstall();
	}

	@Override
	public boolean isSilentInstall() {
		return ia.isSilentInstall();
	}

	@Override
	public void setSilentInstallManager(SilentInstallManager silentInstallManager) throws IllegalAccessException {
		ia.setSilentInstallManager(silentInstallManager);
	}

	@Override
	public SilentInstallManager getSilentInstallManager() {
		return ia.getSilentInstallManager();
	}

	/**
	 * Forwarded without a try block because the wrapped setter declares no checked exception;
	 * setAdvancedInstall has the same form.
	 */
	@Override
	public void setOverwriteInstall(boolean overwriteInstall) {
		ia.setOverwriteInstall(overwriteInstall);
	}

	@Override
	public boolean isOverwriteInstall() {
		return ia.isOverwriteInstall();
	}

	@Override
	public void setAdvancedInstall(boolean advancedInstall) {
		ia.setAdvancedInstall(advancedInstall);
	}

	@Override
	public boolean isAdvancedInstall() {
		return ia.isAdvancedInstall();
	}

	@Override
	public void setConsoleInstall(boolean consoleInstall) {
		try {
			ia.setConsoleInstall(consoleInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getConsoleInstall() {
		return ia.getConsoleInstall();
	}

	@Override
	public boolean isConsoleInstall() {
		return ia.isConsoleInstall();
	}

	@Override
	public void setInstaller(boolean isInstaller) {
		try {
			ia.setInstaller(isInstaller);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getInstaller() {
		return ia.getInstaller();
	}

	@Override
	public boolean isInstaller() {
		return ia.isInstaller();
	}

	@Override
	public void setFullUninstall(boolean isFullUninstall) {
		try {
			ia.setFullUninstall(isFullUninstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getFullUninstall() {
		return ia.getFullUninstall();
	}

	@Override
	public boolean isFullUninstall() {
		return ia.isFullUninstall();
	}

	@Override
	public void setImageWriterInstall(boolean isImageWriterInstall) {
		try {
			ia.setImageWriterInstall(isImageWriterInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getImageWriterInstall() {
		return ia.getImageWriterInstall();
	}

	@Override
	public boolean isImageWriterInstall() {
		return ia.isImageWriterInstall();
	}

	@Override
	public void setInstallImageWriter(InstallImageWriter installImageWriter) {
		try {
			ia.setInstallImageWriter(installImageWriter);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public InstallImageWriter getInstallImageWriter() {
		return ia.getInstallImageWriter();
	}

	@Override
	public void setImageReaderInstall(boolean isImageReaderInstall) {
		try {
			ia.setImageReaderInstall(isImageReaderInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getImageReaderInstall() {
		return ia.getImageReaderInstall();
	}

	@Override
	public boolean isImageReaderInstall() {
		return ia.isImageReaderInstall();
	}

	@Override
	public void setInstallImageReader(InstallImageReader installImageReader) {
		try {
			ia.setInstallImageReader(installImageReader);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public InstallImageReader getInstallImageReader() {
		return ia.getInstallImageReader();
	}

	@Override
	public boolean getRevertLaunchInstall() {
		return ia.getRevertLaunchInstall();
	}

	@Override
	public boolean isRevertLaunchInstall() {
		return ia.isRevertLaunchInstall();
	}

	@Override
	public void setRevertLaunchInstall(boolean isRevertLaunchInstall) {
		try {
			ia.setRevertLaunchInstall(isRevertLaunchInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getRevertInstall() {
		return ia.getRevertInstall();
	}

	@Override
	public boolean isRevertInstall() {
		return ia.isRevertInstall();
	}

	@Override
	public void setRevertInstall(boolean isRevertInstall) {
		try {
			ia.setRevertInstall(isRevertInstall);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Not forwarded: the level is stored only in this adapter. ia never sees it, and
	 * getEncryptionLevel returns exactly the last string set here, or null.
	 */
	@Override
	public void setEncryptionLevel(String encryptionLevel) {
		this.encryptionLevel = encryptionLevel;
	}

	@Override
	public String getEncryptionLevel() {
		return encryptionLevel;
	}

	@Override
	public void setFileHelperFactory(IFileHelperFactory fileHelperFactory) {
		try {
			ia.setFileHelperFactory(fileHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IFileHelperFactory getFileHelperFactory() {
		return ia.getFileHelperFactory();
	}

	/**
	 * Creation is delegated to ia. The adapter neither caches nor tracks helpers, so each call
	 * returns whatever ia returns; the other create methods below work the same way.
	 */
	@Override
	public IFileHelper createFileHelper(File file) {
		return ia.createFileHelper(file);
	}

	@Override
	public void setWindowsHelperFactory(IWindowsHelperFactory windowsHelperFactory) {
		try {
			ia.setWindowsHelperFactory(windowsHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IWindowsHelperFactory getWindowsHelperFactory() {
		return ia.getWindowsHelperFactory();
	}

	@Override
	public IWindowsHelper createWindowsHelper() {
		return ia.createWindowsHelper();
	}

	@Override
	public void setNetworkHelperFactory(INetworkHelperFactory networkHelperFactory) {
		try {
			ia.setNetworkHelperFactory(networkHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public INetworkHelperFactory getNetworkHelperFactory() {
		return ia.getNetworkHelperFactory();
	}

	@Override
	public INetworkHelper createNetworkHelper() {
		return ia.createNetworkHelper();
	}

	@Override
	public void setInstallDir(String installDir) {
		try {
			ia.setInstallDir(installDir);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallDir() {
		return ia.getInstallDir();
	}

	@Override
	public void setStartMenuFolder(String startMenuFolder) {
		try {
			ia.setStartMenuFolder(startMenuFolder);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getStartMenuFolder() {
		return ia.getStartMenuFolder();
	}

	@Override
	public void setRegistryHelperFactory(IRegistryHelperFactory registryHelperFactory) {
		try {
			ia.setRegistryHelperFactory(registryHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IRegistryHelperFactory getRegistryHelperFactory() {
		return ia.getRegistryHelperFactory();
	}

	@Override
	public IRegistryHelper createRegistryHelper() {
		return ia.createRegistryHelper();
	}

	@Override
	public void setServiceHelperFactory(IServiceHelperFactory serviceHelperFactory) {
		try {
			ia.setServiceHelperFactory(serviceHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IServiceHelperFactory getServiceHelperFactory() {
		return ia.getServiceHelperFactory();
	}

	@Override
	public IServiceHelper createServiceHelper() {
		return ia.createServiceHelper();
	}

	@Override
	public void setStartMenuHelperFactory(IStartMenuHelperFactory factory) {
		try {
			ia.setStartMenuHelperFactory(factory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IStartMenuHelperFactory getStartMenuHelperFactory() {
		return ia.getStartMenuHelperFactory();
	}

	@Override
	public IStartMenuHelper createStartMenuHelper() {
		return ia.createStartMenuHelper();
	}

	@Override
	public void setRCHelperFactory(IRCHelperFactory rCHelperFactory) {
		try {
			ia.setRCHelperFactory(rCHelperFactory);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}		
	}

	@Override
	public IRCHelperFactory getRCHelperFactory() {
		return ia.getRCHelperFactory();
	}

	/**
	 * The keyValuePairs array is passed through as given, with no length or pairing check in the
	 * adapter.
	 */
	@Override
	public IRCHelper createRCHelper(String[] keyValuePairs) {
		return ia.createRCHelper(keyValuePairs);
	}
	
	/**
	 * Constant false, whatever ia reports. This holds even though the adapter keeps its own icl,
	 * encryptionLevel and fallback fields.
	 */
	@Override
	public boolean hasLocalStorage() {
		return false;
	}
	
	@Override
	public int perms(Object var) {
		return ia.perms(var);
	}

	/**
	 * Fixed to Locale.ENGLISH. This hook never follows the locale that getLocale reports from ia.
	 */
	@Override
	protected Locale grabLocaleForBundle() {
		return Locale.ENGLISH;
	}

	/**
	 * Uses the standard ResourceBundle lookup directly with the given loader, so its usual
	 * candidate-locale fallback applies. A bundle that cannot be found throws
	 * MissingResourceException rather than returning null.
	 */
	@Override
	protected ResourceBundle getBundle(String bundleName, Locale loc, ClassLoader classLoader)
		throws MissingResourceException
	{
		return ResourceBundle.getBundle(bundleName, loc, classLoader);
	}
	
	
	/**
	 * Locale and classLoader are ignored; only bundleName reaches ia. The result then depends on
	 * the locale and loader choices ia makes, not on the arguments passed here.
	 */
	@Override
	protected ResourceBundle getResourceBundle(String bundleName, Locale loc, ClassLoader classLoader) {
		return ia.getResourceBundle(bundleName);
	}

	@Override
	public ResourceBundle getDefaultResourceBundle() {
		return ia.getDefaultResourceBundle();
	}

	@Override
	public ResourceBundle getDefaultResourceBundle(Locale loc) {
		return ia.getDefaultResourceBundle(loc);
	}

	@Override
	public ResourceBundle getClientResourceBundle() {
		return ia.getClientResourceBundle();
	}

	@Override
	public ResourceBundle getClientResourceBundle(Locale loc) {
		return ia.getClientResourceBundle(loc);
	}

	@Override
	public ResourceBundle getResourceBundle() {
		return ia.getResourceBundle();
	}

	@Override
	public ResourceBundle getResourceBundle(Locale loc) {
		return ia.getResourceBundle(loc);
	}

	@Override
	public ResourceBundle getResourceBundle(String resourceBundleName) {
		return ia.getResourceBundle(resourceBundleName);
	}

	@Override
	public ResourceBundle getResourceBundle(Locale loc, String resourceBundleName) {
		return ia.getResourceBundle(loc, resourceBundleName);
	}

	@Override
	public void setResourceBundleName(String resourceBundleName) {
		ia.setResourceBundleName(resourceBundleName);
	}

	@Override
	public String getResourceBundleName() {
		return ia.getResourceBundleName();
	}

	@Override
	public void registerError(InstallerError ie) {
		ia.registerError(ie);
	}

	@Override
	public Vector getInstallerErrors() {
		return ia.getInstallerErrors();
	}

	@Override
	public boolean isFeatureEnabled(Object feature) {
		return ia.isFeatureEnabled(feature);
	}

	/**
	 * Uses the same ia.isFeatureEnabled call as isFeatureEnabled, so server and general feature
	 * checks give the same answer through this adapter.
	 */
	@Override
	protected boolean isServerFeatureEnabled(Object feature) {
		return ia.isFeatureEnabled(feature);
	}

	/**
	 * The adapter keeps no listener list of its own. Add, remove and get all forward, so the only
	 * record of exit and cancel listeners is the one ia keeps.
	 */
	@Override
	public void addExitListener(InstallerExitListener iel) {
		ia.addExitListener(iel);
	}

	@Override
	public void removeExitListener(InstallerExitListener iel) {
		ia.removeExitListener(iel);
	}

	@Override
	public Vector getExitListeners() {
		return ia.getExitListeners();
	}

	@Override
	public void addCancelListener(InstallerExitListener iel) {
		ia.addCancelListener(iel);
	}

	@Override
	public void removeCancelListener(InstallerExitListener iel) {
		ia.removeCancelListener(iel);
	}

	@Override
	public Vector getCancelListeners() {
		return ia.getCancelListeners();
	}

	/**
	 * The unversioned JVM path setters and the jvmVersion overloads further down forward to
	 * separate methods on ia. How an unversioned call relates to a versioned one is decided there,
	 * not here.
	 */
	@Override
	public void setInstallJVMDir(String installJVMDir) {
		try {
			ia.setInstallJVMDir(installJVMDir);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMDir(boolean relative) {
		return ia.getInstallJVMDir(relative);
	}

	@Override
	public void setInstallJVMBinDir(String installJVMBinDir) {
		try {
			ia.setInstallJVMBinDir(installJVMBinDir);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMBinDir(boolean relative) {
		return ia.getInstallJVMBinDir(relative);
	}

	@Override
	public void setInstallJVMBin(String installJVMBin) {
		try {
			ia.setInstallJVMBin(installJVMBin);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMBin(boolean relative) {
		return ia.getInstallJVMBin(relative);
	}

	@Override
	public void setInstallJVMDir(String jvmVersion, String installJVMDir) {
		try {
			ia.setInstallJVMDir(jvmVersion, installJVMDir);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMDir(String jvmVersion, boolean relative) {
		return ia.getInstallJVMDir(jvmVersion, relative);
	}

	@Override
	public void setInstallJVMBinDir(String jvmVersion, String installJVMBinDir) {
		try {
			ia.setInstallJVMBinDir(jvmVersion, installJVMBinDir);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMBinDir(String jvmVersion, boolean relative) {
		return ia.getInstallJVMBinDir(jvmVersion, relative);
	}

	@Override
	public void setInstallJVMBin(String jvmVersion, String installJVMBin) {
		try {
			ia.setInstallJVMBin(jvmVersion, installJVMBin);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallJVMBin(String jvmVersion, boolean relative) {
		return ia.getInstallJVMBin(jvmVersion, relative);
	}

	/**
	 * The checked exception passes through, and clientVersion is forwarded unchanged to ia.
	 */
	@Override
	public void setInstallerVersion(boolean clientVersion, String versionString) throws IllegalAccessException {
		ia.setInstallerVersion(clientVersion, versionString);
	}

	@Override
	public String getInstallerVersion(boolean clientVersion) {
		return ia.getInstallerVersion(clientVersion);
	}

	@Override
	public void setInstallerPersist(InstallerPersist installerPersist) throws IllegalAccessException {
		ia.setInstallerPersist(installerPersist);
	}

	@Override
	public InstallerPersist getInstallerPersist() {
		return ia.getInstallerPersist();
	}

	@Override
	public void setDummyInstall(boolean isDummyInstall) throws IllegalAccessException {
		ia.setDummyInstall(isDummyInstall);
	}

	@Override
	public boolean getDummyInstall() {
		return ia.getDummyInstall();
	}

	@Override
	public boolean isDummyInstall() {
		return ia.isDummyInstall();
	}

	@Override
	public void set64BitJVMRequest(boolean is64BitJVMRequest) throws IllegalAccessException {
		ia.set64BitJVMRequest(is64BitJVMRequest);
	}

	@Override
	public boolean get64BitJVMRequest() {
		return ia.get64BitJVMRequest();
	}

	@Override
	public boolean is64BitJVMRequest() {
		return ia.is64BitJVMRequest();
	}

	@Override
	public void set64BitJVM(boolean is64BitJVM) throws IllegalAccessException {
		ia.set64BitJVM(is64BitJVM);
	}

	@Override
	public boolean get64BitJVM() {
		return ia.get64BitJVM();
	}

	@Override
	public boolean is64BitJVM() {
		return ia.is64BitJVM();
	}

	@Override
	public void setInstallerRegistryKey(String registryKey) {
		try {
			ia.setInstallerRegistryKey(registryKey);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getInstallerRegistryKey() {
		return ia.getInstallerRegistryKey();
	}

	@Override
	public void setJNIFilesVector(Vector jniFilesVector) {
		try {
			ia.setJNIFilesVector(jniFilesVector);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Vector getJNIFilesVector() {
		return ia.getJNIFilesVector();
	}

	@Override
	public String getInstallerBranding() {
		return ia.getInstallerBranding();
	}

	@Override
	public void registerDeleteFile(File deleteFile) {
		ia.registerDeleteFile(deleteFile);
	}

	/**
	 * Another read that can fail: IllegalAccessException from ia becomes a RuntimeException.
	 * registerDeleteFile above forwards without any translation.
	 */
	@Override
	public Vector getDeleteFiles() {
		try {
			return ia.getDeleteFiles();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean getSkipDiskCheck() {
		return ia.getSkipDiskCheck();
	}

	/**
	 * The checked exception passes through, while the matching getter above never throws a checked
	 * exception.
	 */
	@Override
	public void setSkipDiskCheck(boolean skipDiskCheck) throws IllegalAccessException {
		ia.setSkipDiskCheck(skipDiskCheck);
	}

	@Override
	public void setDefaultJVMVersion(String defaultJVMVersion) throws IllegalAccessException {
		ia.setDefaultJVMVersion(defaultJVMVersion);
	}

	@Override
	public String getDefaultJVMVersion() {
		return ia.getDefaultJVMVersion();
	}

	@Override
	public Vector getJVMVersionKeys() {
		return ia.getJVMVersionKeys();
	}

	@Override
	public boolean isInteractiveInstall() {
		return ia.isInteractiveInstall();
	}

	@Override
	public boolean isScriptErrorExit() {
		return ia.isScriptErrorExit();
	}

	@Override
	public boolean getScriptErrorExit() {
		return ia.getScriptErrorExit();
	}

	@Override
	public void setScriptErrorExit(boolean scriptErrorExit) {
		ia.setScriptErrorExit(scriptErrorExit);
	}

	@Override
	public ImageIcon getInstallerImage(String imageName) {
		return ia.getInstallerImage(imageName);
	}

	/**
	 * keepWelcomePanel is forwarded unchanged, and IllegalAccessException reaches the caller as a
	 * checked exception.
	 */
	@Override
	public void insertBootstrapPanels(boolean keepWelcomePanel) throws IllegalAccessException {
		ia.insertBootstrapPanels(keepWelcomePanel);
	}

	@Override
	public Vector getReqInstallJVMVector() {
		return ia.getReqInstallJVMVector();
	}

	@Override
	public void setReqInstallJVMVector(Vector reqVec) {
		ia.setReqInstallJVMVector(reqVec);
	}

	@Override
	public boolean get32BitInstall() {
		return ia.get32BitInstall();
	}

	@Override
	public boolean is32BitInstall() {
		return ia.is32BitInstall();
	}

	@Override
	public void set32BitInstall(boolean is32BitInstall) throws IllegalAccessException {
		ia.set32BitInstall(is32BitInstall);
	}

	/**
	 * Translated to a RuntimeException, while getFileSaveManager forwards without any try block.
	 */
	@Override
	public void setFileSaveManager(IFileSaveManager iFileSaveManager) {
		try {
			ia.setFileSaveManager(iFileSaveManager);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public IFileSaveManager getFileSaveManager() {
		return ia.getFileSaveManager();
	}

	@Override
	public String getRecordFilename() {
		return ia.getRecordFilename();
	}

	@Override
	public void setSudoActionsManager(ISudoActionsManager iSudoActionsManager) throws IllegalAccessException {
		ia.setSudoActionsManager(iSudoActionsManager);
	}

	@Override
	public ISudoActionsManager getSudoActionsManager() {
		return ia.getSudoActionsManager();
	}

	@Override
	public void setScriptErrorSeconds(int scriptErrorSeconds) throws IllegalAccessException {
		ia.setScriptErrorSeconds(scriptErrorSeconds);
	}

	@Override
	public int getScriptErrorSeconds() {
		return ia.getScriptErrorSeconds();
	}

	@Override
	public void setSilentDialogTerminator(SilentDialogTerminator sdt) throws IllegalAccessException {
		ia.setSilentDialogTerminator(sdt);
	}

	@Override
	public SilentDialogTerminator getSilentDialogTerminator() {
		return ia.getSilentDialogTerminator();
	}

	/**
	 * Same fallback as setInstallerProductProps. An IllegalAccessException from ia is absorbed by
	 * storing the value in downloadStats, so no exception derived from it ever leaves this method.
	 */
	@Override
	public void setDownloadStats(DownloadStats downloadStats) {
		try {
			ia.setDownloadStats(downloadStats);
		} catch (IllegalAccessException e) {
			this.downloadStats = downloadStats;
		}		
	}

	/**
	 * Local copy first: once the fallback in setDownloadStats has stored a value, any value later
	 * held by ia is not returned here.
	 */
	@Override
	public DownloadStats getDownloadStats() {
		if (this.downloadStats != null) {
			return	this.downloadStats;
		}
		return ia.getDownloadStats();
	}

	/**
	 * Arguments and the boolean result pass straight through, so success or failure is decided by
	 * ia.
	 */
	@Override
	public boolean registerProductScript(String productId, String[] cmd, String[] env, boolean isStartup, Properties modifiers) {
		return ia.registerProductScript(productId, cmd, env, isStartup, modifiers);
	}

	@Override
	public boolean invalidateProduct(String product) {
		return ia.invalidateProduct(product);
	}
	
	/**
	 * The switch name and value are forwarded together, and a refusal becomes a RuntimeException.
	 * getCommandLineSwitch below reads through ia with no translation.
	 */
	@Override
	public void setCommandLineSwitch(String switchName, String switchValue) {
		try {
			ia.setCommandLineSwitch(switchName, switchValue);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getCommandLineSwitch(String switchName) {
		return ia.getCommandLineSwitch(switchName);
	}

	@Override
	public ISAGEnvironmentManager getSAGEnvironmentManager() {
		return ia.getSAGEnvironmentManager();
	}

	@Override
	public void setSAGEnvironmentManager(ISAGEnvironmentManager sem) throws IllegalAccessException {
		ia.setSAGEnvironmentManager(sem);
	}

	@Override
	public File getStandardLocation(String label) {
		return ia.getStandardLocation(label);
	}

	/**
	 * The label and file are forwarded as given, and the checked exception reaches the caller.
	 */
	@Override
	public void setStandardLocation(String label, File locationFile) throws IllegalAccessException {
		ia.setStandardLocation(label, locationFile);
	}

	@Override
	public ChecksumTracker getChecksumTracker() {
		return ia.getChecksumTracker();
	}

	/**
	 * The setter translates IllegalAccessException, while getChecksumTracker above forwards
	 * plainly.
	 */
	@Override
	public void setChecksumTracker(ChecksumTracker checksumTracker) {
		try {
			ia.setChecksumTracker(checksumTracker);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public InstallerPanelStore getCurrentPanelStore() {
		return ia.getCurrentPanelStore();
	}

	/**
	 * The URL and credentials are passed to ia as given. The adapter neither stores them nor keeps
	 * the returned connection.
	 */
	@Override
	public IProvisioningSourceConnection connectToProvisioningSource(URL sourceUrl, String user, String pass) {
		return ia.connectToProvisioningSource(sourceUrl, user, pass);
	}

	@Override
	public void addGenericUpdateListener(String type, GenericUpdateListener listener) {
		ia.addGenericUpdateListener(type, listener);
	}

	@Override
	public void removeGenericUpdateListener(String type, GenericUpdateListener listener) {
		ia.removeGenericUpdateListener(type, listener);
	}

	@Override
	public List getGenericUpdateListeners(String type) {
		return ia.getGenericUpdateListeners(type);
	}

	/**
	 * Event delivery is left to ia. Listeners added through addGenericUpdateListener were
	 * forwarded there as well, so registration and dispatch go through the same object.
	 */
	@Override
	public void sendGenericUpdateEvent(GenericUpdateEvent event) {
		ia.sendGenericUpdateEvent(event);
	}

	/**
	 * Unlike setDSConnect2, this setter keeps IllegalAccessException checked, so the two
	 * connection setters report the same kind of failure in different ways.
	 */
	@Override
	public void setDSConnect(DSConnect dsc) throws IllegalAccessException {
		ia.setDSConnect(dsc);
	}

	@Override
	public void setCommandLineArgs(CommandLineArgs cla) {
		try {
			ia.setCommandLineArgs(cla);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public CommandLineArgs getCommandLineArgs() {
		return ia.getCommandLineArgs();
	}

	@Override
	public ProgressUpdater getProgressUpdater() {
		return ia.getProgressUpdater();
	}

	/**
	 * Forwarded with no try block, like getProgressUpdater; the adapter holds no progress state of
	 * its own.
	 */
	@Override
	public void setProgressUpdater(ProgressUpdater progressUpdater) {
		ia.setProgressUpdater(progressUpdater);
	}

}
