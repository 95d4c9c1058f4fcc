/*
 * Drives InstallerPanelManager directly, with no server. It checks which bootstrap panels the
 * uninstaller and the installer get, how loaded panel stores are ordered by stage, by before,
 * after and right-before links and by rankBias, and how a panel of a class already present
 * replaces the old one. It also checks how DistManConsole's stepping skips panels not enabled for
 * the current mode. The nested classes exist only to give distinct class names, store builds a
 * store, and names turns the list into short names for comparison.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The panel list: bootstrap panels, ordering of the loaded panels, moving next and back. */
public class PanelManagerTest {

    /** Loaded panels: A, B, C, D are shown on the console too, W only in a window; X is an action panel. */
    public static class A extends GenericInstallerWizardPanel { public boolean isConsoleEnabled() { return true; } }
    /**
     * B, C and D inherit console enablement from A and differ only in class name.
     */
    public static class B extends A { }
    public static class C extends A { }
    public static class D extends A { }
    /**
     * W overrides nothing; the navigation test shows that this default keeps it off the console.
     */
    public static class W extends GenericInstallerWizardPanel { }
    /**
     * The navigation test shows that a forward step stops on this action panel but a back step
     * passes it.
     */
    public static class X extends GenericInstallerActionPanel { }

    /**
     * The store is made by the manager and loaded through this test's class loader, but it is not
     * added to the list; insertPanels orders it by the stage and rankBias set here.
     */
    private static InstallerPanelStore store(InstallerPanelManager ipm, Class<?> c, int stage, double rankBias) {
        InstallerPanelStore s = ipm.createPanelStore(c.getName(), PanelManagerTest.class.getClassLoader());
        s.stage = stage;
        s.rankBias = rankBias;
        return s;
    }

    private static List<String> names(InstallerPanelManager ipm) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < ipm.numPanels(); i++) {
            String n = ipm.getPanelStoreAt(i).className;
            // Drops the package and the nested-class prefix:
            // "com.wm.distman.install.PanelManagerTest$A" becomes "A", and a bootstrap panel keeps
            // its simple name.
            names.add(n.substring(n.lastIndexOf('.') + 1).replace("PanelManagerTest$", ""));
        }
        return names;
    }

    @Test
    public void bootstrapThenLoadedPanelsByStageConstraintsAndRankBias() {
        InstallerAccess ia = new InstallerAccess();
        ia.setInstaller(false);
        InstallerPanelManager ipm = new InstallerPanelManager(ia);
        ipm.insertBootstrapPanels(false);
        assertEquals(Arrays.asList("WelcomeWizardPanel", "DLInitFilesProgressPanel"), names(ipm));

        ia.setInstaller(true);
        // Called again after the switch; the five names show that the list is rebuilt for the
        // installer, not appended to the two uninstaller panels.
        ipm.insertBootstrapPanels(false);
        assertEquals(Arrays.asList("WelcomeWizardPanel", "CheckConnectWizardPanel", "UserPassWizardPanel",
                                   "DLInitFilesProgressPanel", "JVMCheckWizardPanel"), names(ipm));
        int boot = ipm.numPanels();
        // The last bootstrap panel is made current so the test can check that inserting panels
        // does not move it.
        ipm.setCurrentIndex(boot - 1);
        InstallerPanelStore current = ipm.currentInstallerPanelStore();

        InstallerPanelStore c = store(ipm, C.class, InstallerPanelStore.PRODSELECT_STAGE, 0);
        c.afterClass = A.class.getName();
        InstallerPanelStore w = store(ipm, W.class, InstallerPanelStore.INSTALLEND_STAGE, 9);
        w.rightBeforeClass = D.class.getName();
        InstallerPanelStore x = store(ipm, X.class, InstallerPanelStore.PRODSELECT_STAGE, 5);
        x.beforeClass = D.class.getName(); // another stage: no effect
        int changes = ipm.getChangeIndex();
        ipm.insertPanels(new Vector<InstallerPanelStore>(Arrays.asList(
            store(ipm, D.class, InstallerPanelStore.INSTALLEND_STAGE, 1), w, c, x,
            store(ipm, A.class, InstallerPanelStore.PRODSELECT_STAGE, 2),
            store(ipm, B.class, InstallerPanelStore.PRODSELECT_STAGE, 1))));
        // The ProdSelect stage comes before InstallEnd. Within it a lower rankBias goes first:
        // B(1), then A(2), then C, which must follow A, then X(5). In InstallEnd, W(9) sits right
        // before D(1) despite its higher bias.
        assertEquals(Arrays.asList("B", "A", "C", "X", "W", "D"), names(ipm).subList(boot, ipm.numPanels()));
        // The change index grows with the insertion, so a caller can tell that the list changed.
        assertTrue(ipm.getChangeIndex() > changes);
        assertSame(current, ipm.currentInstallerPanelStore());
        // A bootstrap store is not counted as an installer panel; a loaded one is.
        assertFalse(ipm.isInstallerPanel(current));
        assertTrue(ipm.isInstallerPanel(c));

        // a panel of a class already there replaces it
        InstallerPanelStore a2 = store(ipm, A.class, InstallerPanelStore.PRODSELECT_STAGE, 0);
        ipm.insertPanels(new Vector<InstallerPanelStore>(Arrays.asList(a2)));
        // The new A has rank 0, so A(0) moves ahead of B(1), and C(0), bound to follow A, moves
        // with it.
        assertEquals(Arrays.asList("A", "C", "B", "X", "W", "D"), names(ipm).subList(boot, ipm.numPanels()));
        // The class's index points at the new store, so the old A was replaced, not duplicated.
        assertSame(a2, ipm.getPanelStoreAt(ipm.findClassIndex(A.class.getName())));

        ipm.setCurrentIndex(ipm.numPanels() - 2);
        assertFalse(ipm.currentInstallerPanelIsLast());
        // With D, the last panel, disabled, W counts as last, so the check ignores disabled panels
        // after the current one.
        ipm.getPanelStoreAt(ipm.numPanels() - 1).enabled = false;
        assertTrue(ipm.currentInstallerPanelIsLast());
    }

    @Test
    public void navigationSkipsPanelsNotEnabledForTheMode() {
        DistManConsole dm = new DistManConsole(true, new CommandLineArgs(true, new String[] {"-console"}));
        InstallerPanelManager ipm = dm.installerPanelManager;
        // The current panel is set to the console's last bootstrap panel, so the first forward
        // step goes into the loaded panels.
        ipm.setCurrentIndex(ipm.numPanels() - 1);
        ipm.insertPanels(new Vector<InstallerPanelStore>(Arrays.asList(
            store(ipm, A.class, InstallerPanelStore.PRODSELECT_STAGE, 1),
            store(ipm, W.class, InstallerPanelStore.PRODSELECT_STAGE, 2),
            store(ipm, X.class, InstallerPanelStore.PRODSELECT_STAGE, 3),
            store(ipm, B.class, InstallerPanelStore.PRODSELECT_STAGE, 4))));

        assertEquals("A", move(dm, 1));
        assertFalse(dm.firstPanel);
        assertEquals("X", move(dm, 1)); // W is not shown on the console
        assertEquals("B", move(dm, 1));
        assertTrue(dm.lastPanel);
        assertEquals("A", move(dm, 0)); // back: past the action panel and W

        // With console mode off, W is enabled, so a forward step from A now stops there.
        DistMan.installerAccess.setConsoleInstall(false);
        assertEquals("W", move(dm, 1));
    }

    /** One step as the front ends take it: skip what is not shown. */
    private static String move(DistMan dm, int direction) {
        // A direction of 1 steps forward and 0 steps back. The loop goes on until a step succeeds
        // onto an enabled panel; if no such panel can be reached in that direction, it does not
        // return.
        while (!dm.grabNextPanel(direction) || !dm.panelIsEnabledCheck()) { }
        String n = dm.currentInstallerPanelStore.className;
        return n.substring(n.lastIndexOf('$') + 1);
    }
}
