package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InstallerServer;

/** The uninstaller over an installed product's own installer files. */
public class UninstallTest {

    /**
     * One folder for the whole class: install() fills it once, the tests add their script files to
     * it, and its root is handed to every run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final ResourceBundle RB = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
    /** the stand-in installer's FinishedWizardPanel texts, less the version */
    private static final String INSTALLED = " installed these products:";
    /**
     * The heading shown when the products are offered for installing rather than listed as
     * installed, as in the revert run.
     */
    private static final String OFFERS = " offers these products:";
    /**
     * The product line that the last panel is expected to list, in both modes.
     */
    private static final String PRODUCT = "e2ei/11/DistMan_9.7/Sample";
    private static File installed;
    private static File revert;

    /** A console uninstall run after "Uninstall everything" on the Advanced Options Silent tab (window only). */
    public static class SilentTab {
        public static void main(String[] args) {
            // Built first from the run's arguments; start() comes only after the tab has committed
            // the "uninstall everything" choice, and not at all when okToContinue refuses it.
            DistMan dm = new DistManConsole(false, new CommandLineArgs(false, args));
            AdvancedInstallPanelTabSilent tab = new AdvancedInstallPanelTabSilent(new JPanel(), new JTabbedPane(), new Hashtable(), null);
            tab.init();
            tab.populateGUI();
            tab.setUninstallAllBoxSelected(true);
            if (tab.okToContinue()) {
                tab.commitChanges();
                dm.start();
            }
        }
    }

    /** Installed folders: the stand-in server's installer jar in install/jars, its install properties in install/products. */
    @BeforeClass
    public static void install() throws Exception {
        installed = tmp.newFolder("installed");
        revert = tmp.newFolder("revert");
        InstallerServer server = ClientRun.server();
        try {
            String base = server.getURL() + "/dm/wm98";
            byte[] props = ClientRun.download(base, null), jar = ClientRun.download(base, "custominstall.jar");
            // Both folders get the same bytes, so the revert run and the uninstall runs start from
            // identical installed files.
            for (File dir : new File[] {installed, revert}) {
                // createDirectories returns the directory's path, so the parent folders exist
                // before the file is written into install/products or install/jars.
                Files.write(Files.createDirectories(dir.toPath().resolve("install/products")).resolve("install.prop"), props);
                Files.write(Files.createDirectories(dir.toPath().resolve("install/jars")).resolve("custominstall.jar"), jar);
            }
        } finally {
            server.stop();
        }
    }

    private static String msg(String key, Object... args) {
        // The key's text is a MessageFormat pattern, so placeholders such as {0} take args in
        // order, for example the folder path for the load text.
        return MessageFormat.format(RB.getString(key), args);
    }

    private static ClientRun run(String mainClass, String... args) throws Exception {
        return ClientRun.run(tmp.getRoot(), "", mainClass, args);
    }

    /** The uninstall run went from the Welcome panel through the loading of the installed files to the loaded panel. */
    private static void assertUninstalled(ClientRun r) {
        // Each check here uses r.toString() as its failure message.
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains(msg("DistMan.uninstallWelcomeText")));
        assertTrue(r.toString(), r.out.contains(msg("DLInitFilesProgressPanel.loadText", installed.getPath())));
        assertTrue(r.toString(), r.out.contains(INSTALLED) && r.out.contains(PRODUCT));
        // The install welcome must be absent, which shows that the run took the uninstall path.
        assertFalse(r.toString(), r.out.contains(msg("DistMan.installWelcomeText")));
    }

    @Test
    public void consoleUninstallLoadsTheInstalledFilesAndTheirPanels() throws Exception {
        ClientRun r = run(ClientRun.UNINSTALL, "-console", "-installDir", installed.getPath());
        assertUninstalled(r);
        // A console run ends on the finish choice, printed as the f key's text, then ") ", then
        // the finish text.
        assertTrue(r.toString(), r.out.contains(msg("DistManConsole.fText") + ") " + msg("DistManConsole.finishText")));
    }

    @Test
    public void silentUninstallFromAScriptOrTheSilentTab() throws Exception {
        // newFile makes an empty file, so the scripted run reads a script with no entries.
        File script = tmp.newFile("uninstall.script");
        ClientRun r = run(ClientRun.UNINSTALL, "-console", "-installDir", installed.getPath(), "-readUninstallScript", script.getPath());
        assertUninstalled(r);
        // No choice prompt is printed: nothing stopped to ask, as in an unattended run.
        assertFalse(r.toString(), r.out.contains(msg("DistManConsole.selectText")));
        // The Silent tab's "uninstall everything" replaces the script here, and the run must end
        // the same way.
        r = run(SilentTab.class.getName(), "-console", "-installDir", installed.getPath());
        assertUninstalled(r);
        assertFalse(r.toString(), r.out.contains(msg("DistManConsole.selectText")));
    }

    @Test
    public void uninstallScriptSwitchesForceUninstallMode() throws Exception {
        File script = tmp.newFile("force.script");
        for (String sw : new String[] {"-readUninstallScript", "-writeUninstallScript", "-editUninstallScript"}) {
            // With any of the three script switches, the install main class still runs as an
            // uninstaller, so the shared uninstall checks hold for each switch.
            assertUninstalled(run(ClientRun.INSTALL, "-console", "-installDir", installed.getPath(), sw, script.getPath()));
        }
    }

    @Test
    public void revertInstallTakesTheInstalledFilesAndStopsAtTheLastInstallEndPanel() throws Exception {
        // A product properties file under install/products/products; it is the only thing that
        // sets the revert folder apart from the uninstall one.
        File products = new File(revert, "install/products/products");
        products.mkdirs();
        Files.write(new File(products, "Sample.prop").toPath(), "version=9.7\n".getBytes("UTF-8"));
        ClientRun r = run(ClientRun.INSTALL, "-console", "-installDir", revert.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains(msg("DLInitFilesProgressPanel.loadText", revert.getPath())));
        // OFFERS, not INSTALLED: this run lists the products as an installer would.
        assertTrue(r.toString(), r.out.contains(OFFERS) && r.out.contains(PRODUCT));
        // no proxy or login step, and no question after the last panel: only the Welcome panel asks
        assertEquals(r.toString(), 1, r.out.split(msg("DistManConsole.selectText"), -1).length - 1);
    }

    @Test
    public void missingOrEmptyInstallDirIsRefused() throws Exception {
        // Three ways to give no folder: no -installDir at all, -installDir followed by another
        // switch, and -installDir with an empty value.
        for (String[] args : new String[][] {{"-console"}, {"-installDir", "-console"}, {"-console", "-installDir", ""}}) {
            ClientRun r = run(ClientRun.UNINSTALL, args);
            // Each form is refused with exit code 1 and the error text, before any Welcome panel.
            assertEquals(r.toString(), 1, r.exitCode);
            assertTrue(r.toString(), r.out.contains(msg("DistMan.noInstallDirError")));
            assertFalse(r.toString(), r.out.contains(msg("DistMan.uninstallWelcomeText")));
        }
    }
}
