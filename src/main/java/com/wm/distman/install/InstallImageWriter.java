package com.wm.distman.install;

import ch.enterag.utils.zip.EntryOutputStream;
import ch.enterag.utils.zip.FileEntry;
import ch.enterag.utils.zip.Zip64File;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;

/**
 * Writes a new install image: a zip whose first entry is the install properties
 * (install.prop), followed by the installer's jars and the products' zips as they are
 * downloaded. The entries are stored as they are (their content is compressed already).
 * The image is finished when the installer exits.
 */
public class InstallImageWriter implements InstallerExitListener {

    private File imageFile;
    private Zip64File zipFile;
    private HashSet entryNames = new HashSet();

    public InstallImageWriter(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }

    /**
     * Adds an entry to the image; the first entry added starts a new image in place of any old file.
     * An entry that the image holds already is not added again.
     */
    public synchronized void addEntry(String name, byte[] bytes) throws IOException {
        if (entryNames.contains(name)) {
            ClientLog.println("IIW> " + name + " is in the image already");
            return;
        }
        if (zipFile == null) {
            if (imageFile.exists() && !imageFile.delete()) {
                throw new IOException(imageFile.getAbsolutePath());
            }
            DebugLog.println("IIW> start image " + imageFile.getAbsolutePath());
            zipFile = new Zip64File(imageFile);
            DistMan.installerAccess.addExitListener(this);
        }
        EntryOutputStream eos = zipFile.openEntryOutputStream(name, FileEntry.iMETHOD_STORED, new Date());
        try {
            eos.write(bytes);
        } finally {
            eos.close();
        }
        entryNames.add(name);
        ClientLog.println("IIW> added " + name + " (" + bytes.length + " bytes)");
    }

    /** Finishes the image when the installer exits. */
    public synchronized void installerExiting(Object who) {
        if (zipFile == null) {
            return;
        }
        try {
            zipFile.close();
            DebugLog.println("IIW> finished image " + imageFile.getAbsolutePath() + " with " + entryNames.size() + " entries");
        } catch (IOException ioe) {
            DebugLog.println("IIW> cannot finish image " + imageFile.getAbsolutePath() + ": " + ioe);
        }
        zipFile = null;
    }
}
