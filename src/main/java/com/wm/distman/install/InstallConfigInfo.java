package com.wm.distman.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
   DistMan Installer
  
   This class is designed to get information from the
   installer access (IA) and write it out to a configuration file.
   This file is a property file written to the standard
   "installConfigInfoFile" location, replacing any file already there.
   <p>
   The values written are
   <ul>
   <li>installDir
   <li>startMenuFolder
   <li>hostname
   <li>installer client and server version
   <li>JVMHomeAbs and JVMHomeRel (only if requested)
   </ul>
   Values that the installer access doesn't know are left out.

   @see IInstallerAccess
 */
public class InstallConfigInfo {

    private IInstallerAccess installerAccess;

    private java.util.Properties props;

    public InstallConfigInfo ( IInstallerAccess iA ) {
	installerAccess = iA;
    }

    /**
       Set the value for a key

       @param       key the key
       @param       val the value to set it as (null removes the key) *internal use only*
     */
    private void set(String key, String val) {
	if (key == null) return;
	// A null value removes the key, so values the installer access doesn't know are left out of
	// the file rather than written empty.
	if (val == null) {
	    props.remove(key);
	    return;
	}
        props.setProperty(key, val);
    }

    /**
       Write out the properties that are being requested

       @param        JVMproperties if true then also write the JVM properties
       @exception    IOException if a write goes wrong
     */
    public void writeConfigInfo(boolean JVMproperties)
	throws IOException {

	// Image-writer installs and installs with no install directory write no file at all, and props
	// is left as it was.
	if (installerAccess.isImageWriterInstall()) return;
	if (installerAccess.getInstallDir() == null) return;

	// A new Properties on each call, so keys from an earlier write never carry over. set()
	// dereferences props, so it may only run after this line.
	props  = new java.util.Properties();

	set("installDir",             installerAccess.getInstallDir());
	set("startMenuFolder",        installerAccess.getStartMenuFolder());
	set("hostname",               installerAccess.getHostName());
	set("installerClientVersion", installerAccess.getInstallerVersion(true));
	set("installerServerVersion", installerAccess.getInstallerVersion(false));

	if (JVMproperties) {
	    // the false tells it to find absolute
	    set("JVMHomeAbs", installerAccess.getInstallJVMDir(null, false));
	    // the true tells it to find relative if possible
	    set("JVMHomeRel", installerAccess.getInstallJVMDir(null, true));
	}

	//
	// now write out the file
	//
	File propsFile = installerAccess.getStandardLocation("installConfigInfoFile");
	writeOutProps ( props, propsFile );
    }

    /**
       Go from properties to a file on disk

       @param        props the list of properties to load
       @param        propsFile the location to put them 
       @exception    IOException if something goes wrong
     */
    private void writeOutProps(Properties props, File propsFile)
	throws IOException {

	ClientLog.println(new String[] { "ICI2> write out ", propsFile.getAbsolutePath() });
	File pFile = propsFile.getParentFile();
	if (pFile != null) {
	    // A failed mkdirs is only logged. Opening the stream below then fails with an IOException
	    // to the caller.
	    pFile.mkdirs();
	    if (!pFile.exists()) {
		ClientLog.warning("ICI2> Failed to create directory: ", pFile.getAbsolutePath());
	    }
	}

	// A failed delete is only logged. FileOutputStream still truncates and overwrites an existing
	// file, or throws.
	if (propsFile.exists()) {
	    propsFile.delete();
	    if (propsFile.exists()) {
		ClientLog.warning("ICI2> Failed to delete file: ", propsFile.getAbsolutePath());
	    }
	}
	FileOutputStream fos = new FileOutputStream(propsFile);
	try {
	    props.store(fos, "This property file stores properties for this installation");
	} finally {
	    fos.close();
	}
    }
}
