package com.wm.distman.install;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the installer and uninstaller front ends, {@link DistManGUI} and {@link DistManConsole}.
 * Sets up the run from the command line (installer access, modes, script, image, the panel manager
 * with the bootstrap panels) and moves from panel to panel; the subclasses display the panels.
 */
public abstract class DistMan {

    /** The installer access of this run. */
    public static InstallerAccess installerAccess;

    // Position of the current panel
    protected boolean firstPanel = true;
    protected boolean lastPanel = false;
    protected InstallerPanelStore currentInstallerPanelStore = null;
    protected InstallerPanelManager installerPanelManager;
    protected SilentInstallManager silentInstallManager = null;
    protected ResourceBundle resourceBundle;
    protected boolean isInstaller;
    protected boolean isConsoleInstall;
    // Progress group state
    protected boolean inProgressGroup = false;
    protected int numWorkUnits = 0;
    protected double workProgressGroupUnitSize = 0;
    protected int progressBarProgress = 0;

    /**
     * @param isInstaller <code>true</code> for an installation, <code>false</code> for an uninstallation.
     * @param cla Command-line arguments.
     */
    public DistMan(boolean isInstaller, CommandLineArgs cla) {
        installerAccess = new InstallerAccess();
        this.isInstaller = isInstaller;
        // -console is ignored on Windows, so the front end tells the mode
        isConsoleInstall = this instanceof DistManConsole;
        installerAccess.setInstaller(isInstaller);
        installerAccess.setConsoleInstall(isConsoleInstall);
        installerAccess.setCommandLineArgs(cla);
        // -language and -country: the locale of the wizard's bundles, as of the launcher's messages
        String language = cla.getSwitch("language");
        if (language != null) {
            String country = cla.getSwitch("country");
            installerAccess.setLocale(country != null ? new Locale(language, country) : new Locale(language));
        }
        installerAccess.setDumpProductTreeMode(cla.getSwitch("dumpProductTree") != null);
        String installDir = cla.getSwitch("installDir");
        if (installDir != null) {
            installerAccess.setInstallDir(installDir);
            // an install into a folder with install/products/products/*.prop reverts it (the launcher's rule)
            Hashtable args = new Hashtable();
            args.put("-installDir", installDir);
            installerAccess.setRevertInstall(isInstaller && new DistManLaunchUtils(isInstaller, null).isRevertInstall(args));
        }

        // Script modes: read a script (silent), record one, both (edit), or write an image creation script
        String readScript = cla.getSilentFilename();
        String recordFile = cla.getRecordFile();
        String imageScript = isInstaller ? cla.getSwitch("writeImageScript") : null;
        boolean writeImage = imageScript != null;
        boolean read = !writeImage && readScript != null && readScript.length() > 0;
        boolean record = writeImage || (recordFile != null && recordFile.length() > 0);
        installerAccess.setSilentInstall(read);
        installerAccess.setScriptInstall(record);
        installerAccess.setWriteImageScriptInstall(writeImage);
        DebugLog.println("DM> installer " + isInstaller + ", console " + isConsoleInstall + ", read script " + read
                         + ", record script " + record + ", image script " + writeImage);

        resourceBundle = installerAccess.getClientResourceBundle();
        // the uninstaller works on the installed products of -installDir ("true": the switch without a folder)
        if (!isInstaller && (installDir == null || installDir.length() == 0 || "true".equals(installDir))) {
            DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle, "DistMan.noInstallDirError"));
            Cleanup.exit(1);
        }
        installerPanelManager = new InstallerPanelManager(installerAccess);
        installerAccess.setInstallerPanelManager(installerPanelManager);
        installerPanelManager.insertBootstrapPanels(false);

        if (writeImage) {
            silentInstallManager = new SilentInstallManager(imageScript, imageScript);
        } else if (read) {
            // an unreadable script ends the run, unless it is the one to write
            silentInstallManager = new SilentInstallManager(readScript, record ? recordFile : null);
        } else if (record) {
            silentInstallManager = new SilentInstallManager(false, recordFile);
        }
        try {
            installerAccess.setEditScriptInstall(read && record);
            installerAccess.setSilentInstallManager(silentInstallManager);
        } catch (IllegalAccessException iae) {
            DebugLog.println("DM> " + iae);
        }

        // An image install: from the command line, or from the imageFile of the script
        if (isInstaller) {
            if (read && !cla.isImageReaderInstall()) {
                String scriptImage = silentInstallManager.getSilentProperties().getProperty("imageFile");
                if (scriptImage != null) {
                    DebugLog.println("DM> script names image " + scriptImage);
                    cla.setImageFile(scriptImage);
                }
            }
            if (cla.isImageReaderInstall()) {
                setupInstallImageReader(cla.getImageFile());
                // a recorded script names the image, as the Images tab's does
                if (record) {
                    silentInstallManager.getSilentProperties().setProperty("imageFile", cla.getImageFile());
                }
            }
        }

        // The script's values go to the bootstrap panels; loaded panels get them when inserted
        if (read) {
            for (int i = 0; i < installerPanelManager.numPanels(); i++) {
                silentInstallManager.setSilentPanelOptions(installerPanelManager.getPanelStoreAt(i).installerPanel);
            }
        }
    } // DistMan(boolean, CommandLineArgs)

    /**
     * @return The installer access of this run.
     */
    public static InstallerAccess getInstallerAccess() {
        return installerAccess;
    }

    /**
     * Starts the installation or uninstallation.
     */
    public abstract void start();

    /**
     * Moves to the next panel to show.
     * @param panelDirection 0 back, 1 next, 2 stay on the current panel.
     */
    abstract void nextInstallerPanel(int panelDirection);

    /**
     * Runs the current condition panel.
     * @return <code>true</code> to go forward, <code>false</code> to go back.
     */
    protected abstract boolean executeConditionPanel();

    /**
     * @return <code>true</code> if the current panel runs as part of an installation.
     */
    abstract boolean isInstaller();

    /**
     * Checks the image of an image install and hands it to the installer access; an image that
     * cannot be used ends the run.
     * @param imageFile The image file name.
     */
    private void setupInstallImageReader(String imageFile) {
        InstallImageReader installImageReader = new InstallImageReader(new File(imageFile));
        String error = installImageReader.testImage(true, false, false);
        if (error == null) {
            error = installImageReader.testImage(false, false, true);
        }
        if (error != null) {
            DebugLog.println("DM> image " + imageFile + " cannot be used: " + error);
            DistManGUIUtils.displayError(error);
            Cleanup.exit(1);
            return;
        }
        DebugLog.println("DM> install from image " + imageFile);
        installerAccess.setImageReaderInstall(true);
        installerAccess.setInstallImageReader(installImageReader);
    } // setupInstallImageReader(String)

    /**
     * Makes the panel one step in the given direction the current panel; going back skips
     * everything but wizard panels. Also works out whether it is the first or the last panel.
     * Moving on past the last panel ends the run.
     *
     * @param panelDirection 0 back, 1 next, 2 stay.
     * @return <code>true</code> if there is a current panel to handle.
     */
    boolean grabNextPanel(int panelDirection) {
        int index = installerPanelManager.getCurrentIndex();
        if (panelDirection == 1) {
            index++;
            if (index >= installerPanelManager.numPanels()) {
                DebugLog.println("DM> no panel after the last panel, exiting");
                Cleanup.exit();
                return false;
            }
        } else if (panelDirection == 0) {
            index--;
            while (index > 0 && installerPanelManager.getPanelStoreAt(index).type != InstallerPanelStore.WIZARD_PANEL) {
                index--;
            }
        }
        if (index < 0) {
            index = 0;
        }
        installerPanelManager.setCurrentIndex(index);
        currentInstallerPanelStore = installerPanelManager.getPanelStoreAt(index);

        // First when no wizard panel before it can be shown
        firstPanel = true;
        for (int i = index - 1; i >= 0 && firstPanel; i--) {
            InstallerPanelStore store = installerPanelManager.getPanelStoreAt(i);
            firstPanel = !(store.type == InstallerPanelStore.WIZARD_PANEL && isPanelEnabled(store));
        }
        lastPanel = installerPanelManager.currentInstallerPanelIsLast();
        DebugLog.println("DM> panel " + index + ": " + currentInstallerPanelStore + (firstPanel ? " first" : "")
                         + (lastPanel ? " last" : ""));
        return true;
    } // grabNextPanel(int)

    /**
     * @return <code>false</code> if the current panel is to be skipped.
     */
    boolean panelIsEnabledCheck() {
        boolean enabled = currentInstallerPanelStore != null && isPanelEnabled(currentInstallerPanelStore);
        if (!enabled) {
            DebugLog.println("DM> panel not enabled: " + currentInstallerPanelStore);
        }
        return enabled;
    } // panelIsEnabledCheck()

    /**
     * A panel is shown when its store is enabled and the panel is enabled for an installation or
     * uninstallation; a wizard panel must also be enabled for console or silent runs.
     */
    private boolean isPanelEnabled(InstallerPanelStore store) {
        IInstallerPanel panel = store.installerPanel;
        if (!store.enabled) {
            return false;
        }
        if (store.installerAccess.isInstaller() ? !panel.isInstallPanelEnabled() : !panel.isUninstallPanelEnabled()) {
            return false;
        }
        if (store.type == InstallerPanelStore.WIZARD_PANEL) {
            if (installerAccess.isConsoleInstall() && !panel.isConsoleEnabled()) {
                return false;
            }
            if (installerAccess.isSilentInstall() && !panel.isSilentEnabled()) {
                return false;
            }
        }
        return true;
    } // isPanelEnabled(InstallerPanelStore)

    /**
     * A run that reads a script cannot go back: a panel that turned down the script's values
     * ends it. Editing a script may go back.
     * @param panelDirection 0 back, 1 next, 2 stay.
     */
    void silentBackwardsCheck(int panelDirection) {
        if (panelDirection != 0 || installerAccess.isInteractiveInstall() || installerAccess.isEditScriptInstall()) {
            return;
        }
        String panelName = (currentInstallerPanelStore == null) ? "" : currentInstallerPanelStore.className;
        DebugLog.println("DM> a script run cannot go back from " + panelName + ", exiting");
        DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle, "DistMan.silentBackwardsError", panelName));
        Cleanup.exit(1);
    } // silentBackwardsCheck(int)

    /**
     * Collects the silent options of the current panel into the script being recorded, and
     * writes the script.
     */
    void panelGetSilentOptions() {
        silentInstallManager = installerAccess.getSilentInstallManager();
        if (!installerAccess.isScriptInstall() || silentInstallManager == null || currentInstallerPanelStore == null) {
            return;
        }
        silentInstallManager.getSilentPanelOptions(currentInstallerPanelStore.installerPanel);
        silentInstallManager.writeScript();
    } // panelGetSilentOptions()

    /**
     * Asks a panel whether the user may go back from it: never from a NoGoBackType panel, else
     * through its <code>installOkToPrevious()</code> / <code>uninstallOkToPrevious()</code> if it has one.
     *
     * @param store The panel to leave.
     * @return <code>true</code> if going back is allowed.
     */
    boolean checkOkToPrevious(InstallerPanelStore store) {
        if (store.isNoGoBackType() || store.isFlagType("NoGoBackType")) {
            return false;
        }
        String methodName = store.installerAccess.isInstaller() ? "installOkToPrevious" : "uninstallOkToPrevious";
        Method method;
        try {
            method = store.installerPanel.getClass().getMethod(methodName, new Class[0]);
        } catch (NoSuchMethodException nsme) {
            return true;
        }
        try {
            Object result = method.invoke(store.installerPanel, new Object[0]);
            return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
        } catch (IllegalAccessException iae) {
            DebugLog.println("DM> cannot call " + methodName + " on " + store.className + ": " + iae);
            return true;
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            throw (cause instanceof RuntimeException) ? (RuntimeException) cause : new RuntimeException(cause);
        }
    } // checkOkToPrevious(InstallerPanelStore)

    /**
     * @return The work units of the progress group that starts at the current panel.
     */
    int calculateWorkUnits() {
        int units = 0;
        for (int i = installerPanelManager.getCurrentIndex(); i < installerPanelManager.numPanels(); i++) {
            InstallerPanelStore store = installerPanelManager.getPanelStoreAt(i);
            if (store.type != InstallerPanelStore.PROGRESSGROUP_PANEL) {
                break;
            }
            if (isPanelEnabled(store)) {
                IInstallerProgressGroupPanel panel = (IInstallerProgressGroupPanel) store.installerPanel;
                units += isInstaller ? Math.max(panel.getInstallInitialWorkUnits(), panel.getInstallWorkUnits())
                                     : Math.max(panel.getUninstallInitialWorkUnits(), panel.getUninstallWorkUnits());
            }
        }
        DebugLog.println("DM> progress group work units: " + units);
        return units;
    } // calculateWorkUnits()

    /**
     * @param workUnits The work units of a progress group.
     * @return The share of the progress bar (0 to 100) of one work unit.
     */
    double calculateProgressGroupUnitSize(int workUnits) {
        return (workUnits > 0) ? 100.0 / workUnits : 0;
    } // calculateProgressGroupUnitSize(int)

} // class DistMan
