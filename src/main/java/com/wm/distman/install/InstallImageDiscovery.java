package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;

public class InstallImageDiscovery {

    /**
       Store an inventory of the install images we have found
     */
    protected Vector installImages;

    /**
       To search for imageWriter files with the correct suffix
     */
    protected static class ZipFilenameFilter implements FilenameFilter {
	public ZipFilenameFilter(){}
	/**
	 * The suffix match is case-sensitive, so a name ending in ".ZIP" is not picked up.
	 */
	public boolean accept(File dir, String name) {
	    if (name.endsWith(".zip")) return true;
	    return false;
	}
    }

    /**
       Look through a number of standard and possible locations
       for ".zip" entries in the hope of finding a install image

       @return       a File to the install image to use (or null if nothing was found)
     */
    public File discoverInstallImages() {
	// Reset on every call so images found by an earlier discovery don't accumulate.
	installImages = new Vector();

	// look in the current directory
	discoverInDir(".");

	// look at each entry of the class path
	Properties p = System.getProperties();
	String classPath = p.getProperty("java.class.path");
	// Class path entries that are jars rather than directories are dropped in discoverInDir,
	// because listFiles returns null for them. The same file found through "." and a class path
	// entry is listed twice.
	StringTokenizer tK = new StringTokenizer(classPath, File.pathSeparator, false);
	while (tK.hasMoreElements()) {
	    discoverInDir(tK.nextToken());
	}

	// No dialog is shown when nothing was found.
	if (installImages.isEmpty()) return null;

	// by now we'll have every install image we could possibly want inside installImages
	String okChoice     = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.okChoice");
	String cancelChoice = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.cancelChoice");

	// choices[i] must stay at the same index as installImages element i. The combo's selected
	// index is mapped straight back at the return.
	String[] choices = new String[installImages.size()];
	for (int i=0; i< choices.length; i++) {
	    try {
		choices[i] = ((File)installImages.elementAt(i)).getCanonicalPath();
	    } catch (IOException io) {
		// Falls back to the absolute path when canonical resolution fails.
		choices[i] = ((File)installImages.elementAt(i)).getAbsolutePath();
	    }
	}
    
	JComboBox jcb = new JComboBox(choices);
	jcb.setEditable(false);

	Object options[] = new Object[3];
	options[0] = jcb;
	options[1] = okChoice;
	options[2] = cancelChoice;

	String message     = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.choiceMessage");
	String title       = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.choiceTitle");

	int option = DMOptionPane.showOptionDialog(DistMan.installerAccess.getPanel(), message, title, DMOptionPane.YES_NO_OPTION, 
						   DMOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	// -1: dialog closed, 2: cancel chosen
	if (option == -1 || option == 2) return null;
	// options[0] is the combo, 1 is OK and 2 is Cancel. Any result other than -1 or 2 takes the
	// combo selection.
	int jcbSelectedIndex = jcb.getSelectedIndex();
	return (File) installImages.elementAt(jcbSelectedIndex);

    }

    /**
       For looking in an existing directory for zip files that may or may not be install images.

       Find the zip files that are there and check whether they are install images

       @param        dirName the directory to start looking in
     */
    protected void discoverInDir(String dirName) {
	DebugLog.println(10, "IID> Check in " + dirName + " for install images");
	File dir = new File(dirName);
	if (!dir.exists() ) return;
	if (!dir.canRead()) return;
	// we have a place to look
	File[] contents = dir.listFiles(new ZipFilenameFilter());
	// listFiles returns null for a non-directory or on an I/O error.
	if (contents == null) return;
	for ( int i = 0;i < contents.length; i++ ) {
	    if (isInstallImage(contents[i])) installImages.add(contents[i]);
	}
    }

    /**
       Check an existing zip file for the incontrovertible proof
       that it is actually an installImage.

       @param        potential the file to check
       @return       true if this is an installImage or not.
     */
    protected boolean isInstallImage(File potential) {
	DebugLog.println(10, "IID> Check " + potential + " to see if it is an install image");
	if (!potential.canRead()) return false;
       
	// now open and check whether the first entry is install.prop
	DebugLog.println(10, "IID> Open up " + potential + " and check it out");
	boolean retVal = false;
	ZipInputStream zis = null;
	try {
	    zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(potential)));
	    ZipEntry       ze;
	    // Only the first entry is examined. A zip whose install properties entry is not first is
	    // not treated as an image.
	    ze = zis.getNextEntry();
	    if (ze == null) {
		DebugLog.println("IID> ZipEntry is null ...");
	    } else if (ze.getName().equals(DSConnect.INSTALL_PROPS_ENTRY)) {
		// found it!
		retVal = true;
		zis.closeEntry();
	    }
	    zis.close();
	    return retVal;
	} catch (IOException io) {
	    // Any I/O error, such as a corrupt or non-zip file, counts as not an install image.
	    DistManUtils.safeClose(zis);
	    return false;	// just go false on an exception
	}
    }
}
