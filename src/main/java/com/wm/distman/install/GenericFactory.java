/*
 * Extracts a native helper library, chosen by platform and JVM bit width and bundled as a class
 * loader resource, into temp files, loads it, and builds an implementation object bound to it. The
 * static initializer fixes jniLibraryPath and, on some Unix variants, a backup path of the other
 * bit width. On Windows the path is recomputed from the installer's class loader on each use.
 * createGenericHelper drives the flow: loadJNILibrary extracts copies through streamToFiles, then
 * the class named by implClassPath is built and its init method called. jniLibraryInitialized,
 * jniLoaderHash and jniFilesVector are static, so every instance shares them.
 */
package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

class GenericFactory {
	/**
	 * Resource directory that each library name is joined to; Windows joins with "/" and the
	 * others with File.separator, which is also "/" on Unix.
	 */
	public static final String JNILIBRARY_PATH = "com/wm/distman/helpers";
	public static final String JNILIBRARY_S390_31_NAME = "libdmhelp390.so";
	public static final String JNILIBRARY_S390_64_NAME = "libdmhelp390x.so";

	public static final String JNILIBRARY_UNIX_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_UNIX_SUFF = ".so";

	public static final String JNILIBRARY_HPUX_NAME = "libdmhelp.sl";
	public static final String JNILIBRARY_HPUX_SUFF = ".sl";

	public static final String JNILIBRARY_OSX_NAME = "libdmhelp.dylib";
	public static final String JNILIBRARY_OSX_SUFF = ".dylib";

	public static final String JNILIBRARY_W32_NAME = "dmhelp.dll";
	public static final String JNILIBRARY_W32_VISTA_NAME = "dmhelpvista.dll";
	public static final String JNILIBRARY_W32_SUFF = ".dll";

	public static final String JNILIBRARY_W64_NAME = "dmhelp64.dll";
	public static final String JNILIBRARY_W64_VISTA_NAME = "dmhelpvista64.dll";
	public static final String JNILIBRARY_W64_SUFF = ".dll";

	public static final String JNILIBRARY_SOL_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_SOL_64_NAME = "libdmhelpv9.so";
	public static final String JNILIBRARY_SOLAMD64_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_SOLAMD64_64_NAME = "libdmhelp64.so";
	public static final String JNILIBRARY_AIX_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_AIX_64_NAME = "libdmhelp64.so";
	public static final String JNILIBRARY_LNXAMD64_32_NAME = "libdmhelp.so";
	public static final String JNILIBRARY_LNXAMD64_64_NAME = "libdmhelp64.so";

	/**
	 * Resource path of the library to extract; set once in the static block, and overwritten on
	 * Windows by calculateWindowsJNILibraryPath.
	 */
	protected static String jniLibraryPath = null;
	/**
	 * Path of the other bit-width build, tried when the primary resource is absent; set only for
	 * Solaris, AIX, Solaris AMD64 and Linux AMD64, otherwise null.
	 */
	protected static String jniLibraryPathBackup = null;
	/**
	 * Records each InstallerClassLoader whose helper has had init called, mapped to "true";
	 * created lazily by createGenericHelper.
	 */
	protected static Hashtable jniLoaderHash = null;

	/**
	 * Every temp copy extracted so far, across all loads; handed to the installer after each load.
	 */
	protected static Vector jniFilesVector = null;
	protected static boolean jniLibraryInitialized = false;
	/**
	 * Class name that createGenericHelper loads through the installer class loader, so it must be
	 * set before that call.
	 */
	protected String implClassPath = null;

	protected IInstallerAccess installerAccess = null;

	static {
		// Worked case: Solaris on a 32-bit JVM gives primary libdmhelp.so and backup
		// libdmhelpv9.so; a 64-bit JVM swaps them.
		int numBits = jvmBits();
		if (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) {
			GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_HPUX_NAME;
		}
		else if (DistManUtils.isMacOSX()) {
			GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_OSX_NAME;
		}
		else if (DistManUtils.isAnyWindows()) {
			String model = System.getProperty("sun.arch.data.model");
			String libName = GenericFactory.JNILIBRARY_W32_NAME;
			// Any data model other than "32" selects the 64-bit DLL.
			if (!model.equals("32")) {
				// 64 bit
				libName = GenericFactory.JNILIBRARY_W64_NAME;
			}
			GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + "/" + libName;
			GenericFactory.jniLibraryPathBackup = null;
		}
		else {
			/* Figure out which version of JNI library we're loading up because of
			 * 32- and 64-bitness.
			 */
			if (DistManUtils.pkgString().equals("LNXS390")) {
				// jvmBits returns 31 only when os.arch is "s390", so every other S390 arch takes
				// the 64-bit name.
				if (numBits == 31) {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_S390_31_NAME;
				}
				else {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_S390_64_NAME;
				}
			}
			else if (DistManUtils.isSolaris()) {
				if (numBits == 32) {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOL_32_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOL_64_NAME;
				}
				else {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOL_64_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOL_32_NAME;
				}
			}
			else if (DistManUtils.isAIX()) {
				if (numBits == 32) {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_AIX_32_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_AIX_64_NAME;
				}
				else {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_AIX_64_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_AIX_32_NAME;
				}
			}
			else if (DistManUtils.isSolarisAMD64()) {
				if (numBits == 32) {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOLAMD64_32_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOLAMD64_64_NAME;
				}
				else {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOLAMD64_64_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_SOLAMD64_32_NAME;
				}
			}
			else if (DistManUtils.isLinuxAMD64()) {
				if (numBits == 32) {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_LNXAMD64_32_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_LNXAMD64_64_NAME;
				}
				else {
					GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_LNXAMD64_64_NAME;
					GenericFactory.jniLibraryPathBackup = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_LNXAMD64_32_NAME;
				}
			}
			else {
				// Other Unix platforms get the generic name and no backup.
				GenericFactory.jniLibraryPath = GenericFactory.JNILIBRARY_PATH + File.separator + GenericFactory.JNILIBRARY_UNIX_NAME;
			}
		}

		// Created here so loadJNILibrary can append without a null check.
		GenericFactory.jniFilesVector = new Vector<File>();
	}

	void setInstallerAccess(IInstallerAccess ia) {
		installerAccess = ia;
	}

	IInstallerAccess getInstallerAccess() {
		return installerAccess;
	}

	/**
	 * Returns whatever was last stored; on Windows that is the static-init value until a recompute
	 * has run.
	 */
	public static String getJNILibraryPath() {
		return jniLibraryPath;

	}

	/** On Windows, recomputes the JNI library path using the installer's class loader. */
	public static String getJNILibraryPath(IInstallerAccess ia) {

		// Also overwrites the shared static that later loads read.
		if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = calculateWindowsJNILibraryPath(ia);
		}

		return jniLibraryPath;
	}

	public static String getJNILibraryPathBackup() {
		return jniLibraryPathBackup;
	}

	public static boolean getJNILibraryInitialized() {
		return jniLibraryInitialized;
	}

	/**
	 * When true, createGenericHelper skips the two-copy first load and extracts one copy only for
	 * class loaders not yet recorded.
	 */
	public static void setJNILibraryInitialized(boolean jniLibraryIntialized) {
		jniLibraryInitialized = jniLibraryIntialized;
	}

	/**
	 * Copies one stream into numFiles identical temp files in a single pass and returns them, or
	 * null for zero files or an I/O failure; on Unix it also sets execute permission.
	 */
	protected File[] streamToFiles(InputStream is, int numFiles) {

		if (numFiles == 0)
			return null;

		File[] outputFiles = new File[numFiles];
		FileOutputStream[] fos = new FileOutputStream[numFiles];
		String suffix = null;
		if (DistManUtils.isUNIX()) {
			if (DistManUtils.isMacOSX()) {
				suffix = GenericFactory.JNILIBRARY_OSX_SUFF;
			}
			else {
				if (DistManUtils.isHPUX() || DistManUtils.isHPUXIT()) {
					suffix = GenericFactory.JNILIBRARY_HPUX_SUFF;
				}
				else {
					suffix = GenericFactory.JNILIBRARY_UNIX_SUFF;
				}
			}
		}
		else if (DistManUtils.isWindows()) {
			suffix = GenericFactory.JNILIBRARY_W32_SUFF;
		}
		else if (DistManUtils.isWindows64()) {
			suffix = GenericFactory.JNILIBRARY_W64_SUFF;
		}

		try {
			// All outputs are opened before any byte is read; if one fails, the streams opened so
			// far are closed and null is returned.
			for (int i = 0;i < numFiles;i++) {
				// Temp files come from the installer's TempFilesUtils reached through DistMan, not
				// this instance's installerAccess.
				TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
				outputFiles[i] = tfu.createTempFile("dmlib", suffix);
				fos[i] = new FileOutputStream(outputFiles[i]);
			}
		}
		catch (IOException ioe) {
			DebugLog.println("GenericFactoryImpl: IOException");
			for (int i = 0;i < numFiles;i++) {
				DistManUtils.safeClose(fos[i]);
			}
			return null;
		}

		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[InstallerClientGlobals.BUF_SIZE];
			int bytesRead;

			// Each chunk read is written to every output, which keeps all copies byte-identical.
			while (((bytesRead = bis.read(buffer, 0, InstallerClientGlobals.BUF_SIZE)) > -1)) {
				for (int i = 0;i < numFiles;i++) {
					DebugLog.println("DLIFP (): Read in " + Integer.toString(bytesRead) + " bytes");
					fos[i].write(buffer, 0, bytesRead);
				}
			}
			bis.close();
			for (int i = 0;i < numFiles;i++) {
				fos[i].flush();
				fos[i].close();
			}
		}
		catch (IOException ioe) {
			DebugLog.println("IO Exception, GenericFactoryImpl" + ioe.getMessage());
			return null;
		}
		finally {
			// Repeats the closes so the streams are released on the exception path as well.
			DistManUtils.safeClose(bis);
			for (int i = 0;i < numFiles;i++) {
				DistManUtils.safeClose(fos[i]);
			}
		}

		if (DistManUtils.isUNIX()) {
			String chmod = null;
			// AIX gets mode 0700; other Unix systems get "+x".
			if (DistManUtils.isAIX()) {
				chmod = "0700";
			}
			else {
				chmod = "+x";
			}
			for (int i = 0;i < outputFiles.length;i++) {
				// The result holds standard out, standard error and exit code at indexes 0, 1 and
				// 2; checkChmodError ends the process on a nonzero code, so this loop returns only
				// if every chmod succeeded.
				Object[] o = DistManUtils.chmod(outputFiles[i], chmod);
				DebugLog.println("GF> Output of CHMOD command1:");
				DebugLog.println("GF> " + o[0] + " <== standard out");
				DebugLog.println("GF> " + o[1] + " <== standard err");
				DebugLog.println("GF> " + o[2] + " <== error code");
				checkChmodError(outputFiles[i], o);
			}
		}

		DebugLog.println("GF> GenericFactory, wrote outputfiles:");
		for (int i = 0;i < outputFiles.length;i++) {
			try {
				DebugLog.println(outputFiles[i].getCanonicalPath());
			}
			catch (IOException io) {}
		}

		/* We need to create shadow "executable" copies. */
		if (DistManUtils.isAIX()) {
			// Each file is copied with an external cp into a temp file made by
			// File.createTempFile, set to 0700, and the original deleted; the copies are returned
			// instead.
			File[] copyFiles = new File[numFiles];

			try {
				for (int i = 0;i < numFiles;i++) {
					copyFiles[i] = File.createTempFile("dmlibcp", suffix);
				}

				String[] cmd = new String[3];
				for (int i = 0;i < numFiles;i++) {
					cmd[0] = "cp";
					cmd[1] = outputFiles[i].getCanonicalPath();
					cmd[2] = copyFiles[i].getCanonicalPath();
					Object[] o = DistManUtils.execCommand(cmd, null, true);
					// A nonzero cp exit turns into an IOException, so the method returns null.
					if (((Integer) o[2]).intValue() != 0) {
						throw new IOException("cp " + o[1]);
					}
					DistManUtils.chmod(copyFiles[i], "0700");
					if (!outputFiles[i].delete()) {
						DebugLog.println("GF> AIX cannot delete file: " + outputFiles[i].getName());
					}
				}
			}
			catch (IOException io) {
				DebugLog.println("GF> AIX cp io exception: " + io);
				return null;
			}
			catch (InterruptedException ie) {
				DebugLog.println("GF> AIX cp ie exception: " + ie);
				// Restores the interrupt flag before giving up.
				Thread.currentThread().interrupt();
				return null;
			}

			return copyFiles;
		}

		return outputFiles;
	}

	/**
	 * Finds the library resource, trying the backup if the primary is missing, and writes numLibs
	 * copies. With numLibs 2, copy 0 is System.loaded here and copy 1's path is returned for init;
	 * with numLibs 1 nothing is loaded here and copy 0's path is returned. Every copy is
	 * registered for deletion with the installer, marked deleteOnExit and added to jniFilesVector.
	 * Needs installerAccess set; returns null if no resource is found or extraction fails.
	 */
	protected String loadJNILibrary(String jniLibraryFullPath, String jniLibraryFullPathBackup, int numLibs) {
		DebugLog.println("GF> Load " + numLibs + " copies of  " + jniLibraryFullPath);
		DebugLog.println("GF> number of bits in the platform: " + jvmBits());
		InstallerClassLoader installerClassLoader = installerAccess.getInstallerClassLoader();
		InputStream libraryStream = null;
		File[] outFiles = null;

		if (DistManUtils.isAnyWindows()) {
			// The lookup below still uses the jniLibraryFullPath argument; this only updates the
			// shared static for later calls.
			jniLibraryPath = calculateWindowsJNILibraryPath(installerAccess);
		}

		ClientLog.println(new String[] { "GF> hash code for ICL is: ", Integer.toString(installerClassLoader.hashCode()) });
		libraryStream = installerClassLoader.getResourceAsStream(jniLibraryFullPath);
		if (libraryStream == null) {
			if (jniLibraryFullPathBackup != null) {
				DebugLog.println("GF> Could not load up primary: " + jniLibraryFullPath + " trying backup " + jniLibraryFullPathBackup);
				libraryStream = installerClassLoader.getResourceAsStream(jniLibraryFullPathBackup);
			}
		}
		if (libraryStream == null) {
			DebugLog.println("GF> Could not load up JNI library " + jniLibraryFullPath + " OR " + jniLibraryFullPathBackup);
			return null;
		}
		outFiles = streamToFiles(libraryStream, numLibs);
		if (outFiles == null) {
			return null;
		}
		if (numLibs > 1) {
			DebugLog.println("GF> Begin System.load () of ", outFiles[0].getAbsolutePath());
			System.load(outFiles[0].getAbsolutePath());
			DebugLog.println("GF> Finished System.load ()");
		}
		for (int i = 0;i < numLibs;i++) {
			installerAccess.registerDeleteFile(outFiles[i]);
			jniFilesVector.add(outFiles[i]);
			outFiles[i].deleteOnExit();
		}

		try {
			// Failure to hand over the list is logged and the load still succeeds.
			installerAccess.setJNIFilesVector(jniFilesVector);
		}
		catch (IllegalAccessException iae) {
			DebugLog.println("GF> Cannot set jniFilesVector");
		}

		return outFiles[numLibs - 1].getAbsolutePath();
	}

	/**
	 * Worked trace: first call with loader A writes two copies, calls init with the second copy's
	 * path, sets jniLibraryInitialized and records A. A later call with A extracts nothing and
	 * skips init. A call with new loader B extracts one copy and calls init with its path. On
	 * AS400 the two-copy branch and the init block are both skipped.
	 */
	protected Object createGenericHelper(Class[] argClasses, Object[] args) {

		if (jniLoaderHash == null) {
			jniLoaderHash = new Hashtable();
		}

		String jniLibraryOutfileCopy = null;
		Object returnObj = null;
		InstallerClassLoader installerClassLoader = installerAccess.getInstallerClassLoader();
		if (DistManUtils.isAnyWindows()) {
			jniLibraryPath = calculateWindowsJNILibraryPath(installerAccess);
		}

		/* First load writes two copies of the library; later class loaders get one copy each. */
		if (jniLibraryInitialized == false && !(DistManUtils.isAS400())) {
			DebugLog.println("GF> GENERICFACTORYIMPL: Load up " + jniLibraryPath);
			jniLibraryOutfileCopy = loadJNILibrary(jniLibraryPath, jniLibraryPathBackup, 2);
		}
		else {
			if (jniLoaderHash.get(installerClassLoader) == null) {
				jniLibraryOutfileCopy = loadJNILibrary(jniLibraryPath, jniLibraryPathBackup, 1);
			}
		}

		Class c = null;
		try {
			// Loads and initializes the class through the installer class loader so it binds to
			// that loader's namespace.
			c = Class.forName(implClassPath, true, installerClassLoader);
		}
		catch (ClassNotFoundException cnfe) {
			DebugLog.println("GF> Could not find class " + cnfe.getMessage());
			return null;
		}

		returnObj = DistManUtils.constructObject(c, argClasses, args);

		/* Initialize the native library once per class loader. */
		if (!(DistManUtils.isAS400())) {
			// True on the first call overall or for a loader not yet recorded.
			if (!jniLibraryInitialized || (jniLoaderHash.get(installerClassLoader) == null)) {
				// init takes one String: the path of the copy extracted for this call.
				Class initArgClasses[] = { "foo".getClass() };
				Object initArgs[] = { jniLibraryOutfileCopy };
				DistManUtils.invokeMethod("init", initArgClasses, returnObj, initArgs);
				jniLibraryInitialized = true;
				jniLoaderHash.put(installerClassLoader, "true");
			}
		}

		return returnObj;
	}

	/**
	 * Reads the exit code from o[2]; a nonzero code is reported with the stderr text in o[1] and
	 * the process exits with that same code.
	 */
	protected void checkChmodError(File file, Object[] o) {
		int errorCode = ((Integer) o[2]).intValue();

		if (errorCode != 0) {
			DistManUtils.showError(null, DistManUtils.msg(DistManUtils.resourceBundle, "GenericFactory.chmodError", (file.getAbsolutePath())), (String) o[1]);
			Cleanup.exit(errorCode);
		}
	}

	/**
	 * Returns 31 or 64 on Linux S390 from os.arch; elsewhere reads sun.arch.data.model, then
	 * com.ibm.vm.bitmode. A missing value or anything other than "32" or "64" gives 32, so "64"
	 * yields 64.
	 */
	protected static int jvmBits() {
		DebugLog.println("GF> jvmBits");
		if (DistManUtils.pkgString().equals("LNXS390")) {
			/* os.arch "s390" means 31-bit; anything else is taken as 64-bit. */
			String arch = System.getProperty("os.arch");
			if (arch.equals("s390")) {
				return 31;
			}
			else {
				return 64;
			}
		}
		DebugLog.println("GF> not Linux S390");
		String model = System.getProperty("sun.arch.data.model");
		DebugLog.println("GF> sun.arch.data.model: " + model);
		if (model == null) {
			model = System.getProperty("com.ibm.vm.bitmode");
			DebugLog.println("GF> com.ibm.vm.bitmode: " + model);
		}
		if (model == null) {
			DebugLog.println("GF> null, so assume 32 bits");
			return 32;
		}
		if (model.equals("32")) {
			DebugLog.println("GF> 32 return 32");
			return 32;
		}
		if (model.equals("64")) {
			DebugLog.println("GF> 64 return 64");
			return 64;
		}
		DebugLog.println("GF> unknown return 32");
		return 32; // default on unknown
	}

	/**
	 * Picks the 32- or 64-bit DLL by data model; when os.version compares at least "6.0" and the
	 * matching vista resource exists in the installer class loader, that path wins. Example:
	 * version "6.1", model "64" with dmhelpvista64.dll present gives
	 * com/wm/distman/helpers/dmhelpvista64.dll, otherwise com/wm/distman/helpers/dmhelp64.dll.
	 */
	private static String calculateWindowsJNILibraryPath(IInstallerAccess ia) {
		String libName = GenericFactory.JNILIBRARY_W32_NAME;
		String jniLibraryPath;

		String model = System.getProperty("sun.arch.data.model");
		if (!model.equals("32")) {
			// 64 bit
			libName = GenericFactory.JNILIBRARY_W64_NAME;
		}
		jniLibraryPath = GenericFactory.JNILIBRARY_PATH + "/" + libName;

		// check for vista
		if (DistManUtils.compareVersions(System.getProperty("os.version"), "6.0") >= 0) {
			// we deal with Vista or greater here
			String vistaLibName = GenericFactory.JNILIBRARY_W32_VISTA_NAME;
			if (!model.equals("32")) {
				// 64 bit
				vistaLibName = GenericFactory.JNILIBRARY_W64_VISTA_NAME;
			}
			String vistaJNILibraryPath = GenericFactory.JNILIBRARY_PATH + "/" + vistaLibName;

			InputStream libraryStream = null;

			// only if this DLL file is present can we load the IPV6 capable library
			libraryStream = ia.getInstallerClassLoader().getResourceAsStream(vistaJNILibraryPath);
			ClientLog.println(new String[] { "GF> calcWJNI hash code for ICL is: ", Integer.toString(ia.getInstallerClassLoader().hashCode()) });
			if (libraryStream != null) {
				// The stream is opened only to test that the resource exists.
				DistManUtils.safeClose(libraryStream);
				// we have the new version available in the jar file, use it
				DebugLog.println("GF> Vista or greater and new DLL present, load IPV6 capable library");
				jniLibraryPath = vistaJNILibraryPath;
			}
		}
		ClientLog.println(new String[] { "GF> library path is: ", jniLibraryPath });
		return jniLibraryPath;
	}
}
