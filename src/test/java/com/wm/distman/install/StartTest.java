/*
 * Drives the client as a user would: its Swing window runs in this JVM, while console and debug
 * runs use child JVMs; the line wrapping document is also checked. window() creates the window on
 * first use, keeps it in the static frame and hands it to later tests; at class end it is only
 * hidden, since closing it ends the run. Without a display, the window tests are skipped by an
 * assumption rather than failed. Components are found by the text of client bundle keys, showing
 * ones only, and clicks and key presses go through the event queue while Gui.waitFor polls for
 * their effect.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.wm.g11n.text.LineWrappedDocument;

/** The window (in this JVM: nothing here calls System.exit), the console, the debug log, About. */
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final ResourceBundle RB = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
    /**
     * Created once by window() and shared by every window test.
     */
    private static JFrame frame;

    /** The installer window as a user starts it, showing the Welcome panel. */
    private static synchronized JFrame window() throws Exception {
        // Skips the test, rather than failing it, when there is no display.
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
        if (frame == null) {
            // launch returns before the window shows, so the test waits for its title, then waits
            // until Cancel and the Welcome text are showing.
            new DistManMain(true, new String[0]).launch();
            frame = (JFrame) waitFor(RB.getString("DistMan.installMainTitle"));
            Gui.waitFor(() -> find(frame, "DistMan.cancelButton") != null && component(frame, RB.getString("WelcomeWizardPanel.advantageText"), true) != null);
        }
        return frame;
    }

    @AfterClass
    public static void hideWindow() {
        if (frame != null) frame.setVisible(false); // not dispose(): closing the window ends the run
    }

    @Test
    public void windowShowsWelcomePanelAndCancelAsksToConfirm() throws Exception {
        JFrame f = window();
        // The size comes from the default install vars for width and height.
        assertEquals(800, f.getWidth()); // distman/install/width and height
        assertEquals(600, f.getHeight());
        assertEquals(WelcomeWizardPanel.class.getName(),
                     DistMan.installerAccess.getInstallerPanelManager().currentInstallerPanelStore().className);
        assertNotNull(find(f, "DistMan.aboutInstallerText"));
        assertNotNull(find(f, "DistMan.nextButton"));
        // find only matches showing components, so null means Back is not shown.
        assertNull("no Back on the first panel", find(f, "DistMan.prevButton"));

        click(find(f, "DistMan.cancelButton"));
        // With a null title, any showing dialog matches; the window is a frame, so only the
        // confirmation can match.
        Window confirm = waitFor(null);
        assertNotNull(component(confirm, RB.getString("DistMan.cancelPrompt"), true));
        // Answering No leaves the window open, records no exit code and leaves the userCancel var
        // unset.
        click(find(confirm, "DistMan.noButton"));
        Gui.waitFor(() -> showingDialog(null) == null);
        assertTrue(f.isShowing());
        assertNull(Cleanup.getExitCode());
        assertNull(DistMan.installerAccess.getInstallVar("com/wm/distman/custominstall/userCancel"));
    }

    @Test
    public void aboutLinkTakesFocusAndOpensAboutDialog() throws Exception {
        JFrame f = window();
        final Component link = find(f, "DistMan.aboutInstallerText");
        // Enter and Space need the keyboard focus: Tab must reach the links
        assertTrue("Tab reaches the About link", tabCycle(f).contains(link));
        assertTrue("Tab reaches the Welcome link", tabCycle(f).contains(find(f, "WelcomeWizardPanel.advantageBrowserURL")));

        // The Space press is dispatched on the event thread to the link, which opens the About
        // dialog.
        SwingUtilities.invokeLater(() -> link.dispatchEvent(
            new KeyEvent(link, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' ')));
        Window about = waitFor(RB.getString("AboutInstallerDialog.title"));
        String version = new InstallerVersion().getInstallerVersion(); // "Version 9.7.0.0.179 080714"
        // The build is the second space-separated word of the version string.
        String[] expected = { RB.getString("AdvancedInstallPanel.aboutText1"), "Build: " + version.split(" ")[1],
            "Java version: " + System.getProperty("java.runtime.version"), "Java home: " + System.getProperty("java.home"),
            RB.getString("DistMan.copyright1") };
        for (String text : expected) {
            assertNotNull(text, component(about, text, true));
        }
        assertTrue("Tab reaches the licenses link", tabCycle(about).contains(find(about, "DistMan.copyrightBrowserText")));
        // Closing with OK leaves no dialog showing, so later tests start from the bare window.
        click(find(about, "DistMan.OKButton"));
        Gui.waitFor(() -> showingDialog(null) == null);
    }

    @Test
    public void consoleShowsWelcomePromptAndAnswersMoveOnOrExit() throws Exception {
        // Next, the proxy panel's SSL question (default), then exit there; its connection test needs no server
        ClientRun r = ClientRun.console("n\n\nx\n", "-url", "http://127.0.0.1:1/dm");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.out, r.out.contains(RB.getString("DistMan.installWelcomeText")));
        assertTrue(r.out, r.out.contains("n) " + RB.getString("DistManConsole.nextExitText")));
        assertTrue(r.out, r.out.contains(RB.getString("DistManConsole.nextBackExitText")));
    }

    @Test
    public void debugSwitchesLogAtTheChosenLevel() throws Exception {
        // the JVM option goes in front of the main class: the log file is in the Java temp folder
        String temp = "-Djava.io.tmpdir=" + tmp.getRoot();
        // With -debugLvl verbose and -debugOut, DMC trace lines go to stdout and to installLog.txt
        // in java.io.tmpdir, which here is the temp folder.
        ClientRun verbose = ClientRun.run(null, "x\n", temp, ClientRun.INSTALL, "-console", "-debugLvl", "verbose", "-debugOut");
        assertEquals(verbose.toString(), 0, verbose.exitCode);
        assertTrue(verbose.out, verbose.out.contains("DMC> user entered 'x' (exit)"));
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "installLog.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("DMC> user entered 'x' (exit)"));

        // -debug alone: stderr at the default level (info): the exit line, no trace lines
        ClientRun info = ClientRun.run(null, "x\n", temp, ClientRun.INSTALL, "-console", "-debug");
        assertTrue(info.out, info.out.contains("CU> exit with code 0"));
        // The absence of DMC lines shows that info is below verbose.
        assertFalse(info.out, info.out.contains("DMC> "));
    }

    /** The line wrapping text document: a word wider than the wrap width, tabs of size zero, no font metrics yet. */
    @Test(timeout = 20000)
    public void wrappedDocumentBreaksItsLines() throws Exception {
        // Every character measures 10, so widths can be counted by hand.
        FontMetrics tenPixels = new FontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12)) {
            public int charWidth(char c) { return 10; }
        };
        LineWrappedDocument narrow = new LineWrappedDocument();
        // A wrap width of 5 is narrower than one 10-wide letter, so each letter of the
        // eight-letter word gets its own row, which makes more than 8 rows.
        narrow.setWrappingParams(5, tenPixels, true);
        narrow.insertString(0, "aa bbbbbbbb", null);
        assertTrue("a line for each letter of the long word", narrow.getRows() > 8);

        LineWrappedDocument tabs = new LineWrappedDocument();
        // With tab size 0 and a width of 100, "a\tb" fits in one row and "c" takes the second, so
        // 2 rows.
        tabs.putProperty("tabSize", Integer.valueOf(0));
        tabs.setWrappingParams(100, tenPixels, true);
        tabs.insertString(0, "a\tb\nc", null);
        assertEquals(2, tabs.getRows());

        LineWrappedDocument noMetrics = new LineWrappedDocument();
        // With no font metrics set, only the newline breaks the text, which gives 2 rows.
        noMetrics.setWidth(100);
        noMetrics.insertString(0, "a\nb", null);
        assertEquals(2, noMetrics.getRows());
    }

    // ---- Swing lookups ----

    /** Waits for a showing frame or dialog with the title (null: any dialog). */
    private static Window waitFor(String title) throws Exception {
        Gui.waitFor(() -> showingDialog(title) != null);
        return showingDialog(title);
    }

    /**
     * A title matches a JDialog's or a JFrame's title; a null title accepts any showing JDialog
     * but never a frame.
     */
    private static Window showingDialog(String title) {
        for (Window w : Window.getWindows()) {
            String t = (w instanceof JDialog) ? ((JDialog) w).getTitle() : (w instanceof JFrame) ? ((JFrame) w).getTitle() : null;
            if (w.isShowing() && (title == null ? w instanceof JDialog : title.equals(t))) return w;
        }
        return null;
    }

    private static List<Component> tabCycle(Window w) {
        FocusTraversalPolicy policy = w.getFocusTraversalPolicy();
        List<Component> cycle = new ArrayList<Component>();
        // Follows the window's focus policy from its first component until it returns null or
        // repeats a component, so a cyclic policy still ends.
        for (Component c = policy.getFirstComponent(w); c != null && !cycle.contains(c); c = policy.getComponentAfter(w, c)) {
            cycle.add(c);
        }
        return cycle;
    }

    private static void click(Component button) {
        // doClick runs on the event thread; the component must be an AbstractButton or the cast
        // fails there.
        SwingUtilities.invokeLater(() -> ((AbstractButton) button).doClick());
    }

    /** The showing component with the text of the bundle key. */
    private static Component find(Container root, String key) {
        return component(root, RB.getString(key), false);
    }

    /** The showing label, button or text (DMLabel) with the text, or containing it. */
    private static Component component(Container root, String text, boolean part) {
        // part chooses between a substring match and an exact match on the component's text.
        return Gui.find(root, c -> c.isShowing() && Gui.text(c) != null && (part ? Gui.text(c).contains(text) : Gui.text(c).equals(text)));
    }
}
