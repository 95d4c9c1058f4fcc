package com.wm.distman.install;

/**
 * Background thread of {@link DistManGUI}. It shows the first panel, then waits until the GUI hands
 * it the panel it has just displayed and runs that panel's execute code away from the event thread:
 * a wizard panel runs once and then waits for the user (a run that reads a script moves on by
 * itself), action and progress panels move on by their result, and a progress group panel runs
 * while it has work units left, moving the progress bar on by one unit each time.
 */
public class PanelThread extends Thread {

    private DistMan distMan;
    private boolean installer;
    private InstallerPanelStore currentInstallerPanelStore = null;
    private DMProgressBar progressBar = null;
    private double progressGroupUnitSize = 0;
    private boolean waiting = false;

    public PanelThread() {
        super("PanelThread");
    }

    public void setDistMan(DistMan distMan) {
        this.distMan = distMan;
    }

    /**
     * @param installer <code>true</code> to run the install code of the panels, <code>false</code> for uninstall.
     */
    public void setInstaller(boolean installer) {
        this.installer = installer;
    }

    /**
     * Hands over the panel to run when the thread is notified.
     * @param store The displayed panel.
     */
    public synchronized void setCurrentInstallerPanelStore(InstallerPanelStore store) {
        currentInstallerPanelStore = store;
    }

    public void setProgressBar(DMProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * @param progressGroupUnitSize The share of the progress bar of one work unit of a progress group.
     */
    public void setProgressGroupUnitSize(double progressGroupUnitSize) {
        this.progressGroupUnitSize = progressGroupUnitSize;
    }

    /**
     * @return <code>true</code> while the thread waits for a panel, i.e. no panel code is running.
     */
    public synchronized boolean isWaiting() {
        return waiting;
    }

    public void run() {
        distMan.nextInstallerPanel(1);
        while (true) {
            InstallerPanelStore store;
            synchronized (this) {
                waiting = true;
                while (currentInstallerPanelStore == null) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                        DebugLog.println("PT> interrupted, stop");
                        return;
                    }
                }
                waiting = false;
                store = currentInstallerPanelStore;
                currentInstallerPanelStore = null;
            }
            int panelDirection = executePanel(store);
            if (panelDirection != -1) {
                distMan.nextInstallerPanel(panelDirection);
            }
        }
    } // run()

    /**
     * Runs the execute code of a displayed panel.
     * @return The direction to move in (0 back, 1 next), -1 to stay on the panel.
     */
    private int executePanel(InstallerPanelStore store) {
        DebugLog.println("PT> execute " + store.className);
        try {
            if (store.type == InstallerPanelStore.PROGRESSGROUP_PANEL) {
                return executeProgressGroupPanel((IInstallerProgressGroupPanel) store.installerPanel) ? 1 : 0;
            }
            IInstallerActionPanel panel = (IInstallerActionPanel) store.installerPanel;
            boolean goForward = installer ? panel.installExecute() : panel.uninstallExecute();
            DebugLog.println("PT> execute returned " + goForward);
            if (store.type != InstallerPanelStore.WIZARD_PANEL || !goForward) {
                return goForward ? 1 : 0;
            }
            boolean scriptRun = !DistMan.installerAccess.isInteractiveInstall() && !DistMan.installerAccess.isEditScriptInstall();
            return scriptRun ? 1 : -1;
        } catch (Exception e) {
            StringListDialog.showStringListDialog(null, new String[] { e.getClass().getName(),
                                                                        DistManUtils.versionIdent(DistMan.installerAccess),
                                                                        store.canonicalName,
                                                                        store.className }, e, false);
            return (store.type == InstallerPanelStore.WIZARD_PANEL) ? -1 : 1;
        }
    } // executePanel(InstallerPanelStore)

    /**
     * Runs a progress group panel while it has work units left and its execute code succeeds
     * (at most 1000 times).
     * @return <code>true</code> to go forward.
     */
    private boolean executeProgressGroupPanel(IInstallerProgressGroupPanel panel) {
        double progress = (progressBar == null) ? 0 : progressBar.getValue();
        boolean goForward = true;
        for (int loops = 0; goForward && loops < 1000; loops++) {
            int workUnitsLeft = installer ? panel.getInstallWorkUnits() : panel.getUninstallWorkUnits();
            if (workUnitsLeft <= 0) {
                break;
            }
            goForward = installer ? panel.installExecute() : panel.uninstallExecute();
            progress += progressGroupUnitSize;
            if (progressBar != null) {
                progressBar.setValue((int) progress);
            }
        }
        return goForward;
    } // executeProgressGroupPanel(IInstallerProgressGroupPanel)

} // class PanelThread
