/*
 * Checks installation images, the zip files the installer can read instead of downloading from a
 * server. Before all tests, CreateImage runs in its own JVM against the installer server to write
 * created.zip, and the server is stopped once that run ends. The other tests either run the client
 * on created.zip or check images built by image(). The in-process checks read output through
 * console() and need the console InstallerAccess set up in access(); restore() puts the old one
 * back after each test.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InstallerServer;

/** Install from an image, create one, validate one and show its contents. */
public class ImagesTest {

    /**
     * A class rule, so created.zip and the createImage run outlive each single test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file name of the build module in the server's data; the created image must hold an entry
     * of this name.
     */
    private static final String STANDIN_BM = "e2ei,11,DistMan_9.7,SampleBM-LNXAMD64.zip";
    /**
     * The product path that the install.prop keys written by image() begin with.
     */
    private static final String P = "e2ei/11/WIR_9.7/Sample";
    /**
     * The build module entry of the hand-built images; its product matches P.
     */
    private static final String BM = "e2ei,11,WIR_9.7,SampleBM-LNXAMD64.zip";
    private static File created;
    /**
     * Kept so each test can show the create run's exit code and output when it fails.
     */
    private static ClientRun createRun;
    private InstallerAccess savedAccess;

    /** A console run after "Create an image" on the Images tab (window only); args: the image, the switches. */
    public static class CreateImage {
        public static void main(String[] args) throws Exception {
            // A console DistMan that takes the install switches passed after the image path.
            DistMan dm = new DistManConsole(true, new CommandLineArgs(true, args));
            AdvancedInstallPanelTabImages tab = new AdvancedInstallPanelTabImages(new JPanel(), new Hashtable(), null);
            tab.init();
            tab.populateGUI();
            // Selecting both options together asks the tab to write an image rather than to read
            // one.
            tab.boxUseImage.setSelected(true);
            tab.radioWriteImage.setSelected(true);
            tab.writeFileFields.fieldFilePath.setText(args[0]);
            // The changes are committed and the run started only if the tab accepts its fields.
            // Otherwise main returns without installing, and createsImageOfTheDownloads then fails
            // on the missing entries.
            if (tab.okToContinue()) {
                tab.commitChanges();
                dm.start();
            }
        }
    }

    /** The client creates an image from the stand-in's downloads; the server is gone after it. */
    @BeforeClass
    public static void createImage() throws Exception {
        // The path that CreateImage gets as args[0].
        created = new File(tmp.getRoot(), "created.zip");
        InstallerServer server = ClientRun.server();
        try {
            // Ten empty lines, typed one at a time as the client's output settles, answer its
            // prompts.
            createRun = ClientRun.run(tmp.getRoot(), "\n\n\n\n\n\n\n\n\n\n", CreateImage.class.getName(), created.getPath(),
                    "-url", server.getURL() + "/dm/wm98", "-user", "installer", "-pass", "secret", "-fakePlatform", "LNXAMD64");
        } finally {
            // Stopping the server in finally means the tests after this one show an image works
            // with no server.
            server.stop();
        }
    }

    @Before
    public void access() {
        savedAccess = DistMan.installerAccess;
        // A fresh InstallerAccess for each test, so one test's settings never reach another.
        DistMan.installerAccess = new InstallerAccess();
        DistMan.installerAccess.setConsoleInstall(true);
        // The fake platform LNXAMD64 is what the LNXAMD64 entries of the images match, and what
        // the AIX image is refused against.
        DistMan.installerAccess.setCommandLineArgs(new CommandLineArgs(true, new String[] {"-fakePlatform", "LNXAMD64"}));
    }

    @After
    public void restore() {
        DistMan.installerAccess = savedAccess;
    }

    @Test
    public void createsImageOfTheDownloads() throws Exception {
        assertEquals(createRun.toString(), 0, createRun.exitCode);
        ZipFile zip = new ZipFile(created);
        try {
            List<String> names = new ArrayList<String>();
            // Entry names are taken in zip order, so the assert below also checks their order.
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
            assertEquals(createRun.toString(), "[install.prop, custominstall.jar, " + STANDIN_BM + "]", names.toString());
            // The stored size must equal the size of the file the server served.
            assertEquals(new File("stubs/server/data/files/" + STANDIN_BM).length(), zip.getEntry(STANDIN_BM).getSize());
        } finally {
            zip.close();
        }
    }

    /** The script recorded on the way names the image, and replays with no server. */
    @Test
    public void installsFromImageWithoutServer() throws Exception {
        File script = new File(tmp.getRoot(), "image-script.txt");
        // -writeScript records the answers, and the replay below reads them back with -readScript.
        ClientRun r = ClientRun.console("\n\n\n", "-readImage", created.getPath(), "-writeScript", script.getPath(), "-fakePlatform", "LNXAMD64");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.toString(), r.out.contains("Loading the installer files from " + created.getPath()));
        assertTrue(r.toString(), r.out.contains("offers these products:\n    e2ei/11/DistMan_9.7/Installer"));
        // Reading an image asks for no proxy and no user name.
        assertFalse(r.toString(), r.out.contains("proxy") || r.out.contains("user name"));
        // No input is typed: the replay gets every answer from the script.
        ClientRun replay = ClientRun.console("", "-readScript", script.getPath(), "-fakePlatform", "LNXAMD64");
        assertEquals(replay.toString(), 0, replay.exitCode);
        assertTrue(replay.toString(), replay.out.contains("offers these products:"));
    }

    @Test
    public void validatesImageAndPrintsContents() throws Exception {
        File image = image("good.zip", BM, "custominstall.jar", "ImageContents.html");
        InstallImageDisplay display = new InstallImageDisplay(image, true);
        // validateImage returns false for a good image; the tests below expect true for each bad
        // one.
        String out = console(() -> assertFalse(display.validateImage()));
        assertTrue(out, out.contains("The installation image " + image + " is valid. All checksums match."));
        out = console(() -> display.displayTOC(display.getImageTOC(true).toString()));
        // "\r" is removed so the line ends of any platform compare equal.
        assertEquals("Sample  more\nSample 9.7\n", out.replace("\r", ""));
    }

    @Test
    public void refusesBadImages() throws Exception {
        File noJar = image("nojar.zip", BM, "readme.txt");
        // Without the jar entry, testImage returns this message rather than a pass.
        assertEquals(noJar + " is not an installation image: entries are missing.",
                new InstallImageReader(noJar).testImage(true, false, false));
        File text = tmp.newFile("text.zip");
        Files.write(text.toPath(), "not a zip".getBytes("UTF-8"));
        // A file that is not a zip is reported in the text, not thrown.
        assertTrue(new InstallImageReader(text).testImage(true, false, false).contains("cannot be read as a zip file"));

        File aix = image("aix.zip", "e2ei,11,WIR_9.7,SampleBM-AIX.zip", "custominstall.jar");
        ClientRun r = ClientRun.console("\n", "-readImage", aix.getPath(), "-fakePlatform", "LNXAMD64");
        // An image for AIX makes the run on LNXAMD64 end with exit code 1.
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.toString(), r.out.contains("The installation image " + aix + " is for AIX and cannot be used on"));

        File badSum = image("badsum.zip", BM, "custominstall.jar");
        // badsum.zip holds "build modules" for the build module, so its SHA-256 no longer matches
        // install.prop.
        String out = console(() -> assertTrue(new InstallImageDisplay(badSum, true).validateImage()));
        assertTrue(out, out.contains("1 files in the installation image " + badSum + " do not have the expected checksum"));
        // A build module whose name fails to match the node in install.prop leaves that node's
        // file missing.
        File noBM = image("nobm.zip", "e2ei,11,WIR_9.7,Other-LNXAMD64.zip", "custominstall.jar");
        out = console(() -> assertTrue(new InstallImageDisplay(noBM, true).validateImage()));
        assertTrue(out, out.contains("1 files are missing from the installation image " + noBM));
        // emptycomp.zip adds a component with only a version before the others, and the build
        // module listed in install.prop is still reported missing.
        File empty = image("emptycomp.zip", "e2ei,11,WIR_9.7,Other-LNXAMD64.zip", "custominstall.jar");
        out = console(() -> assertTrue(new InstallImageDisplay(empty, true).validateImage()));
        assertTrue(out, out.contains("1 files are missing from the installation image " + empty));
        // a jar entry that cannot be read (its bytes changed under its CRC) does not match, by SHA-256 or by MD5
        for (String name : new String[] {"unreadable.zip", "md5unreadable.zip"}) {
            File f = image(name, BM, "custominstall.jar");
            // In a stored zip the data follows the entry name in its local header, so ".jarjar" is
            // found only there, where "custominstall.jar" is followed by its data "jar". The
            // ISO-8859-1 round trip leaves every other byte as it was.
            Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").replace(".jarjar", ".jarJAR")
                    .getBytes("ISO-8859-1"));
            out = console(() -> assertTrue(new InstallImageDisplay(f, true).validateImage()));
            assertTrue(out, out.contains("1 files in the installation image " + f + " do not have the expected checksum"));
        }
    }

    /**
     * install.prop (the jar and BM with size and SHA-256; md5*.zip: the jar with MD5; emptycomp.zip: first a component
     * with no BM) and the entries, stored; badsum.zip has other BM bytes.
     */
    private File image(String name, String... entries) throws Exception {
        byte[] jar = "jar".getBytes("UTF-8");
        byte[] bm = "build module".getBytes("UTF-8");
        // The node path is the key prefix for the build module's compressed_size and sha256.
        String node = P + "/Sample-LNXAMD64/SampleBM-LNXAMD64/";
        // The first line is the product header. The jar gets its size and either an MD5 or a
        // SHA-256, and the build module gets its size and SHA-256, always of the expected bytes.
        String prop = "##.Product." + P + ".##\n" + (name.equals("emptycomp.zip") ? P + "/Empty-LNXAMD64/version=1\n" : "")
                + P + "/jars/custominstall/size=" + jar.length + "\n" + P + "/jars/custominstall/"
                + (name.startsWith("md5") ? "md5=" + digest("MD5", jar) : "sha256=" + digest("SHA-256", jar)) + "\n"
                + node + "compressed_size=" + bm.length + "\n" + node + "sha256=" + digest("SHA-256", bm) + "\n";
        File f = new File(tmp.getRoot(), name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        try {
            put(zip, "install.prop", prop.getBytes("UTF-8"));
            for (String entry : entries) {
                // .jar entries get the jar bytes, .html entries get a small page, and any other
                // entry gets the build module bytes.
                put(zip, entry, entry.endsWith(".jar") ? jar : entry.endsWith(".html")
                        ? "<html><body><h1>Sample &amp; more</h1>\n<p>Sample 9.7</p></body></html>".getBytes("UTF-8")
                        : name.equals("badsum.zip") ? "build modules".getBytes("UTF-8") : bm);
            }
        } finally {
            zip.close();
        }
        return f;
    }

    private static void put(ZipOutputStream zip, String name, byte[] b) throws Exception {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(b);
        // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
        // throws. Storing also keeps the data literal in the file, which the edit to the bytes
        // above depends on.
        e.setMethod(ZipEntry.STORED);
        e.setSize(b.length);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(b);
        zip.closeEntry();
    }

    private static String digest(String algorithm, byte[] b) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        // The hex is padded to twice the digest length, for example "%064x" for the 32 bytes of
        // SHA-256, so leading zero bytes are not lost. BigInteger(1, ...) reads the bytes as a
        // positive number.
        return String.format("%0" + 2 * md.getDigestLength() + "x", new BigInteger(1, md.digest(b)));
    }

    /**
     * Lets the lambdas given to console throw checked exceptions.
     */
    private interface Run {
        void run() throws Exception;
    }

    /** What run prints on the console. */
    private static String console(Run run) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The stream flushes on each println and writes UTF-8, the same charset the buffer is read
        // with below.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            run.run();
        } finally {
            // The real System.out is restored even when run fails, so a failed assert leaves later
            // output where it was.
            System.setOut(saved);
        }
        return buf.toString("UTF-8");
    }
}
