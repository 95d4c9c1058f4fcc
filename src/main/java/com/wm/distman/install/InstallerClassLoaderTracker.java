/*
 * Chooses the InstallerClassLoader a caller should use, keyed by where the install comes from: the
 * canonical path of the install image file, or the DSConnect URL base for other installs.
 * Uninstall, revert, and any case with no key fall back to the installer's own loader. The first
 * key seen reuses that installer loader; each later distinct key gets a new loader whose parent is
 * the thread context class loader, and the same key always returns the same cached loader.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class InstallerClassLoaderTracker 
{
  /**
   * Static and shared process-wide: key to loader, created on the first keyed call.
   */
  private static Hashtable classLoaderHash = null;
  /**
   * False until the first keyed call has mapped the installer's existing loader.
   */
  private static boolean   classLoaderMapped = false;

  public static InstallerClassLoader getInstallerClassLoader() {
    DebugLog.println("ICLT> getInstallerClassLoader ()");
    InstallerClassLoader iCL = null;
    
    IInstallerAccess ia = DistMan.installerAccess;
    
    if (isRevertOrUninstall()) {
      DebugLog.println("ICLT> no new class loader, uninstaller or revert install");
      return ia.getInstallerClassLoader();
    }
    
    String clKey = calculateClassLoaderKey();
    if (clKey == null) {
      DebugLog.println("ICLT> class loader key is null, use default installer class loader, clKey is null");
      return ia.getInstallerClassLoader();
    }

    DebugLog.println("ICLT> clKey is "+clKey);

    if (classLoaderHash == null) {
      classLoaderHash = new Hashtable();
    }
   
    if (classLoaderMapped) {
      DebugLog.println("ICLT> retrieve existing installer class loader if we can");
      iCL = (InstallerClassLoader)classLoaderHash.get(clKey);
      if (iCL == null) {
        DebugLog.println("ICLT> not found, create a new entry for "+clKey);
        iCL = new InstallerClassLoader();
        classLoaderHash.put(clKey, iCL);
        return iCL;
      }
      else {
        DebugLog.println("ICLT> found, return the existing installer class loader");
        return iCL;
      }
    }
    else {
      // Caching under the key means later calls with this key also get the installer's loader.
      DebugLog.println("ICLT> recycle the current installer class loader");
      classLoaderMapped = true;
      iCL = ia.getInstallerClassLoader();
      classLoaderHash.put(clKey, iCL);
      return iCL;
    }
  }
  
  private static boolean isRevertOrUninstall() {
    
    IInstallerAccess ia = DistMan.installerAccess;

    if (!ia.isInstaller()) {
      DebugLog.println("ICLT> no new class loader, uninstaller");
      return true;
    }
    else if (ia.isRevertInstall()) {
      DebugLog.println("ICLT> no new class loader, revert install");
      return true;
    }
    else {
      return false;
    }
  }

  public static String calculateClassLoaderKey() {
    if (isRevertOrUninstall()) return null;
    
    IInstallerAccess ia = DistMan.installerAccess;
    String retKey;
    if (ia.isImageReaderInstall()) {
      InstallImageReader iir = ia.getInstallImageReader();
      File imageFile = iir.getImageFile();
      if (imageFile == null) {
        DebugLog.println("ICLT> imageFile is null and image reader");
        return null;
      }
      try {
        // Falls back to the absolute path if the canonical one cannot be resolved.
        retKey = imageFile.getCanonicalPath();
      }
      catch (IOException io) {
        retKey = imageFile.getAbsolutePath();
      }
    }
    else {
      DSConnect dsc = DistMan.installerAccess.getDSConnect();
      if (dsc == null) {
        DebugLog.println("ICLT> DSC is null and regular install");
        return null;
      }
      retKey = dsc.getURLBase();
    }
    
    DebugLog.println("ICLT> key is "+retKey);
    return retKey;
  }
}
