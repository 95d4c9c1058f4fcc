package com.wm.distman.install;

import ch.enterag.utils.zip.EntryInputStream;
import ch.enterag.utils.zip.FileEntry;
import ch.enterag.utils.zip.Zip64File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 ** Provides facilities for testing an install image prior to installing from it
 ** and for reading its entries.
 */
public class InstallImageReader extends InstallImageCommon
{

    /**
     * Stays the same file until setImageFile. An open Zip64File keeps reading the old file until
     * closeImage.
     */
    private File imageFile;
    private String imageFilename;
    private String imagePlatform;
    private Zip64File zipFile;
    /**
     * Non-directory entry names in archive order. Non-null means openImage has already listed the
     * archive.
     */
    private Vector zipContentsVec;
    /**
     * Same names as a set, for membership tests. It is not rebuilt if setOrderedContents replaces
     * the vector.
     */
    private HashSet zipContentsSet;
	/**
	 * Cached encryption scan results. Null means not computed yet. closeImage leaves them set.
	 */
	protected Boolean containsDomestic = null;
	protected Boolean containsExport = null;
    private String lastRequestedEntry = null;
    private EntryInputStream lastInputStream = null;
    private HashSet ignoreExceptionJars;


    public InstallImageReader (File imageFile)
    {
        this.imageFile = imageFile;
        if (imageFile != null)
            this.imageFilename = imageFile.getAbsolutePath();
    }


    /**
     * Opens the archive at most once. The same Zip64File is reused until closeImage sets it back
     * to null.
     */
    private void initImage () throws IOException, FileNotFoundException
    {
		if (zipFile != null)
			return;
        ClientLog.println ("IIR> init Zip64File");
        zipFile = new Zip64File (imageFile, true);
        ClientLog.println ("IIR> initImage (" + imageFile.getCanonicalPath() +
                           ")");
    } // end initImage()


    /**
     * With no image file this returns silently and leaves the contents null. Repeated calls do not
     * re-list entries or recompute the platform.
     */
    public void openImage () throws IOException
    {
        if (imageFile == null)
            return;
        // set up to start reading the entries
        initImage();
        if (zipContentsVec != null)
            return;
        zipContentsVec = new Vector();
        zipContentsSet = new HashSet();
        List fileEntries = zipFile.getListFileEntries();
        Iterator i = fileEntries.iterator();
        while (i.hasNext()) {
            FileEntry ze           = (FileEntry) i.next();
            DebugLog.println ("IIR> Entry: " + ze.getName());
            if (ze.isDirectory())
                continue;

            zipContentsVec.add (ze.getName());
            zipContentsSet.add (ze.getName());
        }
        // now that we have header info, know what platform this image is
        calcPlatform();
    } // end openImage


    /**
     * The next openImage reopens and re-lists the archive. imagePlatform and the encryption caches
     * keep their values.
     */
    public void closeImage () throws IOException
    {
        if (zipFile != null)
            zipFile.close();
        zipFile          = null;
        zipContentsVec   = null;
        zipContentsSet   = null;
    } // end closeImage


    /**
     * The image platform is the one with the most packages. WNT is chosen only when no other known
     * platform appears at all. For example, 5 WNT packages and 1 AIX package give an AIX image.
     * Ties go to whichever key the Hashtable yields first.
     */
    private void calcPlatform ()
    {
        Hashtable platformHash = new Hashtable();
        String platform;
        String hashPlatform;
        Integer i;
        int maxCount;
        Enumeration e;
        String platformString;

        DebugLog.println ("IIR> calcPlatform (), num image entries: " +
                          zipContentsVec.size());

        // first, add up number of packages per platform
        e = zipContentsVec.elements();
        while (e.hasMoreElements()) {
            String entry = (String) e.nextElement();
            platform = DistManUtils.pkgOS (entry);

            DebugLog.println ("IIR> check " + entry);
            // Packages for all platforms or generic UNIX say nothing about the image's own
            // platform.
            if (platform == null || platform.equals("ALL") ||
                                    platform.equals("UNIX"))
                continue;

            // W32 is folded into WNT before counting.
            if (platform.equals("W32")) // treat as WNT
                platform = "WNT";

            // Platforms without a description are not counted, so they can never be chosen.
            platformString = DistManUtils.getPlatformDescription (platform);
            if (platformString == null) {
                ClientLog.println ("IIR> calPlatform: ignoring unknown " +
                                   "platform string " + platform);
                continue;
            }

            incrementIntHash (platformHash, platform);
        }

        // now find platform with most
        maxCount = -1;
        platform = null;
        e        = platformHash.keys();
        while (e.hasMoreElements()) {
            hashPlatform = (String) e.nextElement();
            if (hashPlatform.equals("WNT") || hashPlatform.equals("W32"))
                continue; // handle WNT/W32 below
            i = (Integer) platformHash.get (hashPlatform);
            // The comparison is strict, so on equal counts the earlier key in enumeration order is
            // kept.
            if (i.intValue() > maxCount) {
                maxCount = i.intValue();
                platform = hashPlatform;
                ClientLog.println ("IIV> calcPlatform: found " +
                                   maxCount + " packages of platform " +
                                   platform);
            }
        }

        if (platform != null) {
            DebugLog.println ("IIR> calcPlatform: found " +
                maxCount + " " + platform + " packages in image, is " +
                platform + " image");
            imagePlatform = platform;
            return;
        }

        // check for WNT
        Integer intW32 = (Integer) platformHash.get ("W32");
        Integer intWNT = (Integer) platformHash.get ("WNT");
        if (intW32 != null || intWNT != null) {
            // found W32/WNT packages, treat as WNT image
            DebugLog.println ("IIV> calcPlatform: found W32 and/or WNT " +
                              "packages in image, is WNT image");
            imagePlatform = "WNT";
            return;
        }

        // bad/old image
        DebugLog.debug (12,
                        "IIR> could not figure out platform of install image " +
                        imageFile.getAbsolutePath());
        imagePlatform = null;
    } // end calcPlatform


    /**
     ** Run some "quick and dirty" tests to see if the install image
     ** can be used at all.  Then check if the platform of the
     ** install image is the same is the client platform.
     **
     ** @return error text, if any
     */
    public String testImage (boolean simpleTest, boolean check32Bitdownsize, boolean platformSupported)
    {
        // The simple test must run first. The other branches dereference imagePlatform, which is
        // null until openImage has found a platform.
        String platform;

		if (simpleTest) {
			// common tests from testImage (File imageFile)
			String commonErrors = testImage (imageFile);
			if (commonErrors != null)
				return commonErrors;
			ClientLog.println ("IIC> no common errors");

			// test for other bad image errors
			try {
				openImage();
			}
			catch (IOException ioe) {
				// Existence is checked before length because a missing file also reports length 0.
				if (!imageFile.exists())
					return msg ("AdvancedInstallPanel.fileNoExistError",
								imageFilename);
				if (imageFile.length() == 0)
					return msg ("AdvancedInstallPanel.emptyZipFileError",
								imageFilename);
				return msg ("AdvancedInstallPanel.badZipFileError",
							imageFilename, ioe.getMessage());
			}

			if (!testImageContents()) {
				return msg ("AdvancedInstallPanel.installImageMissingEntries",
							imageFilename);
			}

			if (imagePlatform == null) {
				return msg ("AdvancedInstallPanel.installImageBadPlatformError",
							imageFilename);
			}

			return null;
		}

        platform = DistManUtils.pkgString ();

        // test for 32 bit downsize
		if (check32Bitdownsize) {
			// if imagePlatform is not WNT or OS is not W64 return FALSE
			// if imagePlatform is WNT and OS is W64 return null
			if (imagePlatform.equals("WNT") && platform.equals("W64"))
				return null;
            else
		        return "FALSE";
		}

		// test for compatible image platform
		// a WNT image is accepted on W64 if the install command is 32 bit
		if (imagePlatform.equals("WNT")) {
			IInstallerAccess installerAccess = DistMan.installerAccess;
			CommandLineArgs cla = null;

			if (installerAccess != null)
				cla = installerAccess.getCommandLineArgs();

			// Only an explicit 32 bit install lets a WNT image through on W64. Every other case
			// falls through to the platform-support check.
			if (installerAccess != null && cla!= null && cla.is32BitInstall() && platform.equals("W64"))
                return null;
        }

        if (!DistManUtils.pkgSupported (imagePlatform)) {
            return msg ("AdvancedInstallPanel.installImageWrongPlatformError",
                        imageFilename,
                        DistManUtils.getPlatformDescription(imagePlatform),
                        DistManUtils.getPlatformDescription(platform));
        }

        return null;
	} // end testImage


    /**
     * Passes only with at least 3 non-directory entries, including install.prop, some .jar and
     * some .zip. For example, install.prop, a.jar and b.zip pass, and 3 jars fail.
     */
    private boolean testImageContents ()
    {
        boolean foundInstallProp = false;
        boolean foundJar         = false;
        boolean foundZip         = false;
        Enumeration e;

        // now that we got the content of the zip file,
        // make sure its ok. Look for install.prop, a jar, a zip and
        // make sure the total number of files is sufficient
        e = zipContentsVec.elements();
        while (e.hasMoreElements()) {
            String entry = (String) e.nextElement();
            if (entry.equals (DSConnect.INSTALL_PROPS_ENTRY)) {
                DebugLog.debug (19, "IIR> found install.prop");
                foundInstallProp = true;
            } else if (!foundJar && entry.endsWith(".jar")) {
                DebugLog.debug (19, "IIR> found a jar");
                foundJar = true;
            } else if (!foundZip && entry.endsWith(".zip")) {
                DebugLog.debug (19, "IIR> found a zip");
                foundZip = true;
            } else if (foundInstallProp && foundJar && foundZip)
                break;
        }

        if (zipContentsVec.size() < 3 || !foundInstallProp || !foundJar ||
            !foundZip) {
            ClientLog.println ("IIR> testImage: less than 3 items, or no " +
                         "install.prop or no jar files or not zips, " +
                         "return false");
            return false;
        }
        ClientLog.println ("IIR> testImage: simple tests pass");

        return true;
    } // end testImageContents ()


    private void incrementIntHash (Hashtable intHash, String key)
    {
        Integer existInt;

        existInt = (Integer) intHash.get (key);
        if (existInt == null)
            existInt = 1;
        else
            existInt = existInt.intValue() + 1;
        intHash.put (key, existInt);
    }


    /**
     ** Create a validator for this image.
     ** @param listener a listener for the validator's progress text.
     */
    public InstallImageValidator validateImage (
        InstallImageValidatorListener listener)
    {
        return new InstallImageValidator (this, listener);
    }   


    /**
     ** Get vector of the names of the non-directory entries in the
     ** image, in the order of the zip file.  Will be null until
     ** <code>openImage</code> is called.
     ** @return vector of entry names
     */
    public Vector getOrderedContents ()
    {
        return zipContentsVec;
    }

    /**
     * A non-null vector set before openImage makes openImage skip listing, so zipContentsSet and
     * the platform are never filled.
     */
    public void setOrderedContents (Vector zipContentsVec)
    {
        this.zipContentsVec = zipContentsVec;
    }

    public File getImageFile ()
    {
        return imageFile;
    }

    public void setImageFile (File imageFile)
    {
		// imageFilename and an already open zipFile are left as they are.
		this.imageFile = imageFile;
    }

    public boolean containsDomesticEncryptionBMs()
    {
        return getImageEncryption (true);
    }
    
    public boolean containsExportEncryptionBMs()
    {
        return getImageEncryption (false);
    }

    /**
     * Both flags are filled in one pass over the entries. The recursive call then returns the
     * cached flag. A failed open caches nothing, so the next call tries again.
     */
    private boolean getImageEncryption(boolean domestic)
    {
        boolean foundExport = false;
        boolean foundDomestic = false;
		String  pkgCrypt;
     
        if (zipContentsSet == null) {
            try {
                openImage();
            }
            catch (IOException ioe) {
                DebugLog.debug (12,
                                "IIR> could not open install image " +
                                ioe.toString());
                return false;
			}
		}

		// once computed, return the cached result
        if (domestic && containsDomestic != null)
            return containsDomestic.booleanValue();
        if (!domestic && containsExport != null)
            return containsExport.booleanValue();


        ClientLog.println ("IIR> size of contents: " + zipContentsSet.size());
        Iterator i = zipContentsSet.iterator();
        while (i.hasNext()) {
            String entry = (String) i.next();

            ClientLog.println ("IIR> check " + entry);
            if (!entry.endsWith(".zip"))
                continue;
            // The ".zip" suffix is removed before pkgEncryption classifies the package name.
            entry = entry.substring(0, entry.length()-4); //strip the zip

            pkgCrypt = DistManUtils.pkgEncryption (entry);	

            ClientLog.println ("IIR> pkgCrypt = " + pkgCrypt);
            if (pkgCrypt == null)
                continue;
            if (pkgCrypt.equals("Export")) {
                ClientLog.println ("IIR> Found Export BM:" + entry);
				foundExport = true;
			}
			else if (pkgCrypt.equals("Domestic")) {
                DebugLog.println ("IIR> Found Domestic BM:" + entry);
				foundDomestic = true;
            }
        }
        
		this.containsExport   = foundExport ? Boolean.TRUE : Boolean.FALSE;
		this.containsDomestic = foundDomestic ? Boolean.TRUE : Boolean.FALSE;
		return getImageEncryption (domestic);
    } // end getImageEncryption 


    /**
     ** Return an InputStream for an entry in the image file.
     */
    public InputStream readEntry (String name)
        throws IOException
    {
        FileEntry ze;
        
        openImage();
        // The name is recorded as requested, before any fallback or failure.
        lastRequestedEntry = name;

        ClientLog.println ("IIR> readEntry (" + name + ")");
		boolean entryExists = zipContentsSet.contains(name);
		if (!entryExists) {
			// Falls back to the part after the last comma, for example "x,y,z.jar" becomes
			// "z.jar". A null from convertTo46Entry never matches.
			if (zipContentsSet.contains (convertTo46Entry (name))) {
				name = convertTo46Entry (name);
				entryExists = true;
            }
            else
				entryExists = false;
		}
        if (!entryExists) {
            ClientLog.println ("IIR> check to see if " + name + 
                               " is in the exception jar list");
            // The ignore list is checked against the unconverted name. It holds bare file names
            // ending in ".jar".
            if (ignoreExceptionJars != null && 
					ignoreExceptionJars.contains(name)) {
                // if it is - return NULL and log but don't stack trace.
                ClientLog.println ("IIR> cannot find optional entry " +
                                   name + " in install image");
                // Callers must handle null for optional entries. Required entries throw instead.
                return null;
            }
            ClientLog.error ("IIR> cannot find entry ", name,
                             " in install image");
            // if it isn't - the entry is required
            throw new IOException (msg ("InstallImageReader."+
                                        "readEntryIOException", name,
                                        imageFilename));
        }

        ze = zipFile.getFileEntry (name);

        if (lastInputStream != null)
            lastInputStream.close();
        lastInputStream =zipFile.openEntryInputStream (ze.getName());
        return lastInputStream;        
    } // end readEntry


    public FileEntry getImageEntry (String name)
        throws IOException
    {
        openImage();
        return zipFile.getFileEntry (name);
    }

    /**
     * A missing entry reports 0, the same as an empty one.
     */
    public long getImageEntrySize (String name)
        throws IOException
    {
        FileEntry fe;

        openImage();

        fe = zipFile.getFileEntry (name);
        if (fe == null)
            return 0;
        else
            return fe.getSize();
    }


    private String convertTo46Entry (String name)
    {
        int pos;
        String newEntry;

        if (name == null)
            return null;

        // With no comma, pos is -1 and the whole name is tested.
        pos      = name.lastIndexOf (',');
        newEntry = name.substring (pos+1);
        if (zipContentsSet.contains (newEntry))
            return newEntry;
        return null;
    }


    public String getLastRequestedEntry ()
    {
        return lastRequestedEntry;
    }


    public String getImagePlatform ()
    {
        return imagePlatform;        
    }


    /**
     ** Set list of jar files in image that can be ignored
     ** if no entry for them can be found.
     */
    public void setIgnoreExceptionJars (HashSet newIgnoreExceptionJars)
    {
        // the given entries may be full paths; only the last path
        // element with ".jar" appended is kept
        ignoreExceptionJars = new HashSet();
        if (newIgnoreExceptionJars != null) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = newIgnoreExceptionJars.iterator();
            while (iter.hasNext()) {
                sb.delete (0, sb.length());
                String jarCanonical = (String) iter.next();
                String jarName = jarCanonical;
                java.util.StringTokenizer sT =
                    new java.util.StringTokenizer (jarCanonical, "/", false);
                // Keeps the last non-empty token, for example "lib/foo" and "lib/foo/" both give
                // "foo.jar". Names already ending in ".jar" would get a second suffix.
                while (sT.hasMoreTokens())
                    jarName = sT.nextToken();
                sb.append(jarName).append (".jar");
                ClientLog.println (new String[] {
                            "IIR> add ignoreExceptionJar ",
                            sb.toString()});
                ignoreExceptionJars.add (sb.toString());
            }
        }
    }


    /**
     ** Get list of jar files in image that can be ignored
     ** if no entry for them can be found.
     */
    public HashSet getIgnoreExceptionJars ()
    {
        return ignoreExceptionJars;        
    }


} // end InstallImageReader
