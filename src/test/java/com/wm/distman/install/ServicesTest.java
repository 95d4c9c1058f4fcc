/*
 * Tests the services that InstallerAccess and related classes give to installer code once it is
 * loaded. These cover helpers defined by the installer class loader, bundle lookup, owned install
 * vars, progress scaling, the install config file, the console Welcome panel's Java check, the
 * platform upgrade of an installed tree, and provisioning connections and engine choice. One
 * InstallerServer serves the whole class: start() gets it from ClientRun.server(), stop() stops
 * it, and tests only build URLs from getURL(). Tests that set the static DistMan.installerAccess
 * rely on tearDown to delete the files it lists and to null the field. The upgrade and Welcome
 * panel tests run the client in a child JVM and judge it by its output and exit code.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.wm.distman.helpers.IRCHelper;

import standin.InstallerServer;

/** Services for the loaded installer code, the Java scan, the OS upgrade, provisioning. */
public class ServicesTest {

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards; install trees, scripts and the
     * child JVM's user.home all live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests: set once in start() and stopped once in stop().
     */
    private static InstallerServer server;

    @BeforeClass
    public static void start() throws Exception { server = ClientRun.server(); }

    @AfterClass
    public static void stop() { server.stop(); }

    @After
    public void tearDown() throws Exception {
        // A test that never set installerAccess gets an empty array here, so tearDown does nothing
        // for it; each listed entry is cast to File.
        for (Object f : DistMan.installerAccess == null ? new Object[0] : DistMan.installerAccess.getDeleteFiles().toArray()) {
            // Files.walk yields a directory before its contents, so reverse order deletes children
            // first and each directory is empty when its own delete runs; failed deletes are
            // ignored.
            if (((File) f).exists()) Files.walk(((File) f).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // Reset so that the next test in this JVM does not see this test's access object.
        DistMan.installerAccess = null;
    }

    private static File write(File f, String text) throws Exception {
        // Missing parent directories are made first, so callers can write nested paths such as
        // src/myapp in one call; an existing file is overwritten.
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes("UTF-8")).toFile();
    }

    /**
     * Reads the whole file as UTF-8, the same encoding write uses.
     */
    private static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }

    /** Helpers, bundles and install vars of the installer jar that the client downloaded and loaded. */
    @Test
    public void servicesForTheLoadedInstallerJar() throws Exception {
        // Also published in DistMan.installerAccess, so tearDown can delete the files it queues.
        InstallerAccess ia = DistMan.installerAccess = new InstallerAccess();
        ia.setInstaller(true);
        // Before addJar2 the loader has no installer classes, and createFileHelper returns null
        // rather than throwing.
        assertEquals("no helper before the jar is loaded", null, ia.createFileHelper(tmp.getRoot()));
        // The jar is fetched from the server and added to the installer loader as bytes; the
        // helper classes resolve from it afterwards.
        byte[] jar = ClientRun.download(server.getURL() + "/dm/wm97", "custominstall.jar");
        ia.getInstallerClassLoader().addJar2(new ByteArrayInputStream(jar), "custominstall", 0, true);

        // The directory does not exist, yet the helper still reports positive free space for it.
        assertTrue(ia.createFileHelper(new File(tmp.getRoot(), "not/made")).diskSpaceFree() > 0);
        // The script carries the @HOME@ token that the RC helper replaces.
        File script = write(new File(tmp.getRoot(), "src/myapp"), "#!/bin/sh\nexec @HOME@/bin/run\n");
        File init = tmp.newFolder("init.d"), start = tmp.newFolder("rc3.d");
        // The array holds token and value in pairs; this one maps @HOME@ to /opt/app.
        IRCHelper rc = ia.createRCHelper(new String[] {"@HOME@", "/opt/app"});
        // The helper class comes from the installer loader, not the test's loader, and holds the
        // same access object.
        assertSame(ia.getInstallerClassLoader(), rc.getClass().getClassLoader());
        assertSame(ia, rc.getInstallerAccess());
        rc.createRCScript(script, init, start, tmp.newFolder("rc0.d"));
        // The script is copied into init.d under its own name, with the token replaced.
        assertEquals("#!/bin/sh\nexec /opt/app/bin/run\n", read(new File(init, "myapp")));
        // The start link, S99 plus the script name, lies in rc3.d and points at the script's path
        // in init.d.
        assertEquals(new File(init, "myapp").toPath(), Files.readSymbolicLink(new File(start, "S99myapp").toPath()));
        // Each of these three factories must throw UnsupportedOperationException on this platform;
        // fail's AssertionError is not that type, so it is not swallowed by the catch.
        for (Runnable windowsOnly : new Runnable[] {ia::createRegistryHelper, ia::createServiceHelper, ia::createStartMenuHelper}) {
            try { windowsOnly.run(); fail("a Windows helper off Windows"); } catch (UnsupportedOperationException expected) { }
        }

        // a product's bundle comes through the loader, the client's when there is none
        assertEquals("The installer {0} offers these products:", ia.getResourceBundle(Locale.ENGLISH,
            "com.wm.distman.custominstall.CustomInstallMessages").getString("FinishedWizardPanel.installText"));
        // For an unknown base name the client's own bundle instance comes back, which is checked
        // by identity.
        assertSame(ia.getClientResourceBundle(Locale.ENGLISH), ia.getResourceBundle(Locale.ENGLISH, "no.Such"));
        // a var made read only by one loader's code is kept from another's until its owner frees it
        ia.setInstallVar("A", "product/home", "/opt/a", IInstallerAccess.READONLY);
        // B's write is ignored while A holds the var read only.
        ia.setInstallVar("B", "product/home", "/opt/b", 0);
        assertEquals("/opt/a", ia.getInstallVar("product/home"));
        // A rewrites it with perms 0, which frees it, so B's next write takes effect.
        ia.setInstallVar("A", "product/home", "/opt/a", 0);
        ia.setInstallVar("B", "product/home", "/opt/b", 0);
        assertEquals("/opt/b", ia.getInstallVar("product/home"));
    }

    /** The progress updater of the loaded code, over a range of values that starts above zero. */
    @Test
    public void progressOfARangeAboveZero() {
        DistMan.installerAccess = new InstallerAccess();
        // The range 1000..2000 maps onto 0..100, so 1500 gives (1500-1000)*100/(2000-1000) = 50;
        // measuring from zero instead would give 75.
        ProgressUpdater pu = new ProgressUpdater(1000L, 2000L, 0, 100);
        pu.setVal(1500L);
        assertEquals(50, pu.getProgress());
    }

    /** InstallConfigInfo writes its file at the standard location, relative to the install dir. */
    @Test
    public void installConfigInfoWritesItsProperties() throws Exception {
        InstallerAccess ia = new InstallerAccess();
        File dir = tmp.getRoot();
        ia.setInstallDir(dir.getPath());
        // The location is relative and is resolved against the install dir set above.
        ia.setStandardLocation("installConfigInfoFile", new File("install/installConfig.prop"));
        // The version string set here is read back as installerServerVersion.
        ia.setInstallerVersion(false, "9.7.0.0.1");
        ia.setInstallJVMDir(new File(dir, "jvm").getPath());
        new InstallConfigInfo(ia).writeConfigInfo(true);
        Properties p = new Properties();
        // try-with-resources closes the reader before the assertions.
        try (FileReader in = new FileReader(new File(dir, "install/installConfig.prop"))) {
            p.load(in);
        }
        assertEquals(dir.getPath(), p.getProperty("installDir"));
        assertEquals("9.7.0.0.1", p.getProperty("installerServerVersion"));
        // The JVM dir is stored twice, as an absolute path and relative to the install dir
        // ("jvm"); joining both with a space checks them in one assertion.
        assertEquals(new File(dir, "jvm").getPath() + " jvm", p.getProperty("JVMHomeAbs") + " " + p.getProperty("JVMHomeRel"));
    }

    /** The console client's output up to its first choice, with LD_LIBRARY_PATH set. */
    private String welcomePanel(String libraryPath) throws Exception {
        // The child JVM uses this test's classpath, a user.home in the temp folder, and a URL on
        // port 1 of localhost, where nothing is expected to listen.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + tmp.getRoot(),
            "-cp", System.getProperty("java.class.path"), ClientRun.INSTALL, "-console", "-url", "http://127.0.0.1:1/dm");
        // Only LD_LIBRARY_PATH differs between the two calls.
        pb.environment().put("LD_LIBRARY_PATH", libraryPath);
        // stderr is merged in, so a warning printed there is read in the same stream.
        Process p = pb.redirectErrorStream(true).start();
        // Closing stdin gives the child end of input, so it receives no answers.
        p.getOutputStream().close();
        StringBuilder out = new StringBuilder();
        InputStream in = p.getInputStream();
        long end = System.currentTimeMillis() + 60000;
        // Reads one byte at a time until "Your choice" appears, the 60 s deadline passes or the
        // stream ends; the deadline is only checked between reads, so a blocked read can overrun
        // it.
        for (int c; out.indexOf("Your choice") < 0 && System.currentTimeMillis() < end && (c = in.read()) != -1; ) {
            out.append((char) c);
        }
        // The child waits at its prompt, so it is killed; waitFor makes sure it is gone before the
        // temp folder is deleted.
        p.destroyForcibly().waitFor();
        return out.toString();
    }

    /** The Welcome panel warns when another Java than the running one sits on the library path. */
    @Test
    public void welcomePanelWarnsOfAnotherJavaOnTheLibraryPath() throws Exception {
        // This fake java prints a Java 8 style version line to stderr the way java -version does;
        // its lib dir is what goes on the library path.
        File java = write(new File(tmp.getRoot(), "jdk8/bin/java"), "#!/bin/sh\necho 'java version \"1.8.0_202\"' >&2\n");
        assertTrue(java.setExecutable(true) && new File(tmp.getRoot(), "jdk8/lib").mkdir());
        String warning = "names another Java than " + System.getProperty("java.home");
        String out = welcomePanel(new File(tmp.getRoot(), "jdk8/lib").getPath());
        assertTrue(out, out.contains(warning) && out.contains("LD_LIBRARY_PATH"));
        // With the running Java's own lib dir the console reaches its prompt with no warning.
        out = welcomePanel(new File(System.getProperty("java.home"), "lib").getPath());
        assertTrue(out, out.contains("Your choice") && !out.contains(warning));
    }

    /** Runs checkUpgrade as the loaded installer code does, then exits: args install dir, platform of the run. */
    public static class Upgrade {
        /**
         * Runs in a child JVM started by upgrade(): args[0] is the install dir and args[1] is
         * passed as -fakePlatform. The exit listener prints the reason of any exit taken inside
         * checkUpgrade, and the "upgraded:" line is printed only if checkUpgrade returns.
         */
        public static void main(String[] args) throws Exception {
            InstallerAccess ia = DistMan.installerAccess = new InstallerAccess();
            ia.setCommandLineArgs(new CommandLineArgs(true, new String[] {"-console", "-fakePlatform", args[1]}));
            ia.setConsoleInstall(true);
            ia.addExitListener(reason -> System.out.println("exit listener: " + reason));
            System.out.println("upgraded: " + new InstallerUpgradeUtils(ia, args[0], null).checkUpgrade());
            Cleanup.exit(0);
        }
    }

    /**
     * The answer is fed to the child's stdin; the platform of the run is always LNXAMD64.
     */
    private ClientRun upgrade(File dir, String answer) throws Exception {
        return ClientRun.run(tmp.getRoot(), answer, Upgrade.class.getName(), dir.getPath(), "LNXAMD64");
    }

    /**
     * Builds a minimal installed tree for the platform: CustomInstall.prop names two children that
     * carry the platform in their ids, and only Core has a jar and a contents file.
     */
    private File installed(String platform) throws Exception {
        File dir = tmp.newFolder();
        write(new File(dir, "install/products/CustomInstall.prop"),
            "product=SAG\nSAG/children=SAG-" + platform + "-Core.9.7,SAG-" + platform + "-Tools.9.7\n");
        write(new File(dir, "install/jars/SAG-" + platform + "-Core.9.7.jar"), "jar");
        write(new File(dir, "install/bms/SAG-" + platform + "-Core.9.7.contents"), "contents");
        return dir;
    }

    /** LNX to LNXAMD64 renames the installed files once confirmed; another upgrade is refused with exit. */
    @Test
    public void osUpgradeRenamesOrIsRefused() throws Exception {
        File dir = installed("LNX");
        // Declining ends the run with code 0 before checkUpgrade returns, so there is no
        // "upgraded" line, and the LNX jar keeps its name.
        ClientRun r = upgrade(dir, "n\n");
        assertTrue(r.toString(), r.exitCode == 0 && !r.out.contains("upgraded") && new File(dir, "install/jars/SAG-LNX-Core.9.7.jar").isFile());
        // Confirming renames the jar, the contents file and the ids in CustomInstall.prop from LNX
        // to LNXAMD64, and checkUpgrade returns true.
        r = upgrade(dir, "y\n");
        assertTrue(r.toString(), r.exitCode == 0 && r.out.contains("upgraded: true"));
        // The listing holds only the renamed jar, so no old copy is left beside it.
        assertEquals(Arrays.asList("SAG-LNXAMD64-Core.9.7.jar"), Arrays.asList(new File(dir, "install/jars").list()));
        assertTrue(new File(dir, "install/bms/SAG-LNXAMD64-Core.9.7.contents").isFile());
        assertTrue(read(new File(dir, "install/products/CustomInstall.prop")).contains("=SAG-LNXAMD64-Core.9.7,SAG-LNXAMD64-Tools"));

        // Going from W64 to LNXAMD64 is refused: the run exits with code 255 through the exit
        // listener before checkUpgrade returns, and the files keep their names.
        dir = installed("W64");
        r = upgrade(dir, "y\n");
        assertTrue(r.toString(), r.exitCode == 255 && r.out.contains("exit listener: exit") && !r.out.contains("upgraded"));
        assertTrue(new File(dir, "install/jars/SAG-W64-Core.9.7.jar").isFile());
    }

    /** The product ids of the stand-in server and of a local repository; the engine for a URL. */
    @Test
    public void provisioningProductsAndEngines() throws Exception {
        ProvisioningClient pc = new ProvisioningClient();
        URL base = new URL(server.getURL() + "/dm/wm97");
        // The server lists its two product ids in this order when the right user and password are
        // given.
        assertEquals(Arrays.asList("e2ei/11/DistMan_9.7/Installer", "e2ei/11/DistMan_9.7/Sample"),
            pc.connectToSource(base, "installer", "secret").getProductsList());
        try { pc.connectToSource(base, "installer", "wrong").getProductsList(); fail("wrong password"); } catch (ProvisioningException expected) { }
        // A local repository is a directory whose install.prop holds each product id between
        // ##.Product. and .##; it needs no credentials.
        File repo = write(new File(tmp.getRoot(), "repo/install.prop"), "##.Product.e2ei/11/P_1.0/Core.##\n").getParentFile();
        assertEquals(Arrays.asList("e2ei/11/P_1.0/Core"), pc.connectToSource(repo.toURI().toURL(), null, null).getProductsList());

        InstallerEngineFactory f = new InstallerEngineFactory();
        // A file URI counts as Local, a path ending in /sdc/repo.cgi as Sandbox, and the server's
        // /dm URL as CommandCentral.
        assertEquals(RepositoryType.Local, f.detectRepositoryType(tmp.getRoot().toURI()));
        assertEquals(RepositoryType.Sandbox, f.detectRepositoryType(new URI("http://host/sdc/repo.cgi")));
        assertEquals(RepositoryType.CommandCentral, f.detectRepositoryType(base.toURI()));
        assertTrue(f.create(base.toURI(), new InstallerAccess()) instanceof LegacyInstallerEngine);
        // The adapter loads the standard bundle through the class loader it is given.
        assertEquals("Finish", new LegacyInstallerAccessAdapter(new InstallerAccess()).getBundle(
            InstallerClientGlobals.INSTALL_STANDARD_RB, Locale.ENGLISH, getClass().getClassLoader()).getString("DistMan.finishButton"));
        // An https URL also yields the legacy engine, and an SDCServerConnection; neither call
        // lists products, so the host is not asked for any.
        assertTrue(f.create(new URI("https://sdc.example/dm/wm97"), new InstallerAccess()) instanceof LegacyInstallerEngine);
        assertTrue(pc.connectToSource(new URL("https://sdc.example/dm/wm97"), "installer", "secret") instanceof SDCServerConnection);
        // An ftp scheme matches no repository type, and create throws IllegalArgumentException.
        try { f.create(new URI("ftp://host/repo"), new InstallerAccess()); fail("an unknown repository"); } catch (IllegalArgumentException expected) { }
    }
}
