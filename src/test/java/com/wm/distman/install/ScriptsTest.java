/*
 * Runs the installer in separate processes, mostly on the console and once in its window, against
 * a local installer server. The runs record scripts with -writeScript, replay them with
 * -readScript, edit one into another, and check failure on bad values, include lines, environment
 * references and -scriptVar overrides. The server and its data are set up once for the class, with
 * one more loaded panel that prints the InstallProducts value it receives, so each run's output
 * shows which value reached it. The script and load helpers write and read script files, and
 * ReadScript and TabDriver are main classes that ClientRun starts in a JVM of their own.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InstallerServer;

/** Recording, silent runs and editing of silent scripts, against the stand-in server. */
public class ScriptsTest {

    /**
     * A class rule: one folder for all the tests, so the server's data outlives single tests,
     * while each console run still gets a new subfolder as its home.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These fields are set once in startServer and shared by every test.
     */
    static InstallerServer server;
    static String base, port, url;

    /** The stand-in server; its installer has one more loaded panel, with the script key InstallProducts. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The returned folder holds install.prop and the installer's sources, which the next two
        // writes extend.
        Path data = ClientRun.serverData(tmp.newFolder("data")).toPath();
        // APPEND keeps the existing install.prop lines and adds the ProductsPanel entry in the
        // ProdSelect stage.
        Files.write(data.resolve("install.prop"), "panels/com.wm.distman.custominstall.ProductsPanel/stage=ProdSelect\n"
            .getBytes(), StandardOpenOption.APPEND);
        // installOkToContinue prints the value it was given and refuses an empty one, which the
        // noprod script in badValueEndsSilentRunWithOne relies on.
        Files.write(data.resolve("src/com/wm/distman/custominstall/ProductsPanel.java"), ("package com.wm.distman.custominstall;\n"
            + "public class ProductsPanel extends com.wm.distman.install.GenericInstallerWizardPanel {\n"
            + "  String products = \"Sample\";\n"
            + "  public boolean isConsoleEnabled() { return true; }\n"
            + "  public boolean isSilentEnabled() { return true; }\n"
            + "  public String getSilentInstallProducts() { return products; }\n"
            + "  public void setSilentInstallProducts(String p) { products = p; }\n"
            + "  public boolean installOkToContinue() { System.out.println(\"products \" + products);"
            + " return products.length() > 0; }\n}\n").getBytes());
        // Port 0 takes any free port; getURL reports the one chosen.
        server = new InstallerServer(0, data.toFile(), false);
        base = server.getURL() + "/dm/wm98";
        port = base.replaceAll(".*:(\\d+)/.*", "$1");
        url = "ServerURL=" + base.replace(":", "\\:");
    }

    @AfterClass
    public static void stopServer() {
        // The check covers a startServer that failed before the server was set.
        if (server != null) server.stop();
    }

    @Test
    public void recordedAnswersRunSilentlyOnConsoleAndInWindow() throws Exception {
        File rec = new File(tmp.getRoot(), "rec.txt");
        ClientRun r = console("-url", base, "-user", "installer", "-pass", "secret", "-httpProxy", "127.0.0.1:" + port,
                              "-writeScript", rec.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        Properties p = load(rec);
        // All six values go into one string, so a failure shows every recorded value at once.
        assertEquals(base + " installer secret 127.0.0.1 " + port + " Sample", p.getProperty("ServerURL") + " "
            + p.getProperty("Username") + " " + p.getProperty("Password") + " " + p.getProperty("ProxyHttpHost") + " "
            + p.getProperty("ProxyHttpPort") + " " + p.getProperty("InstallProducts"));

        // The appended line gives InstallProducts a second value after the recorded Sample; the
        // replay's output must show Chosen.
        Files.write(rec.toPath(), "InstallProducts=Chosen\n".getBytes(), StandardOpenOption.APPEND);
        r = console("-readScript", rec.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        // The proxy line shows that the replay took the proxy settings from the script as well.
        assertTrue(r.toString(), r.out.contains("HTTP 127.0.0.1:" + port) && r.out.contains("products Chosen")
                                 && r.out.contains("e2ei/11/DistMan_9.7/Sample"));
        // Without -console, the same script must still reach the panel with Chosen.
        r = ClientRun.run(tmp.newFolder(), null, ClientRun.INSTALL, "-readScript", rec.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains("products Chosen"));
    }

    /** Edit L into S: the Scripts tab's "edit" is -readScript L -writeScript S on the command line. */
    @Test
    public void editLoadsOneScriptAndSavesAnother() throws Exception {
        // Extra is a key no panel uses, so comparing the two scripts shows whether unknown keys
        // are kept.
        File l = script("l.txt", url, "Username=installer", "Password=secret", "InstallProducts=Chosen", "Extra=kept");
        byte[] before = Files.readAllBytes(l.toPath());
        File s = new File(tmp.getRoot(), "s.txt");
        ClientRun r = console("-readScript", l.getPath(), "-writeScript", s.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        // "[installer]" shows the script's user name offered as the default answer, so the edit
        // run stays interactive.
        assertTrue(r.toString(), r.out.contains("[installer]") && r.out.contains("products Chosen"));
        // S must equal L as properties, Extra included, while L itself keeps every byte.
        assertEquals(load(l), load(s));
        assertArrayEquals(before, Files.readAllBytes(l.toPath()));
    }

    @Test
    public void badValueEndsSilentRunWithOne() throws Exception {
        // The four cases are a wrong password, an empty user name, an empty product list that the
        // panel refuses, and a file that does not exist.
        File wrong = script("wrong.txt", url, "Username=installer", "Password=wrong");
        File[] scripts = { wrong, script("nouser.txt", url, "Username=", "Password=secret"),
            script("noprod.txt", url, "Username=installer", "Password=secret", "InstallProducts="),
            new File(tmp.getRoot(), "missing.txt") };
        for (File f : scripts) {
            ClientRun r = console("-readScript", f.getPath());
            assertEquals(f + ": " + r, 1, r.exitCode);
            assertTrue(r.toString(), r.out.contains(InstallerClientGlobals.ERROR_PREPEND));
            // Only the wrong-password run must carry the server's refusal; every run must carry
            // the error prefix.
            assertTrue(r.toString(), f != wrong || r.out.contains("did not accept the user name installer"));
        }
        // the window, made silent by the Scripts tab: SilentDialogTerminator closes the error dialog after its seconds
        ClientRun r = ClientRun.run(tmp.newFolder(), null, TabDriver.class.getName(), wrong.getPath(), "1");
        assertEquals(r.toString(), 1, r.exitCode);
    }

    @Test
    public void includeLinesEnvironmentReferencesAndScriptVars() throws Exception {
        // The included file has no ServerURL; the main script supplies it.
        File inc = script("inc.txt", "Username=installer", "Password=secret", "Extra=fromInclude");
        // The path alone on a line includes that file, and $PATH$ is replaced by the PATH
        // environment variable.
        File l = script("main.txt", "# a comment", url, "Extra=$PATH$/x", inc.getPath());
        File s = new File(tmp.getRoot(), "out.txt");
        // the first value of a key wins; a -scriptVar value wins over the script's, and is URL-decoded
        ClientRun r = console("-readScript", l.getPath(), "-writeScript", s.getPath(), "-scriptVar", "InstallProducts=Ov%65r");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains("products Over"));
        Properties p = load(s);
        assertEquals("installer secret Over " + System.getenv("PATH") + "/x", p.getProperty("Username") + " "
            + p.getProperty("Password") + " " + p.getProperty("InstallProducts") + " " + p.getProperty("Extra"));
    }

    /** A script manager in read mode ends the run when its script cannot be read, and takes no name as no script. */
    @Test
    public void readModeChecksItsScriptAndEditRunsStayInteractive() throws Exception {
        // none.txt is never created; exit code 1 without "manager made" shows that the constructor
        // ended the run before it returned.
        ClientRun r = ClientRun.run(tmp.newFolder(), null, ReadScript.class.getName(), new File(tmp.getRoot(), "none.txt").getPath());
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.toString(), r.out.contains("none.txt cannot be read") && !r.out.contains("manager made"));
        // With no argument the name is null, and the run goes on to print "manager made" and exit
        // with 0.
        r = ClientRun.run(tmp.newFolder(), null, ReadScript.class.getName());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains("manager made"));
        // a read script makes the run non-interactive, unless it is edited
        InstallerAccess ia = new InstallerAccess();
        // A silent run read from a script is not interactive; once the script flag is cleared and
        // the edit flag set, the run becomes interactive again.
        ia.setSilentInstall(true);
        ia.setScriptInstall(true);
        assertFalse(ia.isInteractiveInstall());
        ia.setScriptInstall(false);
        ia.setEditScriptInstall(true);
        assertTrue(ia.isInteractiveInstall());
    }

    /** Run by ClientRun: an installer on the console makes a script manager that reads script A (no A: no name). */
    public static class ReadScript {
        public static void main(String[] a) throws Exception {
            // A new static InstallerAccess set up for an installer on the console, before the
            // manager reads it.
            DistMan.installerAccess = new InstallerAccess();
            DistMan.installerAccess.setInstaller(true);
            DistMan.installerAccess.setConsoleInstall(true);
            new SilentInstallManager(true, a.length > 0 ? a[0] : null);
            System.out.println("manager made");
        }
    }

    /** A console run in a home of its own, so that no proxy or server remembered by another run is used. */
    private static ClientRun console(String... args) throws Exception {
        // The empty input gives no answers, so every value has to come from the options or the
        // script.
        return ClientRun.console(tmp.newFolder(), "", args);
    }

    private static File script(String name, String... lines) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // The lines are joined with "\n" and the file ends with a newline.
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes());
        return f;
    }

    private static Properties load(File f) throws Exception {
        Properties p = new Properties();
        try (FileReader in = new FileReader(f)) {
            p.load(in);
        }
        return p;
    }

    /** Run by ClientRun: the installer window; its Scripts tab reads script A, exiting B seconds after an error; Next. */
    public static class TabDriver {
        public static void main(String[] a) throws Exception {
            // main opens the installer window; every later step waits for the component it needs.
            DistManInstallMain.main(new String[0]);
            click("Welcome.advancedLabel");
            AdvancedInstallPanelTabScripts t = (AdvancedInstallPanelTabScripts) find(c -> c instanceof AdvancedInstallPanelTabScripts);
            // On the event thread: script use ticked, read mode chosen, the path filled in, and an
            // exit set for the given number of seconds after an error.
            SwingUtilities.invokeAndWait(() -> {
                t.boxUseScript.doClick();
                t.radioReadScript.doClick();
                t.readFileFields.fieldFilePath.setText(a[0]);
                t.exitBehaviourFields.radioExitAfter.doClick();
                t.exitBehaviourFields.fieldSeconds.setText(a[1]);
            });
            click("DistMan.OKButton");
            click("DistMan.yesButton");
            while (t.isShowing()) Thread.sleep(100);
            click("DistMan.nextButton");
        }

        private static void click(String key) throws Exception {
            // The text comes from the client's bundle, so the lookup matches the labels of the
            // language in use.
            String text = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key);
            Component b = find(c -> c instanceof AbstractButton && c.isEnabled() && text.equals(((AbstractButton) c).getText()));
            // invokeLater queues the click on the event thread and does not wait for its effects.
            SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
        }

        /** Waits for a showing component that p accepts. */
        private static Component find(Predicate<Component> p) throws Exception {
            // Polls every window every 100 ms and only returns once a match is found.
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only showing components count, so hidden copies of a button are never
                    // picked.
                    Component c = Gui.find(w, k -> k.isShowing() && p.test(k));
                    if (c != null) return c;
                }
                Thread.sleep(100);
            }
        }
    }
}
