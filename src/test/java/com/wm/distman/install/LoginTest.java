package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.InstallerServer;

/** Release choice, login and loading of the installer, the JVM panel; their rules. */
public class LoginTest {

    // console answers: Welcome n; Proxy: SSL n, its menu n, Next n
    private static final String TO_LOGIN = "n\nn\nn\nn\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static InstallerServer server;
    private final InstallerAccess savedAccess = DistMan.installerAccess;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ClientRun.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void restoreAccess() {
        DistMan.installerAccess = savedAccess;
    }

    /** The connection test passes, log in, the installer loads and its panel lists the products. */
    @Test
    public void loginLoadsTheInstaller() throws Exception {
        String base = server.getURL() + "/dm/wm98";
        // user name Enter (a piped run takes the password of -pass), Next, Finish on the loaded panel
        ClientRun r = ClientRun.console(tmp.newFolder("home"), TO_LOGIN + "\nn\nf\n", "-url", base, "-user", "installer", "-pass", "secret");
        // Each message is the end of the run's output, so a failure shows where the run stopped.
        assertEquals(tail(r), 0, r.exitCode);
        // The login text must come after the connection test's success, so the search for it
        // starts at that point.
        int passed = r.out.indexOf(DistManUtils.msg(null, "CheckConnectWizardPanel.successWithoutProxyConsole"));
        assertTrue(tail(r), passed > 0 && r.out.indexOf(DistManUtils.msg(null, "UserPassWizardPanel.userPassComfortTextCONS"), passed) > 0);
        assertTrue(tail(r), r.out.contains("Downloading the installer files from " + base));
        assertTrue(tail(r), r.out.contains("The installer Version 9.7.0.0.1 151001 offers these products:\n"
                + "    e2ei/11/DistMan_9.7/Installer\n    e2ei/11/DistMan_9.7/Sample"));
        assertFalse(tail(r), r.out.contains("need Java")); // no JVM panel for an installer newer than 9.0
    }

    /** An installer file found in a package cache (-cacheImages, the Caching tab) is not downloaded. */
    @Test
    public void packageCacheServesTheInstallerFiles() throws Exception {
        String base = server.getURL() + "/dm/wm98";
        File cache = tmp.newFolder("cache");
        Files.write(new File(cache, "custominstall.jar").toPath(), ClientRun.download(base, "custominstall.jar"));
        // a text file lists the caches, one a line
        File list = tmp.newFile("caches.txt");
        // The first listed cache folder does not exist, so the file has to come from the second
        // one.
        Files.write(list.toPath(), (tmp.getRoot() + "/missing\n" + cache.getPath() + "\n").getBytes("UTF-8"));
        // The from-cache line checked below is looked for in the verbose debug output.
        ClientRun r = ClientRun.console(tmp.newFolder("home"), TO_LOGIN + "\nn\nf\n", "-url", base, "-user", "installer",
                                        "-pass", "secret", "-cacheImages", list.getPath(), "-debugLvl", "verbose", "-debugOut");
        assertEquals(tail(r), 0, r.exitCode);
        assertTrue(tail(r), r.out.contains("custominstall.jar from cache " + cache.getPath()));
    }

    /** A wrong password is refused with its message and the console asks again (a silent run: ScriptsTest). */
    @Test
    public void wrongPasswordIsRefusedAndAskedAgain() throws Exception {
        String base = server.getURL() + "/dm/wm97";
        // installer/manage is refused; Enter, then the user Administrator, whose password manage is
        ClientRun r = ClientRun.console(tmp.newFolder("home"), TO_LOGIN + "\nn\n\nAdministrator\nn\nf\n",
                "-url", base, "-user", "installer", "-pass", "manage");
        assertEquals(tail(r), 0, r.exitCode);
        int refused = r.out.indexOf("The installer server did not accept the user name installer or its password.");
        // The refused name is offered again as the default, after the refusal.
        assertTrue(tail(r), refused > 0 && r.out.indexOf("User name: [installer] ?", refused) > 0);
        // The products are listed after the refusal, so the second login as Administrator got
        // through.
        assertTrue(tail(r), r.out.indexOf("offers these products:", refused) > 0);

        // a session is its user's: back on the login panel, another user logs in anew
        DistMan.installerAccess = new InstallerAccess();
        // A new connection object, the same one used for both logins below.
        DSConnect dsc = new DSConnect();
        dsc.setURLBase(base);
        dsc.setUsername("installer");
        dsc.setPassword("secret");
        // A logged-in session returns install.prop, whose product headers start with ##.Product.
        assertTrue(dsc.getInstallProps().contains("##.Product."));
        dsc.setUsername("Administrator");
        dsc.setPassword("x");
        try {
            // The session of installer must not carry over: Administrator with a wrong password is
            // refused.
            dsc.initialConnect();
            fail("Administrator/x logged in");
        } catch (BadUserPassException e) {
            // The refusal names the user it refused.
            assertTrue(e.getMessage(), e.getMessage().contains("Administrator"));
        }
    }

    /**
     * The releases of the configured server list (port 8080), also when the proxy panel is shown again;
     * the release chosen gives the base URL.
     */
    @Test
    public void serverListAndReleaseChoice() throws Exception {
        // The port is fixed at 8080, where the configured server list points, so it must be free;
        // finally stops the server for the next test that binds it.
        InstallerServer server8080 = new InstallerServer(8080, new File("stubs/server/data"), false);
        try {
            // the proxy panel again (t), then release 2; the Enter lines answer the root warnings where they
            // show, else the user name and Next
            ClientRun r = ClientRun.console(tmp.newFolder("home"), "n\nn\nn\nt\n" + TO_LOGIN.substring(2) + "2\n\n\n\nn\nf\n",
                                            "-user", "installer", "-pass", "secret");
            assertEquals(tail(r), 0, r.exitCode);
            // The releases are numbered in server-list order, and the answer 2 picks the second.
            assertTrue(tail(r), r.out.contains("1) webMethods 9.8 (October 2015)\n2) webMethods 9.7 (April 2014)\n3) Terracotta 4.3"));
            // Release 2 gives the base URL of wm97.
            assertTrue(tail(r), r.out.contains("Connecting to the installer server http://127.0.0.1:8080/dm/wm97..."));
            assertTrue(tail(r), r.out.contains("offers these products:"));
        } finally {
            server8080.stop();
        }
    }

    /** In the window: Next with the release deselected (ctrl-click) asks for a release and stays on the panel. */
    @Test
    public void nextWithNoReleaseChosenAsksForOne() throws Exception {
        String home = System.getProperty("user.home");
        // The window reads and writes its remembered settings under user.home, so the temporary
        // root stands in for it until finally.
        System.setProperty("user.home", tmp.getRoot().getPath());
        DistManGUI gui = Gui.open(true, "-user", "installer", "-pass", "secret");
        try {
            // These point the release list at this class's server.
            DistMan.installerAccess.setInstallVar("distman/install/servers", server.getURL() + "/dm/wm98");
            DistMan.installerAccess.setInstallVar("distman/install/serverInfoURL", server.getURL() + "/serverinfo.jar");
            // Clicks wait until the window is idle, so they do not land on a panel still being
            // built.
            Gui.waitFor(() -> Gui.idle(gui));
            Gui.click(gui.nextButton);
            // the proxy panel, once its connection test passed
            String passed = DistManUtils.msg(null, "CheckConnectWizardPanel.successWithoutProxyGUI");
            Gui.waitFor(() -> Gui.find(gui.mainFrame, Component.class, passed) != null && Gui.idle(gui));
            Gui.click(gui.nextButton);
            // The release list is recognised by its default selection, the first release.
            Predicate<Component> release = c -> c instanceof JList && "webMethods 9.8 (October 2015)".equals(((JList<?>) c).getSelectedValue());
            Gui.waitFor(() -> Gui.find(gui.mainFrame, release) != null && Gui.idle(gui));
            JList<?> releases = (JList<?>) Gui.find(gui.mainFrame, release);
            // The selection is cleared on the event thread and finished before Next is clicked.
            SwingUtilities.invokeAndWait(() -> releases.clearSelection());
            // Exactly one message comes from the click, the one asking for a release.
            assertEquals(Arrays.asList(DistManUtils.msg(null, "UserPassWizardPanel.serverDescriptText")), Gui.click(gui.nextButton));
            assertTrue(releases.isShowing());
        } finally {
            Gui.close(gui);
            System.setProperty("user.home", home);
        }
    }

    /** -dumpProductTree: no questions, the first release of the server list, on to the loaded installer's products. */
    @Test
    public void dumpProductTreeAsksNothing() throws Exception {
        InstallerServer server8080 = new InstallerServer(8080, new File("stubs/server/data"), false);
        try {
            // No console input is given, so any question would go unanswered.
            ClientRun r = ClientRun.console(tmp.newFolder("home"), null, "-dumpProductTree", "-user", "installer", "-pass", "secret");
            assertEquals(tail(r), 0, r.exitCode);
            assertTrue(tail(r), r.out.contains("offers these products:"));
            assertFalse(tail(r), r.out.contains(DistManUtils.msg(null, "Console.response")));
        } finally {
            server8080.stop();
        }
    }

    /** An installer of release 8.2 shows the JVM panel; the JVM found from its bin folder goes to jvmhint.prop. */
    @Test
    public void jvmPanelOfAnOlderReleaseWritesTheHint() throws Exception {
        // A copy of the server data, so the version change below stays out of the shared server.
        File data = ClientRun.serverData(tmp.newFolder("data"));
        Path version = data.toPath().resolve("src/com/wm/distman/custominstall/InstallerVersion.java");
        // Version 8.2 is below the 9.0 limit that skips the JVM panel.
        Files.write(version, new String(Files.readAllBytes(version), "UTF-8").replace("9.7.0.0.1", "8.2.0.0.1").getBytes("UTF-8"));
        // Port 0 takes any free port.
        InstallerServer older = new InstallerServer(0, data, false);
        try {
            // This creates inst/install and keeps inst, where -installDir points.
            File installDir = tmp.newFolder("inst", "install").getParentFile();
            File javaHome = new File(System.getProperty("java.home"));
            // The JVM panel is answered with the bin folder of the running Java; the hint written
            // is its home, the parent of bin.
            ClientRun r = ClientRun.console(tmp.newFolder("home"), TO_LOGIN + "\nn\n" + new File(javaHome, "bin") + "\nn\nf\n", "-url",
                    older.getURL() + "/dm/wm98", "-user", "installer", "-pass", "secret", "-installDir", installDir.getPath());
            assertEquals(tail(r), 0, r.exitCode);
            assertTrue(tail(r), r.out.contains("The products of release 8.2 need Java 1.7 or later."));
            Properties hint = new Properties();
            FileReader in = new FileReader(new File(installDir, "install/etc/jvmhint.prop"));
            hint.load(in);
            in.close();
            // Canonical files are compared, so links and relative forms of the same folder match.
            assertEquals(javaHome.getCanonicalFile(), new File(hint.getProperty("jvmHint")).getCanonicalFile());
        } finally {
            older.stop();
        }
    }

    /** The fastest answering server of a release gives the base URL; when none answers, the first one. */
    @Test
    public void fastestServerOfTheRelease() throws Exception {
        HttpServer http = ClientRun.http();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // Release 1 has the servers S (slow), D (dead) and F (fast); release 2 has only D.
        final byte[] info = jar("serverinfo.properties", "families=f\nfamily/f/releases=1,2\nrelease/1/servers=S,D,F\n"
                + "release/2/servers=D\nserver/1/S/url=" + url + "slow\nserver/1/D/url=" + url + "dead\nserver/1/F/url=" + url
                + "fast\nserver/2/D/url=" + url + "dead\n");
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // The slow server answers 1500 ms late.
                Thread.sleep(path.equals("/slow") ? 1500 : 0);
            } catch (InterruptedException e) {
            }
            // The dead server answers 500; every path gets the same jar as its body.
            exchange.sendResponseHeaders(path.equals("/dead") ? 500 : 200, info.length);
            exchange.getResponseBody().write(info);
            exchange.close();
        });
        try {
            DistMan.installerAccess = new InstallerAccess();
            DistMan.installerAccess.setInstallVar("distman/install/servers", url + "fast");
            DistMan.installerAccess.setInstallVar("distman/install/serverInfoURL", url + "serverinfo.jar");
            InstallerServers2 is2 = new InstallerServers2(true);
            assertTrue(is2.loadServerInfo(NetworkProxy.DIRECT));
            is2.pingServers(NetworkProxy.DIRECT, true);
            // F beats the late S and the failing D.
            assertEquals(url + "fast", is2.getFastestURLString("1"));
            // Release 2's only server answers nothing usable, so its first server is the one used.
            assertEquals(url + "dead", is2.getFastestURLString("2"));
        } finally {
            http.stop(0);
        }
    }

    /** install.prop: products, their jars, components and build modules, node properties. */
    @Test
    public void installPropsParsing() throws Exception {
        InstallerProductProps ipp = new InstallerProductProps();
        // Parsing has to get past a comment, a CRLF line end, an empty line and a key with no
        // slash.
        ipp.initInstallerProductProps(new ByteArrayInputStream(("# x\n##.Product.a/1/P.##\r\na/1/P/jars/j1/size=10\n\n"
                + "a/1/P/jars/j2/md5=x\na/1/P/C/bm/url=http://h/p?q=1\n##.Product.a/1/Q.##\nno slash=1\n").getBytes("UTF-8")));
        assertEquals(Arrays.asList("a/1/P", "a/1/Q"), Arrays.asList(ipp.getRemoteProducts()));
        // Jars are listed in the order they appear.
        assertEquals(Arrays.asList("j1", "j2"), Arrays.asList(ipp.getJars("a/1/P")));
        // A product with no jars gives null, not an empty array.
        assertNull(ipp.getJars("a/1/Q"));
        // The jars node is not among the children.
        assertEquals(Arrays.asList("C"), Arrays.asList(ipp.getChildren("a/1/P")));
        assertEquals(Arrays.asList("bm"), Arrays.asList(ipp.getChildren("a/1/P/C")));
        assertEquals("10", ipp.getProp("a/1/P/jars/j1", "size"));
        // Only the first '=' splits a line, so the value keeps its '?' and its '='.
        assertEquals("http://h/p?q=1", ipp.getProp("a/1/P/C/bm", "url"));
        // Three levels up from a/1/P/C/bm (5 parts) leaves a/1.
        assertEquals("a/1", ipp.getParent("a/1/P/C/bm", 3));
    }

    /**
     * Empty panels; only their class names and their panels/ lines matter.
     */
    public static class PanelA extends GenericInstallerWizardPanel { }
    public static class PanelB extends GenericInstallerWizardPanel { }
    public static class PanelC extends GenericInstallerWizardPanel { }
    public static class PanelD extends GenericInstallerWizardPanel { }
    public static class PanelE extends GenericInstallerWizardPanel { }
    public static class PanelF extends GenericInstallerWizardPanel { }

    /** The panels/ lines of install.prop order the loaded panels: stage, rankBias, before/after/rightAfter in a stage. */
    @Test
    public void loadedPanelsFollowTheirStageAndPlace() throws Exception {
        // c is the prefix of the nested panel classes; p is the prefix of their panels/ keys.
        String c = LoginTest.class.getName() + "$Panel", p = "panels/" + c;
        // PreProdSelect comes first: D leads by rankBias -1, its before=A does nothing since A is
        // in another stage, F is placed right after D, C before B. InstallEnd: A, then E. Result:
        // DFCBAE.
        String text = p + "E/stage=InstallEnd\n" + p + "E/after=" + c + "A\n" + p + "A/stage=InstallEnd\n"
                + p + "B/stage=PreProdSelect\n" + p + "C/stage=PreProdSelect\n" + p + "C/before=" + c + "B\n"
                + p + "D/stage=PreProdSelect\n" + p + "D/rankBias=-1\n" + p + "D/before=" + c + "A\n"
                + p + "F/stage=PreProdSelect\n" + p + "F/rightAfter=" + c + "D\n";
        // the uninstaller's way in: the install.prop and jars of the installed product
        File installDir = tmp.newFolder("inst");
        new File(installDir, "install/jars").mkdirs();
        new File(installDir, "install/products").mkdirs();
        Files.write(new File(installDir, "install/products/install.prop").toPath(), text.getBytes("UTF-8"));
        InstallerAccess ia = DistMan.installerAccess = new InstallerAccess();
        // Not the installer: this is the uninstaller's path.
        ia.setInstaller(false);
        ia.setInstallDir(installDir.getPath());
        ia.setCommandLineArgs(new CommandLineArgs(false, new String[0]));
        ia.setInstallerPanelManager(new InstallerPanelManager(ia));
        DLInitFilesProgressPanel dl = new DLInitFilesProgressPanel();
        dl.setInstallerAccess(ia);
        // Reads install.prop from installDir/install/products and inserts its panels.
        assertTrue(dl.uninstallExecute());
        String order = "";
        // No bootstrap panels were inserted, so the list holds only the six loaded ones.
        for (int i = 0; i < ia.getInstallerPanelManager().numPanels(); i++) {
            order += ia.getInstallerPanelManager().getPanelStoreAt(i).className.replace(c, "");
        }
        assertEquals("DFCBAE", order);
    }

    /** -loadJar puts a local jar in place of the downloaded one; a jar from a stream is copied whole. */
    @Test
    public void loadJarSwapsADownloadedJar() throws Exception {
        File local = new File(tmp.newFolder("local"), "custominstall.jar");
        // The local jar must have the downloaded jar's name, custominstall.jar.
        Files.write(local.toPath(), jar("which.txt", "local"));
        DistMan.installerAccess = new InstallerAccess();
        // -loadJar names the folder that holds the local jars.
        DistMan.installerAccess.setCommandLineArgs(new CommandLineArgs(true, new String[] { "-loadJar", local.getParent() }));
        InstallerClassLoader loader = new InstallerClassLoader(DistMan.installerAccess);
        // This server jar comes in under the name of the local one, so it is swapped.
        loader.addJar2(new ByteArrayInputStream(jar("which.txt", "server")), "custominstall", 0, true);
        byte[] other = jar("other.txt", "server");
        loader.addJar2(new ByteArrayInputStream(other), "other", 0, true);
        // The table points at the local file itself.
        assertEquals(local, loader.getJarFileTable().get("custominstall"));
        // A jar with no local counterpart is written out at the stream's full length.
        assertEquals(other.length, ((File) loader.getJarFileTable().get("other")).length());
        // Resources come from the local jar, not the streamed one.
        assertEquals("local", new Scanner(loader.getResourceAsStream("which.txt"), "UTF-8").next());
        assertEquals("server", new Scanner(loader.getResourceAsStream("other.txt"), "UTF-8").next());
    }

    /** The end of what the run printed: a run that loops on its input prints a lot. */
    private static String tail(ClientRun r) {
        // The last 4000 characters at most; Math.max covers shorter output.
        return "exit " + r.exitCode + ":\n" + r.out.substring(Math.max(0, r.out.length() - 4000));
    }

    private static byte[] jar(String entry, String text) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(bos);
        jos.putNextEntry(new JarEntry(entry));
        jos.write(text.getBytes("UTF-8"));
        // The stream is closed before the bytes are taken, so the jar is complete.
        jos.close();
        return bos.toByteArray();
    }
}
