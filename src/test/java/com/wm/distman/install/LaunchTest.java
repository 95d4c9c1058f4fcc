/*
 * Runs the installer's launcher in its own process through ClientRun and checks the exit code and
 * printed output for the JVM check, an unwritable temp folder and a locale-specific message
 * bundle. One more test runs the stream reader in this JVM and checks that it copies a relaunched
 * client's output unchanged.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The launcher's checks. */
public class LaunchTest {

    /**
     * A new folder for each test, deleted afterwards; the missing temp folder and the extra bundle
     * both live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkJVMPrintsSuccessAndBits() throws Exception {
        ClientRun r = ClientRun.run(null, null, ClientRun.INSTALL, "-checkJVM");
        assertEquals(r.toString(), 0, r.exitCode);
        // After the trim, the whole output must be exactly "SUCCESS 32" or "SUCCESS 64", so any
        // extra printed line fails the test.
        assertTrue(r.toString(), r.out.trim().matches("SUCCESS (32|64)"));
    }

    @Test
    public void unusableTempFolderStopsTheStart() throws Exception {
        // This folder is never created, so the launcher is given a temp path that does not exist.
        File missing = new File(tmp.getRoot(), "missing");
        // the JVM option goes in front of the main class
        ClientRun r = ClientRun.run(null, null, "-Djava.io.tmpdir=" + missing, ClientRun.INSTALL, "-console");
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.out, r.out.contains("Cannot write to java temporary folder \"" + missing + "\""));
        // No welcome text shows that the run stopped before the wizard began.
        assertFalse(r.out, r.out.contains("Welcome"));
    }

    @Test
    public void languageSwitchesPickTheWizardBundle() throws Exception {
        // The path follows the package, so a bundle lookup for locale xx_YY under the temp root
        // finds this file first.
        File bundle = new File(tmp.getRoot(), "com/wm/distman/install/InstallerClientMessages_xx_YY.properties");
        bundle.getParentFile().mkdirs();
        Files.write(bundle.toPath(), "DistMan.installWelcomeText=Xx welcome\n".getBytes("UTF-8"));
        // the later -cp puts the bundle's folder in front of the test's class path
        ClientRun r = ClientRun.run(null, "x\n", "-cp", tmp.getRoot() + File.pathSeparator + System.getProperty("java.class.path"),
                                    ClientRun.INSTALL, "-console", "-language", "xx", "-country", "YY");
        assertTrue(r.out, r.out.contains("Xx welcome"));
    }

    @Test
    public void relaunchedClientOutputIsEchoedAsIs() throws Exception {
        // The umlauts and CJK characters are multibyte in UTF-8, so decoding and re-encoding with
        // another charset would change these bytes.
        byte[] text = "Gr\u00fc\u00dfe \u65e5\u672c\n".getBytes("UTF-8");
        ByteArrayOutputStream echo = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Autoflush is on, so every println reaches the buffer before the comparison.
        System.setOut(new PrintStream(echo, true));
        try {
            // run() runs on this thread, so all output is written before the assertion.
            new DistManLaunchUtils.StreamReader(new ByteArrayInputStream(text), true, true).run();
        } finally {
            // Restored in finally so that a failure does not leave other tests writing into the
            // buffer.
            System.setOut(saved);
        }
        assertArrayEquals(text, echo.toByteArray());
    }
}
