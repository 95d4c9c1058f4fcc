package com.wm.distman.install;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Keeps the ordered list of the installer panels and the index of the current one. The list starts
 * with the client's bootstrap panels; the panels of the loaded installer follow them, ordered by
 * stage, their before/after constraints and rankBias.
 */
public class InstallerPanelManager {

    private static final String WELCOME_PANEL = "com.wm.distman.install.WelcomeWizardPanel";
    private static final String DLINITFILES_PANEL = "com.wm.distman.install.DLInitFilesProgressPanel";

    // The JVM check needs the installer version, known once the initial files are downloaded,
    // and comes before the installation directory is chosen.
    private static final String[] INSTALL_BOOTSTRAP_PANELS = {
        WELCOME_PANEL,
        "com.wm.distman.install.CheckConnectWizardPanel",
        "com.wm.distman.install.UserPassWizardPanel",
        DLINITFILES_PANEL,
        "com.wm.distman.install.JVMCheckWizardPanel" };

    private static final String[] UNINSTALL_BOOTSTRAP_PANELS = { WELCOME_PANEL, DLINITFILES_PANEL };

    private IInstallerAccess installerAccess;
    private Vector panelStores = new Vector();
    private int numBootstrapPanels = 0;
    private int currentIndex = -1;
    private int changeIndex = 0;

    /**
     * @param installerAccess The installer access handed to the panels.
     */
    public InstallerPanelManager(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    /**
     * Replaces all panels with new bootstrap panels of this run (installation or uninstallation).
     * A bootstrap panel class that cannot be loaded is skipped.
     *
     * @param keepWelcomePanel <code>true</code> to keep the current welcome panel and stay on it.
     */
    public void insertBootstrapPanels(boolean keepWelcomePanel) {
        int welcomeIndex = keepWelcomePanel ? findClassIndex(WELCOME_PANEL) : -1;
        InstallerPanelStore welcome = (welcomeIndex == -1) ? null : getPanelStoreAt(welcomeIndex);
        String[] classNames = installerAccess.isInstaller() ? INSTALL_BOOTSTRAP_PANELS : UNINSTALL_BOOTSTRAP_PANELS;
        Vector stores = new Vector();
        for (int i = 0; i < classNames.length; i++) {
            InstallerPanelStore store = (welcome != null && classNames[i].equals(WELCOME_PANEL))
                ? welcome : createPanelStore(classNames[i], InstallerPanelManager.class.getClassLoader());
            if (store == null) {
                DebugLog.println("IPM> skip bootstrap panel " + classNames[i]);
                continue;
            }
            store.stage = InstallerPanelStore.BOOTSTRAP_STAGE;
            stores.add(store);
        }
        panelStores = stores;
        numBootstrapPanels = stores.size();
        currentIndex = stores.indexOf(welcome);
        changeIndex++;
        DebugLog.println("IPM> " + numBootstrapPanels + " bootstrap panels");
    } // insertBootstrapPanels(boolean)

    /**
     * Creates the panel of the given class and its store; the store is not inserted.
     *
     * @param className Name of the panel class.
     * @param loader Class loader to load it with.
     * @return The panel store, or <code>null</code> if the panel cannot be created.
     */
    public InstallerPanelStore createPanelStore(String className, ClassLoader loader) {
        IInstallerPanel installerPanel;
        try {
            installerPanel = (IInstallerPanel) Class.forName(className, true, loader).newInstance();
        } catch (Exception | LinkageError e) {
            DebugLog.println("IPM> cannot create panel " + className + ": " + e);
            return null;
        }
        InstallerPanelStore store = new InstallerPanelStore();
        store.installerPanel = installerPanel;
        if (installerPanel instanceof DMPanel) {
            store.panel = (DMPanel) installerPanel;
        }
        if (installerPanel instanceof IInstallerProgressGroupPanel) {
            store.type = InstallerPanelStore.PROGRESSGROUP_PANEL;
        } else if (installerPanel instanceof IInstallerProgressPanel) {
            store.type = InstallerPanelStore.PROGRESS_PANEL;
        } else if (installerPanel instanceof IInstallerWizardPanel) {
            store.type = InstallerPanelStore.WIZARD_PANEL;
        } else if (installerPanel instanceof IInstallerActionPanel) {
            store.type = InstallerPanelStore.ACTION_PANEL;
        } else {
            store.type = InstallerPanelStore.CONDITION_PANEL;
        }
        store.installerAccess = installerAccess;
        store.className = className;
        store.canonicalName = installerPanel.getClass().getCanonicalName();
        store.enabled = true;
        installerPanel.setInstallerAccess(installerAccess);
        return store;
    } // createPanelStore(String, ClassLoader)

    /**
     * Adds panels after the bootstrap panels. A panel replaces a loaded panel of the same class.
     * The loaded panels are ordered by stage, then by their before/after/rightBefore/rightAfter
     * constraints on panels of the same stage, else by rankBias. In a run that reads a script the
     * new panels get the script's values.
     *
     * @param stores The panel stores to add.
     */
    public void insertPanels(Vector stores) {
        InstallerPanelStore current = currentInstallerPanelStore();
        Vector loaded = new Vector(panelStores.subList(numBootstrapPanels, panelStores.size()));
        for (int i = 0; i < stores.size(); i++) {
            InstallerPanelStore store = (InstallerPanelStore) stores.elementAt(i);
            int index = indexOfClass(loaded, store.className);
            if (index != -1) {
                loaded.set(index, store);
            } else {
                loaded.add(store);
            }
        }
        Collections.sort(loaded, new Comparator() {
            public int compare(Object o1, Object o2) {
                InstallerPanelStore s1 = (InstallerPanelStore) o1;
                InstallerPanelStore s2 = (InstallerPanelStore) o2;
                if (s1.stage != s2.stage) {
                    return (s1.stage < s2.stage) ? -1 : 1;
                }
                return Double.compare(s1.rankBias, s2.rankBias);
            }
        });
        // Move panels until the constraints hold; a cycle gives up after as many rounds as panels
        boolean moved = true;
        for (int round = 0; moved && round < loaded.size(); round++) {
            moved = false;
            Object[] snapshot = loaded.toArray();
            for (int i = 0; i < snapshot.length; i++) {
                InstallerPanelStore store = (InstallerPanelStore) snapshot[i];
                moved |= placeStore(loaded, store, store.beforeClass, false, false);
                moved |= placeStore(loaded, store, store.afterClass, true, false);
                moved |= placeStore(loaded, store, store.rightBeforeClass, false, true);
                moved |= placeStore(loaded, store, store.rightAfterClass, true, true);
            }
        }
        Vector all = new Vector(panelStores.subList(0, numBootstrapPanels));
        all.addAll(loaded);
        panelStores = all;
        currentIndex = (current == null) ? -1 : all.indexOf(current);
        changeIndex++;
        for (int i = 0; i < all.size(); i++) {
            DebugLog.println("IPM> panel " + i + ": " + all.elementAt(i));
        }

        SilentInstallManager silentInstallManager = installerAccess.getSilentInstallManager();
        if (silentInstallManager != null && (installerAccess.isSilentInstall() || installerAccess.isEditScriptInstall())) {
            for (int i = 0; i < stores.size(); i++) {
                silentInstallManager.setSilentPanelOptions(((InstallerPanelStore) stores.elementAt(i)).installerPanel);
            }
        }
    } // insertPanels(Vector)

    /**
     * Moves a store next to the panel a constraint names, if that panel is in the same stage and
     * the constraint does not hold yet.
     *
     * @return <code>true</code> if the store was moved.
     */
    private boolean placeStore(Vector stores, InstallerPanelStore store, String targetClass, boolean after, boolean right) {
        int target = indexOfClass(stores, targetClass);
        if (target == -1 || stores.elementAt(target) == store
            || ((InstallerPanelStore) stores.elementAt(target)).stage != store.stage) {
            return false;
        }
        int index = stores.indexOf(store);
        boolean holds = after ? (right ? index == target + 1 : index > target)
                              : (right ? index == target - 1 : index < target);
        if (holds) {
            return false;
        }
        Object targetStore = stores.elementAt(target);
        stores.remove(index);
        target = stores.indexOf(targetStore);
        stores.add(after ? target + 1 : target, store);
        return true;
    } // placeStore(Vector, InstallerPanelStore, String, boolean, boolean)

    private static int indexOfClass(Vector stores, String className) {
        if (className == null) {
            return -1;
        }
        for (int i = 0; i < stores.size(); i++) {
            if (className.equals(((InstallerPanelStore) stores.elementAt(i)).className)) {
                return i;
            }
        }
        return -1;
    } // indexOfClass(Vector, String)

    /**
     * @param className Name of a panel class.
     * @return The index of the panel of that class, -1 if there is none.
     */
    public int findClassIndex(String className) {
        return indexOfClass(panelStores, className);
    }

    /**
     * @return The number of changes made to the panel list so far.
     */
    public int getChangeIndex() {
        return changeIndex;
    }

    public int numPanels() {
        return panelStores.size();
    }

    public InstallerPanelStore getPanelStoreAt(int index) {
        return (InstallerPanelStore) panelStores.elementAt(index);
    }

    /**
     * @return The index of the current panel, -1 before the first panel.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * @return The current panel, <code>null</code> before the first panel.
     */
    public InstallerPanelStore currentInstallerPanelStore() {
        return (currentIndex < 0 || currentIndex >= panelStores.size()) ? null : getPanelStoreAt(currentIndex);
    }

    /**
     * @return <code>true</code> if no enabled panel store follows the current panel.
     */
    public boolean currentInstallerPanelIsLast() {
        for (int i = currentIndex + 1; i < panelStores.size(); i++) {
            if (getPanelStoreAt(i).enabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param store A panel store.
     * @return <code>true</code> if the panel comes from the loaded installer, not from the bootstrap panels.
     */
    public boolean isInstallerPanel(InstallerPanelStore store) {
        return panelStores.indexOf(store) >= numBootstrapPanels;
    }

} // class InstallerPanelManager
