package com.wm.distman.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

/**
 * Stands in for the installer server's com.wm.distman.helpers.RCHelper, which works through the
 * native helper library: the init scripts of Unix systems on plain Java. GenericFactory creates it
 * by name, RCHelper(String[]) with the key/value pairs, and calls init with the path of the library,
 * which this one does not need. An init script is the source file with each key replaced by its
 * value, linked as S99&lt;name&gt; from the start directory and K01&lt;name&gt; from the stop directory.
 */
public class RCHelper implements IRCHelper {

    private String[] pairs;
    private IInstallerAccess installerAccess;

    public RCHelper(String[] pairs) {
        this.pairs = pairs;
    }

    public void init(String name) {
    }

    public void setKeyValuePairs(String[] pairs) {
        this.pairs = pairs;
    }

    public String[] getKeyValuePairs() {
        return pairs;
    }

    public void setInstallerAccess(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    public IInstallerAccess getInstallerAccess() {
        return installerAccess;
    }

    public String getDefaultInitRCDir() {
        if (DistManUtils.isAIX()) {
            return "/etc/rc.d/init.d";
        }
        return (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) ? "/sbin/init.d" : "/etc/init.d";
    }

    public String getDefaultStartRCDir() {
        if (DistManUtils.isAIX()) {
            return "/etc/rc.d/rc2.d";
        }
        return (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) ? "/sbin/rc3.d" : "/etc/rc3.d";
    }

    public String getDefaultStopRCDir() {
        if (DistManUtils.isAIX()) {
            return "/etc/rc.d/rc2.d";
        }
        return (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) ? "/sbin/rc2.d" : "/etc/rc0.d";
    }

    public void createRCScript(File sourceFile, File destDirInit, File destDirStart, File destDirStop) {
        String name = sourceFile.getName();
        File script = new File(destDirInit, name);
        try {
            String text = new String(Files.readAllBytes(sourceFile.toPath()), "UTF-8");
            for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
                text = text.replace(pairs[i], pairs[i + 1]);
            }
            Files.write(script.toPath(), text.getBytes("UTF-8"));
            Files.setPosixFilePermissions(script.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
            link(new File(destDirStart, "S99" + name), script);
            link(new File(destDirStop, "K01" + name), script);
        } catch (IOException | UnsupportedOperationException e) {
            DebugLog.println("RCH> cannot create the init script " + script + ": " + e);
        }
    }

    public void removeRCScript(File sourceFile, File destDirInit, File destDirStart) {
        String name = sourceFile.getName();
        File[] files = { new File(destDirStart, "S99" + name), new File(destDirInit, name) };
        for (int i = 0; i < files.length; i++) {
            if (files[i].getParentFile() != null && !files[i].delete() && files[i].exists()) {
                DebugLog.println("RCH> cannot remove " + files[i]);
            }
        }
    }

    private static void link(File link, File script) throws IOException {
        if (link.getParentFile() != null) {
            Files.deleteIfExists(link.toPath());
            Files.createSymbolicLink(link.toPath(), script.toPath());
        }
    }
}
