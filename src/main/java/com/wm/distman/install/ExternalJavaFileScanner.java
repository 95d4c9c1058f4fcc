package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Looks for jars on the class path that shadow installer classes, and for library path entries
 * that belong to a java other than the one running.
 */
public class ExternalJavaFileScanner extends GenericClientSide {

	private static final String WINDOWS_LIB_ENV = "PATH";

	private static final String SOLARIS_LIB_ENV = "LD_LIBRARY_PATH";

	private static final String LINUX_LIB_ENV = "LD_LIBRARY_PATH";

	private static final String AIX_LIB_ENV = "LIBPATH";

	private static final String HP_LIB_ENV = "SHLIB_PATH";

	private static final String OSX_LIB_ENV1 = "DYLD_LIBRARY_PATH";

	private static final String OSX_LIB_ENV2 = "DYLD_FALLBACK_LIBRARY_PATH";

	private static final String[] WINDOWS_ENVS = { WINDOWS_LIB_ENV };

	private static final String[] SOLARIS_ENVS = { SOLARIS_LIB_ENV };

	private static final String[] LINUX_ENVS = { LINUX_LIB_ENV };

	private static final String[] AIX_ENVS = { AIX_LIB_ENV };

	private static final String[] HP_ENVS = { HP_LIB_ENV };

	private static final String[] OSX_ENVS = { OSX_LIB_ENV1, OSX_LIB_ENV2 };

	private static final String[] STANDARD_SYSPROPS = {
			"java.class.path", "java.ext.dirs",
			"sun.boot.class.path" };

	private static final String[] THIRDPARTY_SYSPROPS = {
			"java.class.path", "java.ext.dirs" };

	private static final String[] IGNORE_PACKAGES = { "com.wm.distman",
			"org.apache.regexp", "ch.enterag.utils", "javax", "com.sun" };

	private IInstallerAccess installerAccess;

	private File javaHomeFile;

	private String javaHomeVersion;

	private HashArray externalJarHash;

	private ArrayList jvmProblemFileList;

	private byte[] buf;

	public ExternalJavaFileScanner(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
		this.javaHomeFile = new File(System.getProperty("java.home"));
		this.buf = new byte[InstallerClientGlobals.BUF_SIZE];
	}

	public List getExternalJarProblemFiles(String[] detectPackages,
			boolean displayMessage) {

		return getExternalJarProblemFiles(displayMessage);
	}

	public List getExternalJarProblemFiles() {

		return getExternalJarProblemFiles(false);
	}

	public List getExternalJarProblemFiles(boolean displayMessage) {

		ClientLog.println("EJFS> getExternalJarProblemFiles");
		// the external jars are only scanned once
		if (externalJarHash == null) {
			// The result is cached, so class path changes after the first call are not seen.
			externalJarHash = scanExternalJars();
		}

		InstallerClassLoader icl = DistMan.installerAccess
				.getInstallerClassLoader();
		ArrayList retList = new ArrayList();

		// collect our first problem file for warning display
		String firstClassName = null;
		File firstProblemFile = null;

		// get one jar file at a time
		Iterator it = externalJarHash.iterator();
		while (it.hasNext()) {

			// this is the external third party jar we got
			File jarFile = (File) it.next();

			// this is the list of entries in the jar, along with crc and size
			List zipEntries = externalJarHash.get(jarFile);

			// check these jars against anything that the installer class loader
			// has loaded before
			Iterator it2 = zipEntries.iterator();
			while (it2.hasNext()) {

				// grab the zip entry in question
				ZipEntry ze = (ZipEntry) it2.next();

				String name = ze.getName();

				if (!name.endsWith(".class")) {
					continue;
				}

				// Strips the 6 characters of ".class" and turns path separators into dots, so
				// "a/b/C.class" becomes "a.b.C".
				String cName = name.substring(0, name.length() - 6);
				cName = cName.replace('/', '.');
				cName = cName.replace('\\', '.');

				// some packages will definitely match because the installer
				// intentionally loads them up in the installer class loader
				boolean ignore = false;
				for (int i = 0; i < IGNORE_PACKAGES.length; i++) {

					// This is a plain string prefix test, so each prefix also covers its
					// subpackages.
					if (cName.startsWith(IGNORE_PACKAGES[i])) {
						ignore = true;
						break;
					}
				}

				if (ignore) {
					continue;
				}

				// get the list of the ZipEntries from the loaded class info
				// if we have nothing found we definitely don't have an issue
				List iclEntriesList = icl.getLoadedZipEntries(cName);
				if ((iclEntriesList == null) || (iclEntriesList.size() == 0)) {
					continue;
				}

				boolean match = false;
				Iterator it3 = iclEntriesList.iterator();
				while (it3.hasNext()) {

					ZipEntry iclZE = (ZipEntry) it3.next();

					// If any entry recorded by the installer loader has the same crc and size, the
					// installer has its own copy of these bytes.
					if (iclZE.getCrc() == ze.getCrc()
							&& iclZE.getSize() == ze.getSize()) {
						match = true;
						break;
					}
				}

				// we have a match, must not be a problem
				if (match) {
					continue;
				}

				// grab our stream from the installer class loader
				// and see if it matches or is different
				InputStream is = icl.getResourceAsStream(name);
				if (is == null) {
					continue;
				}

				ZipEntry loadedZE = null;
				try {
					loadedZE = DistManUtils.inputStreamZipEntry(cName, is, buf);
				} catch (IOException ioe) {
					// not much we could do at this point anyway..
				}

				if (loadedZE == null) {
					continue;
				}

				// we've got a problem jar file now..
				if (loadedZE.getCrc() == ze.getCrc()
						&& loadedZE.getSize() == ze.getSize()) {
					// A jar is listed once, however many of its classes conflict.
					if (!retList.contains(jarFile)) {
						retList.add(jarFile);
					}

					// only the first warning may be displayed
					if (firstClassName == null) {
						firstClassName = cName;
						firstProblemFile = jarFile;
					} else {
						// finally report this warning
						recordWarning(null, null, name, jarFile, false);
					}
				}
			}
		}

		if (firstClassName != null) {

			// finally report this warning
			recordWarning(null, null, firstClassName, firstProblemFile,
					displayMessage);
		}
		return retList;
	}

	/**
	 * The boot class path is not scanned here, unlike in the JVM check.
	 */
	private HashArray scanExternalJars() {

		HashArray retHash = new HashArray();
		for (int i = 0; i < THIRDPARTY_SYSPROPS.length; i++) {

			scanExternalJars(retHash, THIRDPARTY_SYSPROPS[i]);
		}

		return retHash;
	}

	private HashArray scanExternalJars(HashArray retHash, String sysProp) {

		List filesList = extractPathsFromSysProp(sysProp);

		Iterator it = filesList.iterator();
		while (it.hasNext()) {

			File scanFile = (File) it.next();

			List entriesList = DistManUtils.jarFileEntries(scanFile, true);

			Iterator it2 = entriesList.iterator();
			while (it2.hasNext()) {

				ZipEntry ze = (ZipEntry) it2.next();

				// Entries are grouped under the jar they came from.
				retHash.add(scanFile, ze);
			}
		}

		return retHash;
	}

	/**
	 * Returns true when a library path variable points at a different java first. It always
	 * returns false on Windows and on platforms that are not listed.
	 */
	public boolean scanForJVMProblems(boolean displayMessage) {

		// scanning on windows is skipped
		if (DistManUtils.isAnyWindows()) {
			return false;
		}

		if (DistManUtils.isPlatform("LNX")
				|| DistManUtils.isPlatform("LNXAMD64")
				|| DistManUtils.isPlatform("LNXS390X")) {
			return scanForJVMProblems(LINUX_ENVS, STANDARD_SYSPROPS,
					displayMessage);
		} else if (DistManUtils.isPlatform("SOL")
				|| DistManUtils.isPlatform("SOLAMD64")) {
			return scanForJVMProblems(SOLARIS_ENVS, STANDARD_SYSPROPS,
					displayMessage);
		} else if (DistManUtils.isPlatform("AIX")) {
			return scanForJVMProblems(AIX_ENVS, STANDARD_SYSPROPS,
					displayMessage);
		} else if (DistManUtils.isPlatform("HP11")
				|| DistManUtils.isPlatform("HP11IT")) {
			return scanForJVMProblems(HP_ENVS, STANDARD_SYSPROPS,
					displayMessage);
		} else if (DistManUtils.isPlatform("OSX")) {
			return scanForJVMProblems(OSX_ENVS, STANDARD_SYSPROPS,
					displayMessage);
		} else {
			// we didn't find a recognized platform have nothing to do
			return false;
		}
	}

	/**
	 * The variables are tried in order, and the first one that reports a wrong java ends the scan
	 * with true.
	 */
	private boolean scanForJVMProblems(String[] envvars, String[] sysProps,
			boolean displayMessage) {

		// grab the paths out of the env var list
		if (envvars != null) {
			for (int i = 0; i < envvars.length; i++) {

				List envList = extractPathsFromEnvVar(envvars[i]);
				if (scanForJVMProblems(envvars[i], null, envList,
						displayMessage)) {

					return true;
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * If the first decisive entry is the running java, the result is false and nothing is warned.
	 * If it is another java, the result is true and every later wrong entry is warned too.
	 * Nonexistent or undecidable entries are skipped.
	 */
	private boolean scanForJVMProblems(String envvar, String sysProp,
			List pathList, boolean displayMessage) {

		File firstPathFile = null;

		boolean retVal = false;

		// grab the paths out of the env var list
		Iterator it = pathList.iterator();
		while (it.hasNext()) {

			File pathFile = (File) it.next();
			if (!pathFile.exists()) {
				continue;
			}

			ClientLog.println(new String[] { "EJFS> scanForJVMProblems ",
					pathFile.getAbsolutePath() });

			Boolean wrongJavaBool = pathWrongJava(pathFile, javaHomeFile);
			if (wrongJavaBool == null) {
				continue;
			}

			if (retVal == false) {

				if (wrongJavaBool.booleanValue()) {
					retVal = true;
				} else {
					// the first java found in the path is the matching one
					return false;
				}
			}

			// a later entry of the matching java is no warning
			if (!wrongJavaBool.booleanValue()) {
				continue;
			}

			if (firstPathFile == null) {
				firstPathFile = pathFile;
			} else {
				// finally report this warning
				recordWarning(envvar, sysProp, null, pathFile, false);
			}
		}

		if (firstPathFile != null) {
			recordWarning(envvar, sysProp, null, firstPathFile, displayMessage);
		}
		return retVal;
	}

	/**
	 * Returns null when undecidable, false for the running java or one with the same major and
	 * minor version, and true for a different version.
	 */
	private Boolean pathWrongJava(File scanPath, File javaPath) {

		// on windows only a bin directory in the path is checked
		if (DistManUtils.isAnyWindows() && !"bin".equals(scanPath.getName())) {
			return null;
		}

		// walk up the tree looking for the java we are running under
		File parentPathFile = null;
		// Example: for /opt/jdk/bin, /opt/jdk/bin/bin/java is checked first, then
		// /opt/jdk/bin/java from the parent /opt/jdk.
		while (scanPath != null && scanPath.exists()) {

			// figure out our nearest parent JVM
			StringBuffer sb = new StringBuffer(scanPath.getAbsolutePath());
			sb.append(File.separator);
			sb.append("bin");
			sb.append(File.separator);
			if (DistManUtils.isAnyWindows()) {
				sb.append("java.exe");
			} else {
				sb.append("java");
			}
			parentPathFile = new File(sb.toString());

			// if scanPath equals javaPath this is the java we run under
			ClientLog.println(new String[] { "EJFS> pathWrongJava, check: ",
					parentPathFile.getAbsolutePath(), " vs. java dir of ",
					javaPath.getAbsolutePath() });
			// File.equals compares pathnames, so a differently spelled path to the running java
			// falls through to the version comparison.
			if (parentPathFile.exists() && scanPath.equals(javaPath)) {

				// get outta town..
				ClientLog.println("EJFS> found the proper Java directory");
				return new Boolean(false);
			}

			// another java: compare its version below
			if (parentPathFile.exists()) {
				break;
			}

			// if we are here we didn't match yet.. lets go one up...
			scanPath = scanPath.getParentFile();
		}

		// The loop ends with an existing scanPath only when it broke at a directory containing
		// bin/java.
		if ((scanPath != null) && scanPath.exists()) {

			// first we grab my java version from this JVM
			String myVersion = System.getProperty("java.version");

			// next we grab the java version from the other jvm we found
			String version = DistManUtils.javaVersion(parentPathFile);
			if (version == null) {
				return null;
			}

			// now we check if the version is the same or different
			String[] myVersions = DistManUtils.extractVersionStrings(myVersion);
			String[] versions = DistManUtils.extractVersionStrings(version);
			// Only the first two extracted version parts are compared, so javas that differ only
			// in later parts count as matching. Both arrays must have at least two elements.
			if (!myVersions[0].equals(versions[0])
					|| !myVersions[1].equals(versions[1])) {

				// we are a completely different jvm...
				ClientLog.println(new String[] { "EJFS> wrong java path: ",
						parentPathFile.getAbsolutePath() });
				ClientLog.println(new String[] { "EJFS> java version mismatch ",
						myVersion, " != ", version });
				return new Boolean(true);
			}

			// meaning we may be fine
			ClientLog.println(new String[] { "EJFS> java version maj.min match ",
					myVersion, " == ", version });
			return new Boolean(false);
		}

		return null;
	}

	private List pathToFileList(String path) {

		ArrayList retList = new ArrayList();

		if (path == null) {
			return retList;
		}

		// String.split never returns null, and it drops trailing empty entries.
		String[] paths = path.split(System.getProperty("path.separator"));
		if (paths == null) {
			return retList;
		}

		for (int i = 0; i < paths.length; i++) {

			String wildCardDir = null;
			if (paths[i].equals("")) {

				// ignore empty paths
				continue;

			} else if (paths[i].equals("*")) {

				// A lone "*" expands to the jars in the working directory.
				wildCardDir = System.getProperty("user.dir");

			} else if (paths[i].endsWith("*")) {

				wildCardDir = paths[i].substring(0, paths[i].length() - 2);
			}

			if (wildCardDir == null) {
				// Plain entries are added without an existence check. Callers filter them.
				retList.add(new File(paths[i]));
			} else {
				File wildCardFile = new File(wildCardDir);
				if (!wildCardFile.exists() || !wildCardFile.canRead()) {
					// A wildcard directory that is missing or unreadable is dropped silently.
					continue;
				}
				File[] jarFiles = wildCardFile.listFiles();
				if (jarFiles != null) {
					for (int j = 0; j < jarFiles.length; j++) {
						if (!jarFiles[j].canRead()) {
							continue;
						}
						String fileName = jarFiles[j].getName();
						if (fileName.endsWith(".jar")
								|| fileName.endsWith(".JAR")) {
							ClientLog.println(new String[] {
									"EJFS> add wildcard file ", fileName });
							retList.add(jarFiles[j]);
						}
					}
				}
			}
		}

		return retList;
	}

	private List extractPathsFromSysProp(final String sysProp) {
		return pathToFileList(System.getProperty(sysProp));
	}

	private List extractPathsFromEnvVar(final String envvar) {
		String env = System.getenv(envvar);
		ClientLog.println(new String[] { "EJFS> extract path from ", envvar,
				": ", env });
		return pathToFileList(env);
	}

	/**
	 * Always logs. A dialog is shown only when displayMessage is true, and its text is chosen by
	 * platform and by whether this is an install or an uninstall.
	 */
	private void recordWarning(String envvar, String sysProp,
			String javaClass, File theFile, boolean displayMessage) {

		if (javaClass != null) {
			ClientLog.warning("EJFS> warning: java class ", javaClass,
					" was found in file ", theFile.getAbsolutePath(),
					" which may conflict with the classes the ",
					"installer tries to load up ");

		} else {
			ClientLog.warning("EJFS> warning: ", (envvar != null ? "environment variable " : "system property "), (envvar != null ? envvar : sysProp), " lists file ",
							theFile.getAbsolutePath(), " which is under a different version of java", " than we are running under ", this.javaHomeFile.getAbsolutePath(), ".");
		}

		if (displayMessage == false) {
			return;
		}
		// lets create a nice nice little message to tell users what to watch
		// out for..
		String envKey = "ExternalJavaFileScanner.defaultEnv";
		if (DistManUtils.isAnyWindows()) {
			envKey = "ExternalJavaFileScanner.windowsEnv";
		} else if (DistManUtils.isPlatform("LNX")
				|| DistManUtils.isPlatform("LNXAMD64")
				|| DistManUtils.isPlatform("LNXS390X")) {
			envKey = "ExternalJavaFileScanner.linuxEnv";
		} else if (DistManUtils.isPlatform("SOL")
				|| DistManUtils.isPlatform("SOLAMD64")) {
			envKey = "ExternalJavaFileScanner.solarisEnv";
		} else if (DistManUtils.isPlatform("AIX")) {
			envKey = "ExternalJavaFileScanner.aixEnv";
		} else if (DistManUtils.isPlatform("HP11")
				|| DistManUtils.isPlatform("HP11IT")) {
			envKey = "ExternalJavaFileScanner.hpEnv";
		} else if (DistManUtils.isPlatform("OSX")) {
			envKey = "ExternalJavaFileScanner.osxEnv";
		}

		String envMsg = msg(envKey);
		String msg = null;
		if (javaClass != null) {
			msg = msg(
					installerAccess.isInstaller() ? "ExternalJavaFileScanner.installJarWarningText"
							: "ExternalJavaFileScanner.uninstallJarWarningText",
					javaClass, theFile.getAbsolutePath(), envMsg);
		} else {
			msg = msg(
					installerAccess.isInstaller() ? "ExternalJavaFileScanner.installWarningText"
							: "ExternalJavaFileScanner.uninstallWarningText",
					this.javaHomeFile.getAbsolutePath(), envMsg);
		}
		DistManGUIUtils.displayWarning(msg);
	}
}
