package com.wm.distman.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import com.wm.distman.install.DebugLog;

/**
 * Stands in for the installer server's com.wm.distman.helpers.FileHelper, which works through the
 * native helper library: the same file operations on plain Java (java.nio.file). GenericFactory
 * creates it by name, FileHelper(File), and calls init with the path of the library, which this
 * one does not need.
 */
public class FileHelper implements IFileHelper {

    private static final PosixFilePermission[] POSIX_BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    private File file;
    private File[] files;

    public FileHelper(File file) {
        this.file = file;
    }

    public void init(String name) {
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public File[] getFiles() {
        return files;
    }

    /** the usable space of the disk of the file, or of its nearest existing parent */
    public long diskSpaceFree() {
        File f = file.getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : f.getUsableSpace();
    }

    public boolean isSymLink() {
        return Files.isSymbolicLink(file.toPath());
    }

    public File readLink() {
        try {
            return Files.readSymbolicLink(file.toPath()).toFile();
        } catch (IOException | UnsupportedOperationException e) {
            DebugLog.println("FH> readLink " + file + ": " + e);
            return null;
        }
    }

    /** makes the file a hard link to destFile */
    public boolean link(File destFile) {
        try {
            Files.createLink(file.toPath(), destFile.toPath());
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            DebugLog.println("FH> link " + file + " to " + destFile + ": " + e);
            return false;
        }
    }

    /** makes the file a symbolic link to destFile */
    public boolean symLink(File destFile) {
        try {
            Files.createSymbolicLink(file.toPath(), destFile.toPath());
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            DebugLog.println("FH> symLink " + file + " to " + destFile + ": " + e);
            return false;
        }
    }

    /** the permission bits (S_IRWXU, ...) on Unix; on Windows only whether the owner may write */
    public boolean chmod(int access) {
        try {
            if (!Files.getFileStore(file.toPath()).supportsFileAttributeView("posix")) {
                return file.setWritable((access & S_IWUSR) != 0);
            }
            Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
            for (int i = 0; i < POSIX_BITS.length; i++) {
                if ((access & (1 << i)) != 0) {
                    perms.add(POSIX_BITS[i]);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), perms);
            return true;
        } catch (IOException e) {
            DebugLog.println("FH> chmod " + file + ": " + e);
            return false;
        }
    }

    /** grants, sets or denies the access mask (FILE_PERM_*) to the owner of the file, where there are ACLs */
    public boolean adjustFilePermissions(String filename, int type, int mask) {
        Path path = new File(filename).toPath();
        AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
        if (view == null) {
            DebugLog.println("FH> no ACLs for " + filename);
            return false;
        }
        Set<AclEntryPermission> perms = EnumSet.noneOf(AclEntryPermission.class);
        if ((mask & (FILE_PERM_GENERIC_READ | FILE_PERM_GENERIC_ALL)) != 0) {
            perms.addAll(EnumSet.of(AclEntryPermission.READ_DATA, AclEntryPermission.READ_ATTRIBUTES,
                                    AclEntryPermission.READ_NAMED_ATTRS, AclEntryPermission.READ_ACL,
                                    AclEntryPermission.SYNCHRONIZE));
        }
        if ((mask & (FILE_PERM_GENERIC_WRITE | FILE_PERM_GENERIC_ALL)) != 0) {
            perms.addAll(EnumSet.of(AclEntryPermission.WRITE_DATA, AclEntryPermission.APPEND_DATA,
                                    AclEntryPermission.WRITE_ATTRIBUTES, AclEntryPermission.WRITE_NAMED_ATTRS));
        }
        if ((mask & (FILE_PERM_GENERIC_EXECUTE | FILE_PERM_GENERIC_ALL)) != 0) {
            perms.add(AclEntryPermission.EXECUTE);
        }
        if ((mask & FILE_PERM_GENERIC_ALL) != 0) {
            perms.addAll(EnumSet.allOf(AclEntryPermission.class));
        }
        try {
            UserPrincipal owner = view.getOwner();
            List<AclEntry> acl = new ArrayList<AclEntry>(view.getAcl());
            if (type == ACCESS_MODE_SET) {
                for (int i = acl.size() - 1; i >= 0; i--) {
                    if (acl.get(i).principal().equals(owner)) {
                        acl.remove(i);
                    }
                }
            }
            AclEntry entry = AclEntry.newBuilder().setPrincipal(owner).setPermissions(perms)
                .setType(type == ACCESS_MODE_DENY ? AclEntryType.DENY : AclEntryType.ALLOW).build();
            acl.add(0, entry);
            view.setAcl(acl);
            return true;
        } catch (IOException e) {
            DebugLog.println("FH> adjustFilePermissions " + filename + ": " + e);
            return false;
        }
    }

    /**
     * Sets the times that filetimes names ("creation", "access" or "modification") to the matching
     * timestamps (a Date, or a Long of milliseconds).
     */
    public boolean adjustFileTimestamps(String filename, Object[] timestamps, Object[] filetimes) {
        FileTime creation = null;
        FileTime access = null;
        FileTime modification = null;
        for (int i = 0; i < filetimes.length && i < timestamps.length; i++) {
            long millis = (timestamps[i] instanceof Date) ? ((Date) timestamps[i]).getTime() : ((Number) timestamps[i]).longValue();
            FileTime time = FileTime.fromMillis(millis);
            if ("creation".equals(filetimes[i])) {
                creation = time;
            } else if ("access".equals(filetimes[i])) {
                access = time;
            } else if ("modification".equals(filetimes[i])) {
                modification = time;
            }
        }
        try {
            Files.getFileAttributeView(new File(filename).toPath(), BasicFileAttributeView.class)
                .setTimes(modification, access, creation);
            return true;
        } catch (IOException e) {
            DebugLog.println("FH> adjustFileTimestamps " + filename + ": " + e);
            return false;
        }
    }
}
