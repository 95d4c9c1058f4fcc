/*
 * Drives the Advanced Options dialog as a user would: open or show starts the installer or
 * uninstaller window through Gui, clicks the Welcome panel's Advanced button and finds the dialog
 * by its title. Each test fills tab fields on the event thread, clicks OK or a tab button through
 * Gui.click, and compares the returned message box texts with resource bundle messages; an empty
 * list means the input was accepted. Accepted values are then checked in the command line args of
 * DistMan.installerAccess and in DebugLog. The setUp and tearDown pair moves user.home and
 * java.io.tmpdir to a temporary folder and restores them, with the log settings, afterwards.
 */
package com.wm.distman.install;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import standin.InstallerServer;

/** The Advanced Options dialog, opened in-process with the Welcome panel's Advanced button. */
public class AdvancedOptionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * System properties and DebugLog settings are JVM-wide, so the values saved here are put back
     * in tearDown to keep them from leaking into later tests.
     */
    private String home, tmpDir;
    private File defaultLog;
    private DistManGUI gui;
    private JDialog dialog;

    @Before
    public void setUp() {
        home = System.getProperty("user.home");
        tmpDir = System.getProperty("java.io.tmpdir");
        // SAGEnv reads SAGconf.xml from user.home, so each test starts in an empty home with no
        // server URL or proxy remembered from earlier runs.
        System.setProperty("user.home", tmp.getRoot().getPath());
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        // The log file is reset to its default and recorded, so tests can check that Cancel or a
        // refused entry leaves that default log in place.
        DebugLog.setDebugLogFile(null);
        defaultLog = DebugLog.getDebugLogFile();
    }

    @After
    public void tearDown() throws Exception {
        // A dialog left open by a failed assertion is cancelled first, so the window can close and
        // the next test finds only its own dialog.
        if (dialog != null && dialog.isShowing()) Gui.click(button(dialog, "DistMan.cancelButton"));
        if (gui != null) Gui.close(gui);
        System.setProperty("user.home", home);
        System.setProperty("java.io.tmpdir", tmpDir);
        DebugLog.setDebugLevel(InstallerClientGlobals.DEFAULT_LOG_LEVEL);
        DebugLog.setDebugToErr(false);
        DebugLog.setDebugLogFile(null);
    }

    @Test
    public void okCommitsTheTabsToTheRun() throws Exception {
        open();
        // tab returns null when the tabbed pane holds no component of that class.
        assertNull("JVM & bits: 64-bit Windows only", tab(AdvancedInstallPanelTabJVM.class));
        AdvancedInstallPanelTabServer server = tab(AdvancedInstallPanelTabServer.class);
        // Without -url the box starts clear, so this click turns on the URL field.
        Gui.click(server.urlBox);
        set(server.urlField, "127.0.0.1:9/dm/wm98");
        File log = new File(tmp.getRoot(), "run.log");
        // Combo index 5 is committed as debug level 19, as the assertions below expect.
        setLog(5, log.getPath());
        File dir = tmp.newFolder("cache"), list = tmp.newFile("cache.txt");
        // Each addCache returns the message texts of its Add click; a total of 0 means both
        // entries were accepted without a warning.
        assertEquals(0, addCache(dir.getPath()).size() + addCache(list.getPath()).size());
        assertEquals(0, ok().size());
        assertFalse(dialog.isShowing());
        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
        assertEquals("http://127.0.0.1:9/dm/wm98", cla.getURLBase());
        assertEquals(cla.getURLBase(), DistMan.installerAccess.getDSConnect().getURLBase());
        assertEquals(19, DebugLog.getDebugLevel());
        assertEquals(log, DebugLog.getDebugLogFile());
        // Cache entries are committed as one comma-separated string, with the entry added last
        // first.
        assertEquals(list + "," + dir, cla.getCacheImages());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        // Starting with -url selects the box and gives a known value, so the test can show that
        // Cancel keeps it.
        open("-url", "http://127.0.0.1:9/dm/wm97");
        AdvancedInstallPanelTabServer server = tab(AdvancedInstallPanelTabServer.class);
        assertTrue(server.urlBox.isSelected());
        set(server.urlField, "http://127.0.0.1:9/dm/wm98");
        setLog(5, tmp.getRoot() + "/run.log");
        addCache(tmp.getRoot().getPath());
        Gui.click(button(dialog, "DistMan.cancelButton"));
        assertFalse(dialog.isShowing());
        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
        assertEquals("http://127.0.0.1:9/dm/wm97", cla.getURLBase());
        assertNull(cla.getCacheImages());
        assertEquals(defaultLog, DebugLog.getDebugLogFile());
        assertEquals(InstallerClientGlobals.DEFAULT_LOG_LEVEL, DebugLog.getDebugLevel());
    }

    @Test
    public void serverTabRefusesEmptyAndMalformedURLs() throws Exception {
        open();
        AdvancedInstallPanelTabServer server = tab(AdvancedInstallPanelTabServer.class);
        Gui.click(server.urlBox);
        set(server.urlField, " ");
        // A blank field is refused as empty; "port" is not a number, so the next URL is refused as
        // malformed.
        assertEquals(says("errorEmptyServerUrl"), ok());
        set(server.urlField, "http://server:port/dm");
        assertEquals(says("invalidURLEntered"), ok());
        assertNull(DistMan.installerAccess.getCommandLineArgs().getURLBase());
    }

    @Test
    public void loggingTabRefusesFolderAndUnwritableFileAndKeepsTheLog() throws Exception {
        open();
        // The unwritable path sits under folders that do not exist.
        String folder = tmp.getRoot().getPath(), unwritable = folder + "/no/dir/run.log";
        setLog(5, folder);
        assertEquals(says("errorNotFile", folder), ok());
        setLog(5, unwritable);
        assertEquals(says("debugIsUnwritableError", unwritable), ok());
        assertEquals(defaultLog, DebugLog.getDebugLogFile());
        // blank: the default log, which is left as it is
        setLog(5, "");
        // A blank file name is accepted: the level is still committed as 19 while the log file
        // stays the default, and the log must not record a switch to "-> default".
        assertEquals(0, ok().size());
        assertEquals(defaultLog, DebugLog.getDebugLogFile());
        assertEquals(19, DebugLog.getDebugLevel());
        assertFalse(new String(Files.readAllBytes(defaultLog.toPath()), "UTF-8").contains("-> default"));
    }

    @Test
    public void cachingTabRefusesEmptyDuplicateAndMissingEntries() throws Exception {
        open();
        String dir = tmp.getRoot().getPath(), missing = dir + "/missing";
        // An empty path is refused, the first add succeeds, and the same path is refused as a
        // duplicate even with a trailing space, which the warning quotes as typed.
        assertEquals(says("cachedEmptyWarning"), addCache(""));
        assertEquals(0, addCache(dir).size());
        assertEquals(says("cachedDuplicateWarning", dir), addCache(dir));
        assertEquals(says("cachedDuplicateWarning", dir + " "), addCache(dir + " "));
        assertEquals(says("cachedNotExistWarning", missing), addCache(missing));
        assertEquals(0, ok().size());
        // Only the single accepted entry is committed.
        assertEquals(dir, DistMan.installerAccess.getCommandLineArgs().getCacheImages());
    }

    @Test
    public void scriptsTabRefusesBlankRelativeFolderAndEmptyScripts() throws Exception {
        open();
        AdvancedInstallPanelTabScripts scripts = tab(AdvancedInstallPanelTabScripts.class);
        Gui.click(scripts.boxUseScript);
        JTextField field = scripts.readFileFields.fieldFilePath;
        set(field, " ");
        assertEquals(says("scriptBlank"), ok());
        // a relative path is asked about: Cancel keeps it, OK makes it absolute
        set(field, "rel.txt");
        // The answers given to ok are the buttons for the message boxes that come up: Cancel on
        // the relative-path question yields one message and keeps the text as typed.
        assertEquals(1, ok(msg("DistMan.cancelButton")).size());
        assertEquals("rel.txt", field.getText());
        String abs = new File("rel.txt").getAbsolutePath();
        // With OK the path is made absolute, and the second message then reports that the absolute
        // file cannot be read.
        assertEquals(msg("AdvancedInstallPanel.scriptNoReadError", abs), ok(msg("DistMan.OKButton")).get(1));
        assertEquals(abs, field.getText());
        File script = tmp.newFile("script.txt");
        // A folder and an empty file are both refused as unreadable scripts.
        for (String name : new String[] {tmp.getRoot().getPath(), script.getPath()}) {
            set(field, name);
            assertEquals(says("scriptNoReadError", name), ok());
        }
        assertNull(DistMan.installerAccess.getCommandLineArgs().getSilentFilename());
    }

    @Test
    public void uninstallersSilentTabChecksAndCommitsTheExitBehaviour() throws Exception {
        // false opens the uninstaller's window, pointed at the temp folder by -installDir.
        show(false, "-installDir", tmp.getRoot().getPath());
        AdvancedInstallPanelTabSilent silent = tab(AdvancedInstallPanelTabSilent.class);
        Gui.click(silent.uninstallAllBox);
        Gui.click(silent.exitBehaviourFields.radioExitAfter);
        set(silent.exitBehaviourFields.fieldSeconds, "soon");
        assertEquals(says("exitSecondsError", "soon"), ok());
        set(silent.exitBehaviourFields.fieldSeconds, "5");
        // Numeric seconds are accepted and commit both silent mode and the error wait.
        assertEquals(0, ok().size());
        assertTrue(DistMan.installerAccess.isSilentInstall());
        assertEquals(5, DistMan.installerAccess.getScriptErrorSeconds());
    }

    @Test
    public void imagesTabRefusesBlankMissingAndNonImageFiles() throws Exception {
        open();
        AdvancedInstallPanelTabImages images = tab(AdvancedInstallPanelTabImages.class);
        Gui.click(images.boxUseImage);
        // Turning on the image box with no path is refused at once.
        assertEquals(says("imageIsBlank"), ok());
        File zip = new File(tmp.getRoot(), "image.zip");
        set(images.readFileFields.fieldFilePath, zip.getPath());
        assertEquals(says("fileNoExistError", zip.getPath()), ok());
        Files.write(zip.toPath(), "no zip".getBytes("UTF-8"));
        // Only the start of the message is compared, built with an empty detail and trimmed, since
        // the detail of the zip error can vary.
        assertTrue(ok().get(0).startsWith(msg("AdvancedInstallPanel.badZipFileError", zip.getPath(), "").trim()));
        // A real zip holding only install.prop is still refused for missing entries.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("install.prop"));
        }
        assertEquals(says("installImageMissingEntries", zip.getPath()), ok());
        assertNull(DistMan.installerAccess.getCommandLineArgs().getImageFile());
    }

    @Test
    public void serverURLAndProxyOfALoginAreOfferedNextTime() throws Exception {
        InstallerServer server = ClientRun.server();
        String url = server.getURL() + "/dm/wm98", proxy = "127.0.0.1:" + new URL(url).getPort();
        try {
            // The console run answers each of its prompts with Enter, logs in with the given user,
            // password and HTTP proxy, and must exit with 0.
            ClientRun r = ClientRun.console(tmp.getRoot(), "\n\n\n\n\n\n\n\n\n\n",
                                            "-url", url, "-user", "installer", "-pass", "secret", "-httpProxy", proxy);
            assertEquals(r.toString(), 0, r.exitCode);
        } finally {
            // The server is stopped even when the run fails, so its port is freed.
            server.stop();
        }
        // A new SAGEnv rereads SAGconf.xml, which the console run wrote under the temporary home.
        SAGEnv env = new SAGEnv(DistMan.installerAccess);
        assertEquals(url, env.getLastServerURL().toExternalForm());
        assertEquals(proxy, env.getLastProxy().getHost() + ":" + env.getLastProxy().getPort());
        open();
        AdvancedInstallPanelTabServer tab = tab(AdvancedInstallPanelTabServer.class);
        // A remembered URL fills the field but leaves the box clear.
        assertFalse(tab.urlBox.isSelected());
        assertEquals(url, tab.urlField.getText());
    }

    // ===== helpers

    private static String msg(String key, String... args) {
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key, args);
    }

    /** The message of the dialog's key, as a list of message box texts. */
    private static List<String> says(String key, String... args) {
        // A single message box, so the expected list has one element.
        return Arrays.asList(msg("AdvancedInstallPanel." + key, args));
    }

    /** Starts the installer window with the command line args, as a user does, and opens the dialog. */
    private void open(String... args) throws Exception {
        show(true, args);
    }

    /** Starts the window of an installer (install) or uninstaller run and clicks the Advanced button of its Welcome panel. */
    private void show(boolean install, String... args) throws Exception {
        gui = Gui.open(install, args);
        AbstractButton advanced = null;
        // Polls every 50 ms for up to 30 seconds; the Advanced button is clicked only once,
        // through invokeLater, so the click runs on the event thread without this loop waiting for
        // it.
        for (long end = System.currentTimeMillis() + 30000; dialog == null; Thread.sleep(50)) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            if (advanced == null && (advanced = Gui.find(gui.mainFrame, AbstractButton.class, msg("Welcome.advancedLabel"))) != null) {
                SwingUtilities.invokeLater(advanced::doClick);
            }
            for (Window w : Window.getWindows()) {
                // The dialog is told apart from other windows by its localized title.
                if (w instanceof JDialog && w.isShowing() && msg("AdvancedInstallPanel.title").equals(((JDialog) w).getTitle())) {
                    dialog = (JDialog) w;
                }
            }
        }
    }

    private <T> T tab(Class<T> type) {
        // A null text makes Gui.find take the first tabbed pane, whose children are the tabs.
        for (Component c : Gui.find(dialog, JTabbedPane.class, null).getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    private static AbstractButton button(Container c, String key) {
        return Gui.find(c, AbstractButton.class, msg(key));
    }

    private static void set(JTextField field, String text) throws Exception {
        // invokeAndWait puts the text in place on the event thread before the next click reads it.
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    private void setLog(int level, String file) throws Exception {
        AdvancedInstallPanelTabLogging logging = tab(AdvancedInstallPanelTabLogging.class);
        SwingUtilities.invokeAndWait(() -> logging.debugLevelComboBox.setSelectedIndex(level));
        set(logging.debugFileField, file);
    }

    private List<String> addCache(String path) throws Exception {
        AdvancedInstallPanelTabCaching caching = tab(AdvancedInstallPanelTabCaching.class);
        set(Gui.find(caching, JTextField.class, null), path);
        return Gui.click(button(caching, "AdvancedInstallPanel.cachedAddLabel"));
    }

    private List<String> ok(String... answers) throws Exception {
        // Returns the texts of the message boxes the OK click brings up, empty when the dialog
        // accepts.
        return Gui.click(button(dialog, "DistMan.OKButton"), answers);
    }
}
