package com.wm.distman.helpers;

import java.io.File;

/**
 * <p>regroups operations on a file object such as link, symbolic link, 
 * chmod, etc.</p>
 */
public interface IFileHelper extends IGenericHelper
{
    // unix permission constants
    public final static int S_ISUID = 04000;
    /**
     * The leading zero makes these octal literals, so 04000 is 2048 decimal and 00700 is 448;
     * writing them without the zero would silently change every bit.
     */
    public final static int S_ISGID = 02000;
    public final static int S_ISVTX = 01000;
    /**
     * Owner read, write and execute bits together: 00400 | 00200 | 00100 = 00700.
     */
    public final static int S_IRWXU = 00700;
    public final static int S_IRUSR = 00400;
    public final static int S_IWUSR = 00200;
    public final static int S_IXUSR = 00100;
    /**
     * Group read, write and execute bits together: 00040 | 00020 | 00010 = 00070.
     */
    public final static int S_IRWXG = 00070;
    public final static int S_IRGRP = 00040;
    public final static int S_IWGRP = 00020;
    public final static int S_IXGRP = 00010;
    /**
     * Other read, write and execute bits together: 00004 | 00002 | 00001 = 00007. An rwxr-xr-x
     * mode is S_IRWXU | S_IRGRP | S_IXGRP | S_IROTH | S_IXOTH = 0755.
     */
    public final static int S_IRWXO = 00007;
    public final static int S_IROTH = 00004;
    public final static int S_IWOTH = 00002;
    public final static int S_IXOTH = 00001;

    // windows file permission constants
    public static final int ACCESS_MODE_GRANT = 1;
    /**
     * The access mode values 1 to 3 are alternatives passed as the type of adjustFilePermissions,
     * not bits, so they must not be combined with OR.
     */
    public static final int ACCESS_MODE_SET = 2;
    public static final int ACCESS_MODE_DENY = 3;
    /**
     * The top bit makes this Integer.MIN_VALUE as a signed Java int, so these masks are negative
     * or large; test them with bitwise AND, never with less-than or greater-than.
     */
    public final static int FILE_PERM_GENERIC_READ =     0x80000000;
    public final static int FILE_PERM_GENERIC_WRITE =    0x40000000;
    public final static int FILE_PERM_GENERIC_EXECUTE =  0x20000000;
    public final static int FILE_PERM_GENERIC_ALL =      0x10000000;
    /**
     * Read access also carries the execute bit: 0x80000000 | 0x20000000 = 0xA0000000.
     */
    public final static int FILE_PERM_READ =
            (FILE_PERM_GENERIC_READ | FILE_PERM_GENERIC_EXECUTE);
    /**
     * Full control is the same value as FILE_PERM_GENERIC_ALL, so changing one changes the other.
     */
    public final static int FILE_PERM_FULL_CONTROL = FILE_PERM_GENERIC_ALL;

    /**
     * <p>set the java File object to use for file operations</p>
     * @param file is the java File object
     */
    public void setFile(File file);

    /**
     * <p>retrieve the java File object</p>
     * @return the java file object
     */
    public File getFile();

    /**
     * <p>set the java File object array to use for file operations</p>
     * @param files is the java File object array
     */
    public void setFiles(File[] files);

    /**
     * <p>retrieve the java File object array</p>
     * @return the java File object array
     */
    public File[] getFiles();

    /**
     * <p>compute the disk space left in bytes</p>
     * @return the disk space left in bytes
     */
    public long diskSpaceFree();

    /**
     * <p>check if the file is a symbolic link or not</p>
     * @return true or false for the file to be a symbolic link
     */
    public boolean isSymLink();

    /**
     * <p>retrieve the destination file of the symbolic link</p>
     * @return the destination file of the symbolic link
     */
    public File readLink();

    /**
     * <p>link current file to a specified destination file (shortcut on 
     * windows or a hard link otherwise)</p>
     * @param destFile is the destination file to link to the current one
     * @return true or false for the link to be successful
     */
    public boolean link(File destFile);

    /**
     * <p>creates a symbolic link for the current file pointing to a specific
     * destination file (shortcut on windows or a symbolic link otherwise)</p>
     * @param destFile is the destination file to link to the current one
     * @return true or false for the symbolic link to be successful
     */
    public boolean symLink(File destFile);

    /**
     * <p>change the permission of the file to a specific access (on Unix) or
     * to either read-only or read/write (on Windows only)</p>
     * @param access is a number representing the permissions/access
     * @return true or false for the permission change to be successful
     */
    public boolean chmod(int access);
    
    /**
     * <p>change the permission of the file to a specific access (on Unix) or
     * to either read-only or read/write (on Windows only)</p>
     * @param filename is the name of the file to change permissions on
     * @param type is the type of access mode to apply (ACCESS_MODE_GRANT,
     * ACCESS_MODE_SET or ACCESS_MODE_DENY)
     * @param mask is a bit field that defines the specific access rights to
     * be assigned
     * @return true or false for the permission change to be successful
     */
    public boolean adjustFilePermissions(String filename, int type, int mask);

    /**
     * <p>change the timestamps of the file for creation, access and 
     * modification</p>
     * @param filename is the name of the file to change timestamps on
     * @param timestamps is an array of object containing timestamps to change
     * @param filetimes is an array of object containing file times to affect
     * @return true or false for the timestamps change to be successful
     */
    public boolean adjustFileTimestamps(
        String filename, Object[] timestamps, Object[] filetimes);
}
