/*
 * Checks the rules the client's start depends on, with no server or window: message formatting and
 * its "Missing" fallback, version ordering, command-line parsing into typed values, and ownership
 * of read-only install vars. Each test builds its own objects; the only shared state is the client
 * message bundle.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

/** The rules the start rests on: messages, versions, switches, install vars. */
public class StartRulesTest {

    private static final ResourceBundle RB = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");

    @Test
    public void msgFormatsAndFallsBackToMissing() {
        // The argument fills the message's placeholder.
        assertEquals("Release: 9.7", DistManUtils.msg(RB, "AdvancedInstallPanel.aboutText1Release", "9.7"));
        // With a null bundle, msg still finds the key in the client's messages.
        assertEquals(RB.getString("DistMan.cancelPrompt"), DistManUtils.msg(null, "DistMan.cancelPrompt"));
        // An unknown key yields "Missing " plus the key, whether or not arguments are given.
        assertEquals("Missing No.such.key", DistManUtils.msg(RB, "No.such.key"));
        assertEquals("Missing No.such.key", DistManUtils.msg(RB, "No.such.key", "arg"));
        // a bundle without the fallback text itself
        ResourceBundle empty = new ListResourceBundle() {
            protected Object[][] getContents() { return new Object[0][]; }
        };
        // The fallback works even when the bundle itself lacks any fallback text.
        assertEquals("Missing No.such.key", DistManUtils.msg(empty, "No.such.key"));
        assertEquals("Missing No.such.key", new DistManLaunchUtils(true, null).msg(RB, "No.such.key"));
    }

    @Test
    public void compareVersionsComparesPartByPart() {
        // Parts compare as numbers, one at a time: 1 < 17, so "1.6" sorts below "17.0.15", and 17
        // > 1 puts "17.0.15" above "1.8.0_292".
        assertEquals(-1, DistManUtils.compareVersions("1.6", "17.0.15"));
        assertEquals(1, DistManUtils.compareVersions("17.0.15", "1.8.0_292"));
        assertEquals(1, DistManUtils.compareVersions("1.8.0_292", "1.6"));
        // The extra _292 part ranks "1.8.0_292" above "1.8.0".
        assertEquals(1, DistManUtils.compareVersions("1.8.0_292", "1.8.0"));
        // Leading text is skipped and a missing trailing part counts as zero, so "Version 9.7"
        // equals "9.7.0".
        assertEquals(0, DistManUtils.compareVersions("Version 9.7", "9.7.0"));
        assertEquals(1, DistManUtils.compareVersions("9.7.0.0.179 080714", "9.0"));
        // The second part, 1 < 2, decides here before the third is reached.
        assertEquals(-1, DistManUtils.compareVersions("8.1.9", "8.2"));
        // A null version ranks below any version.
        assertEquals(-1, DistManUtils.compareVersions(null, "1.6"));
    }

    @Test
    public void commandLineArgsGiveTypedValuesAndMultiSwitches() {
        CommandLineArgs cla = new CommandLineArgs(true, new String[] {"-console", "-readScript", "s.txt",
            "-scriptVar", "a=1", "-scriptVar", "b=2", "-httpProxy", "proxy:3128", "-socksProxy", "socks",
            "-32bit", "-url", "http://h/dm", "-readUninstallScript", "u.txt"});
        // A switch given without a value reads as "true".
        assertEquals("true", cla.getSwitch("console"));
        assertEquals("s.txt", cla.getSilentFilename());
        // No record switch was given, so there is no record file.
        assertNull(cla.getRecordFile());
        // A repeated switch collects its values in command-line order.
        assertEquals(Arrays.asList("a=1", "b=2"), cla.getMultiSwitch("scriptVar"));
        // host:port is split at the colon and the port stays a String; a proxy with no colon
        // yields only a host.
        assertEquals("proxy", cla.getHttpProxy().getHost());
        assertEquals("3128", cla.getHttpProxy().getPort());
        assertEquals("socks", cla.getSocksProxy().getHost());
        // -32bit alone means true; followed by "false", as in the edit case, it means false.
        assertTrue(cla.is32BitInstall());
        assertEquals("http://h/dm", cla.getURLBase());
        assertFalse(cla.isImageReaderInstall());

        // an uninstall takes its own script switch; editing reads and writes one script
        assertEquals("u.txt", new CommandLineArgs(false, new String[] {"-readScript", "s.txt", "-readUninstallScript", "u.txt"})
            .getSilentFilename());
        // -editScript names one file, which serves as both the script read and the script
        // recorded.
        CommandLineArgs edit = new CommandLineArgs(true, new String[] {"-editScript", "e.txt", "-32bit", "false"});
        assertEquals("e.txt", edit.getSilentFilename());
        assertEquals("e.txt", edit.getRecordFile());
        assertFalse(edit.is32BitInstall());
    }

    @Test
    public void readOnlyInstallVarsKeepTheirOwnersValue() {
        InstallerAccess ia = new InstallerAccess();
        // Defaults come from distmanlocal.properties before any set.
        assertEquals("800", ia.getInstallVar("distman/install/width")); // from distmanlocal.properties

        // loaderA owns v read only, so loaderB's write and the unowned write are both ignored.
        ia.setInstallVar("loaderA", "v", "1", IInstallerAccess.READONLY);
        ia.setInstallVar("loaderB", "v", "2", 0);
        ia.setInstallVar("v", "3");
        assertEquals("1", ia.getInstallVar("v"));
        assertEquals(IInstallerAccess.READONLY, ia.perms("v"));
        // The owner rewriting with perms 0 frees v, so the next plain write takes effect.
        ia.setInstallVar("loaderA", "v", "4", 0);
        ia.setInstallVar("v", "5");
        assertEquals("5", ia.getInstallVar("v"));

        // the owner sets again without perms: still read only for others
        ia.setInstallVar("w", "1", IInstallerAccess.READONLY);
        ia.setInstallVar("w", "2");
        ia.setInstallVar("loaderB", "w", "3", 0);
        assertEquals("2", ia.getInstallVar("w"));
        // Setting null removes the var.
        ia.setInstallVar("w", null);
        assertNull(ia.getInstallVar("w"));
    }
}
