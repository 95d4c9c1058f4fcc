/*
 * Validates an install image file on its own thread. It parses the image's install properties
 * entry into ipp and reads the image version and platform through iir. It then checks that each
 * expected archive is present and that its checksum and size agree with the values recorded in
 * those properties. getImageJarsOrZips gathers the expected names and copies their size, MD5 and
 * SHA256 values into propTable, which validateImageContents reads back while counting missing
 * entries and mismatches. Progress and the closing message go to the listener and to finalText,
 * and synchronized accessors let another thread cancel the run or read its outcome.
 */
package com.wm.distman.install;

import ch.enterag.utils.zip.FileEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class InstallImageValidator extends Thread
{
  private File imageFile;
  /**
   * May be null, in which case progress is only logged and never shown.
   */
  private InstallImageValidatorListener listener;
  /**
   * Set through setStop, which also closes the image; run polls it between steps and returns early
   * once it is true.
   */
  private boolean stop;
  private ProgressUpdater progressUpdater;

  private ResourceBundle rb;
  private InstallerProductProps ipp;
  private InstallImageReader iir;

  private String imagePlatform;
  /**
   * Keys are a jar name or full BM path followed by /props/size, /props/md5, /props/sha256 or, for
   * jars only, /props/version; all values are strings.
   */
  private Hashtable propTable;
  /**
   * Byte size of the entry being checked in validateImageContents, reset to 0 at the start of each
   * loop pass; 0 means no size is known yet, which triggers a lookup of the image entry's own
   * size.
   */
  private long currentSize;

  private String finalText;
  private int missingFileCount;
  /**
   * One entry adds at most one here, because a checksum mismatch skips that entry's size check.
   */
  private int checksumOrSizeMismatchCount;
  /**
   * Counts entries for which the properties gave a usable SHA256 or MD5 value; run compares it
   * with entryCount to choose the message that says checksums were verified.
   */
  private int checksumServerCount;
  /**
   * Entries handled in the checksum pass: every BM, and jars only when jarPropCheck is true; reset
   * at the start of that pass.
   */
  private int entryCount;
  /**
   * When false the jar checksum and size loop does not run at all, so jars are only checked for
   * presence.
   */
  private boolean jarPropCheck;
  /**
   * Set on any failure or on missing or mismatched entries; other threads read it through
   * getProblem.
   */
  private boolean problem;


  /**
   * Only captures the reader, listener and image file; nothing is read until the thread is
   * started, and propTable stays empty until getImageJarsOrZips fills it.
   */
  public InstallImageValidator(InstallImageReader iir,
                               InstallImageValidatorListener listener)
  {
    ClientLog.println("IIV> init");
    this.iir = iir;
    this.listener = listener;
    imageFile = iir.getImageFile();
    stop = false;
    problem = false;

    rb = DistMan.installerAccess.getClientResourceBundle();
    propTable = new Hashtable();
  }


  public void run()
  {    
    // Raised here and lowered before every return below, so any new early exit must lower it too.
    DistMan.installerAccess.setValidatingImage(true);

    ClientLog.println("IIV> run");

    String imageFilename = imageFile.getAbsolutePath();

    checkTmpSpace(imageFilename);
    // A stop requested before this point ends the run before the image is read.
    if (getStop())
    {
      DistMan.installerAccess.setValidatingImage(false);
      return;
    }

    ClientLog.println("IIV> step 1");
    // Sent at 0 percent; values up to 10 reach the listener unchanged, see setValidateText.
    setValidateText(msg("AdvancedInstallPanel.validateTextStart",
                        imageFilename), 0);

    try
    {
      // The properties entry must parse first, since ipp supplies the product, component and jar
      // lists used in step 3.
      String installProp = zipEntryToString(DSConnect.INSTALL_PROPS_ENTRY);
      ipp = new InstallerProductProps();
      ipp.initInstallerProductProps(installProp);
    }
    catch (IOException ioe)
    {
      ClientLog.println("IIV> exception");
      // reportException closes the image and sets iir and ipp to null, so the close inside setStop
      // is skipped by its null check.
      reportException(ioe);
      setProblem(true);
      setStop(true);
      DistMan.installerAccess.setValidatingImage(false);
      return;
    }

    ClientLog.println("IIV> step 1.5");

    // Stays 0.0 if no contents entry matches, which falls below 8.2.1.0.80 and turns the jar
    // checks off.
    String imageVersion = "0.0";
    Vector contentsVec = iir.getOrderedContents();
    Enumeration e = contentsVec.elements();
    while(e.hasMoreElements()) 
    {
      String entry = (String)e.nextElement();
      // The loop does not break, so each matching entry overwrites imageVersion and the last one
      // in the ordered contents wins.
      if (entry.startsWith("e2ei,11,WIR_"))
      {
        // The regex treats a run of commas as one separator. For e2ei,11,WIR_8.2.1.0.90,x the
        // pieces are e2ei, 11 and WIR_8.2.1.0.90, and substring(4) drops the four-character WIR_
        // prefix to leave 8.2.1.0.90.
        String [] split = entry.split(",+");
        if (split.length >= 3)
        {
            imageVersion = split[2];
            imageVersion = imageVersion.substring(4);
            ClientLog.println("IIV> extract server version "+imageVersion+" from image");
        }
      }
    }    

    // A result of -1 is treated as the image being older; any other result, including an equal
    // version, enables the jar checks.
    if(DistManUtils.compareVersions(imageVersion, "8.2.1.0.80")== -1)
    {
        ClientLog.println("IIV> image version is less than 8.2.1.0.80 do not check jar properties");
        jarPropCheck = false;
    }
    else
    {
      ClientLog.println("IIV> image version is greater or equal than 8.2.1.0.80 check jar properties");
      jarPropCheck = true;
    }
    
 
    if (getStop())
    {
      DistMan.installerAccess.setValidatingImage(false);
      return;
    }

    ClientLog.println("IIV> step 2");
    // 10 is the last percent passed to the listener directly; later updates are derived from bytes
    // checked.
    setValidateText(msg("AdvancedInstallPanel.validateTextStart", 
                        imageFilename), 10);

    // Must be set before validateImageContents, because isSupported and okIfWrong both compare
    // against imagePlatform.
    imagePlatform = iir.getImagePlatform();
    ClientLog.println(new String[] {"IIV> setImagePlatform to ", imagePlatform});
    DistMan.installerAccess.setImagePlatform(imagePlatform);

    if (getStop())
    {
      DistMan.installerAccess.setValidatingImage(false);
      return;
    }
    
    ClientLog.println("IIV> step 3");
    try
    {
      validateImageContents();
    }
    catch (IOException io)
    {
      ClientLog.println("IIV> IO Exception in validateImageContents");
      reportException(io);
      setProblem(true);
      setStop(true);
      DistMan.installerAccess.setValidatingImage(false);
      return;
    }

    ClientLog.println("IIV> report");

    String missingString = Integer.toString(missingFileCount);
    String checksumString = Integer.toString(checksumOrSizeMismatchCount);

    // Both counts nonzero selects the combined message, each count alone selects its own, and only
    // with neither does the image count as OK.
    if (missingFileCount > 0 && checksumOrSizeMismatchCount > 0)
    {
      setProblem(true);
      setFinalText(msg("AdvancedInstallPanel.validateTextCompleteMissingChecksums", 
                       imageFilename, missingString, checksumString, debugInfoString()));
                      
    }
    else if (missingFileCount > 0)
    {
      setProblem(true);
      setFinalText(msg("AdvancedInstallPanel.validateTextCompleteMissing", 
                       imageFilename, missingString, debugInfoString()));
    }
    else if (checksumOrSizeMismatchCount > 0)
    {
      setProblem(true);
      setFinalText(msg("AdvancedInstallPanel.validateTextCompleteChecksums", 
                       imageFilename, checksumString, debugInfoString()));
    }
    else
    {
      // Equal counts mean every checked entry had a server checksum, so the message can say
      // checksums were verified; otherwise the plainer OK message is used.
      if (entryCount == checksumServerCount)
      {
        // An image whose platform pkgSupported rejects still passes, but its message names both
        // the image platform and the one from pkgString.
        if (!DistManUtils.pkgSupported(imagePlatform))
        {
          String platform = DistManUtils.pkgString();
          setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOKOtherPlatform", 
                           imageFilename, DistManUtils.getPlatformDescription(imagePlatform),
                           DistManUtils.getPlatformDescription(platform)));
                          
        }
        else
        {
          setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOKChecksums", 
                           imageFilename));
        }
      }
      else
      {
        ClientLog.println("IIV> no bad stuff, but entryCount == "+entryCount+" and server count is "+checksumServerCount);
        if (!DistManUtils.pkgSupported(imagePlatform))
        {
          String platform = DistManUtils.pkgString();
          setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOKOtherPlatform", 
                           imageFilename, DistManUtils.getPlatformDescription(imagePlatform),
                           DistManUtils.getPlatformDescription(platform)));
                          
        }
        else
        {
          setFinalText(msg("AdvancedInstallPanel.validateTextCompleteOK", 
                           imageFilename));
        }
      }
    }

    // Clears the progress text before setStop, which also closes the image now that all reads are
    // done.
    setValidateText(null, 0);
    setStop(true);
    DistMan.installerAccess.setValidatingImage(false);
  }

    
  /**
   * Synchronized with setStop so a cancel made by another thread is seen by run.
   */
  public synchronized boolean getStop()
  {
    return this.stop;
  }


  /**
   * Besides setting the flag, closes the image at once; run calls it with true on each failure and
   * on normal completion, so the image is closed when those paths end. An IOException from closing
   * is only logged.
   */
  public synchronized void setStop(boolean stop)
  {
    this.stop = stop;
    try
    {
      // iir is null after reportException, which has already closed the image.
      if (iir != null)
        iir.closeImage();
    }
    catch (IOException ioe)
    {
      ClientLog.println("IIV> IOException upon stopping: \""+ioe.getMessage()+"\"");
    }
  }   


  /**
   * Stays null if the run is stopped before reaching a result or an exception.
   */
  public synchronized String getFinalText()
  {
    return this.finalText;
  }


  public synchronized void setFinalText(String finalText)
  {
    this.finalText = finalText;
  }


  /**
   * Each overload hands rb, the key and its arguments to DistManUtils.msg; callers pick the one
   * that matches how many arguments the message takes.
   */
  private String msg(String key)
  {
    return DistManUtils.msg(rb, key);
  }


  private String msg(String key, String arg1)
  {
    return DistManUtils.msg(rb, key, arg1);
  }


  private String msg(String key, String arg1, String arg2, String arg3)
  {
    return DistManUtils.msg(rb, key, arg1, arg2, arg3);
  }


  private String msg(String key, String arg1, String arg2, String arg3, String arg4)
  {
    return DistManUtils.msg(rb, key, arg1, arg2, arg3, arg4);
  }


  /**
   * Logs the stack trace at debug level 12, stores an exception message as finalText, clears the
   * progress text and closes the image. Since iir and ipp are then null, no further reading is
   * possible and the caller must return.
   */
  private void reportException(Exception e) 
  {
    String imageFilename = imageFile.getAbsolutePath();

    DebugLog.debug(12,
                   "Exception while reading "+imageFilename+": "+e.toString());
    Cleanup.printStackTrace(e, 12, "IIV> ");
    setFinalText(msg("AdvancedInstallPanel.validateException",
                     imageFilename, e.getClass().toString(), e.toString()));
    
    setValidateText(null, 0);
    
    try
    {
      iir.closeImage();
    }
    catch (IOException ioe)
    {
      ClientLog.println("IIV> IOException upon closing: \""+ioe.getMessage()+"\"");
    }
    iir = null;
    ipp = null;
  }


  private String zipEntryToString(String entryName)
    throws IOException
  {
    // Decodes as UTF-8; readLine drops each line ending and a \n is appended instead, so CR LF
    // endings become \n and the result ends with \n unless the entry is empty.
    BufferedReader br = new BufferedReader(new InputStreamReader(iir.readEntry(entryName), "UTF-8"));
    StringBuffer sb = new StringBuffer();
    String line;
    try
    {
      while((line = br.readLine()) != null)
      {
        ClientLog.println("IIV> install.prop line: "+line);
        sb.append(line+"\n");
      }
    }
    finally
    {
      // Closed in finally so the entry stream is released even when a read fails.
      br.close();
    }
    return sb.toString();
  }


  /**
   * Works in two passes: the first checks that each expected BM zip and jar exists and sums their
   * sizes for the progress total; the second reads each found entry and compares its checksum and
   * size with propTable. IOExceptions while reading BM entries propagate to run, while jar read
   * failures are counted and skipped.
   */
  private void validateImageContents()
    throws IOException
  {

    long totalFilesSize = 0;
    long processFilesSize = 0;
    HashSet bmSet = new HashSet();
    HashSet jarSet = new HashSet();
   
    // Filled in step with bmFilterVec, so index i in both names the same BM during the checksum
    // pass.
    Vector bmZipEntryVec = new Vector();
    
    // handle bundled BMs
    Vector bmVec = getImageJarsOrZips(false);

    Vector bmFilterVec = new Vector();

    Vector jarVec = getImageJarsOrZips(true);
    Vector jarFilterVec = new Vector();

    Enumeration e = bmVec.elements();
    while(e.hasMoreElements()) 
    {
      String bmNameLong = (String)e.nextElement();
      ipp.getNodeName(bmNameLong);
      ClientLog.println("IIV> check bm "+bmNameLong);

      String bmPath = bmPath(bmNameLong);      
      // BM names that reduce to the same path map to one zip file, so only the first is checked
      // and counted.
      if (bmSet.contains(bmPath))
        continue;

      bmSet.add(bmPath);

      bmFilterVec.add(bmNameLong);

      // Example: a path a/b/x becomes a,b,x and then a,b,x.zip, the entry name looked up in the
      // image.
      String bmZipPath = bmPath.replace('/', ',');

      ClientLog.println("IIV> check bm path "+bmZipPath);

      bmZipPath = bmZipPath + ".zip";
      
      ClientLog.println("IIV> check bm path "+bmZipPath);
      
      bmZipEntryVec.add(bmZipPath);

      FileEntry fe = null;
      try
      {
        // A failed lookup leaves fe null and is counted as missing below.
        fe = iir.getImageEntry(bmZipPath);
      }
      catch (IOException ioe)
      {}

      if (fe != null)
      {
        totalFilesSize += fe.getSize();
        ClientLog.println("IIV> size of entry "+bmZipPath+" :: "+fe.getSize());        
      }
      else
      {
        ClientLog.error("IIV> install image ", imageFile.getAbsolutePath(),
                        " is missing the file: ", bmZipPath);
        missingFileCount++;
      }

    }
        
        

    Enumeration e1 = jarVec.elements();
    while(e1.hasMoreElements()) 
    {
      String jarName = (String)e1.nextElement();

      ClientLog.println("IIV> check jar "+jarName);
      if (jarName.equals("null"))
        continue;

      String jarPath = jarName + ".jar";

      // Repeats are expected, since getImageJarsOrZips adds a product's jars once for each
      // supported component.
      if (jarSet.contains(jarPath))
        continue;
      
      FileEntry fe = null;
      try
      {
        fe = iir.getImageEntry(jarPath);
      }
      catch (IOException ioe)
      {
        // Only a tolerated jar is skipped here; otherwise fe stays null and the jar is recorded as
        // missing below.
        if (okIfWrong(jarName, true))
          continue;
      }

      // Missing jars that okIfWrong tolerates, such as those for another platform, are left out of
      // both the missing count and the checksum pass.
      if (fe == null && okIfWrong(jarName, true))
         continue;
      else
      {
         jarSet.add(jarPath);
         jarFilterVec.add(jarName);
      }


      if (fe != null)
      {
        totalFilesSize += fe.getSize();
        ClientLog.println("IIV> size of jar entry "+jarPath+" :: "+fe.getSize());
      }
      else
      {
        DebugLog.debug(16,
                       "IIV> install image "+imageFile.getAbsolutePath()+
                       " is missing the file: "+jarPath);
        missingFileCount++;
      }
      
    }
    

    // Built over 0 to totalFilesSize bytes with bounds 10 and 100; setValidateText feeds it the
    // running byte total and shows its progress as the percent.
    progressUpdater = new ProgressUpdater(0, totalFilesSize, 10, 100);


    // check checksums and byte sizes against the install.prop values
    
    entryCount = 0;

    // entryCount includes BMs skipped below as missing, so it can exceed checksumServerCount even
    // with no mismatches.
    for(int i = 0; i < bmFilterVec.size(); i++) 
    {
      entryCount++;
      currentSize = 0;

      String bmNameLong = (String)bmFilterVec.elementAt(i);
      String bmZipPath = (String)bmZipEntryVec.elementAt(i);

      // a missing entry is counted already and has no checksum to compare
      if (iir.getImageEntry(bmZipPath) == null)
        continue;

      String serverMD5 = (String)propTable.get(bmNameLong+"/props/md5");
      String serverSHA256 = (String)propTable.get(bmNameLong+"/props/sha256");

      // true if this entry is already known to have non-matching checksum
      boolean skipSizeCheck = false;

      // SHA256 is preferred and MD5 is used only without a usable SHA256; the literal string null
      // counts as no value.
      if (serverSHA256 != null && !"null".equals(serverSHA256))
      {
        // check sha256 first
        checksumServerCount++;
        // Only the digest comes back here, so currentSize stays 0 and the size is taken from the
        // image entry below.
        String zipSHA256 = DistManUtils.calcSHA256(iir.readEntry(bmZipPath));
        if (!zipSHA256.equals(serverSHA256))
        {
          ClientLog.error("IIV> Entry ",
                          bmZipPath,
                          " in install image has non-matching SHA256 checksum, install server reports ",
                          serverSHA256,
                          " but is ",
                          zipSHA256,
                          " inside install image");
          
          checksumOrSizeMismatchCount++;
          skipSizeCheck = true;
        }
      }

      else if (serverMD5 != null && !"null".equals(serverMD5))
      {
        // check md5
        checksumServerCount++;      
        Object[] md5RetVal = DistManUtils.calcMD5(iir.readEntry(bmZipPath));
      
        String zipMD5 = (String)md5RetVal[0];
        // calcMD5 returns the digest and the number of bytes read, which becomes the entry's size.
        currentSize = ((Long)md5RetVal[1]).longValue();
      
        if (!zipMD5.equals(serverMD5))
        {
          ClientLog.error("IIV> Entry ",
                          bmZipPath,
                          " in install image has non-matching MD5 checksum, install server reports ",
                          serverMD5,
                          " but is ",
                          zipMD5,
                          " inside install image");
          checksumOrSizeMismatchCount++;
          skipSizeCheck = true;
        }
      }

      String serverSize = (String)propTable.get(bmNameLong+"/props/size");

      // Example: after a SHA256 check, or with no checksum at all, currentSize is still 0 here and
      // the image entry's recorded size is used.
      if (currentSize == 0)
      {
        FileEntry fe = null;
        try
        {
          fe = iir.getImageEntry(bmZipPath);
        }
        catch (IOException ioe)
        {}

        if (fe != null)
        {
          currentSize = fe.getSize();
        }
      }

      // Skipped after a checksum mismatch so one entry is counted once, and when the properties
      // give no size or 0.
      if (!skipSizeCheck && serverSize != null && !serverSize.equals("0"))
      {      
        String zipSize = Long.toString(currentSize);
        if (!zipSize.equals(serverSize))
        {
          DebugLog.debug(13,
                         "IIV> Entry "+bmZipPath+
                         " in install image has incorrect size, should be "+
                         serverSize+" but is "+zipSize);
          checksumOrSizeMismatchCount++;
        }
      }   

      // Bytes are added even when no checksum was computed, but the listener only hears of them
      // after an entry that had one.
      processFilesSize += currentSize;

      if ((serverSHA256 != null && !"null".equals(serverSHA256))
          || (serverMD5 != null && !"null".equals(serverMD5)))
      {
        setValidateText(null, 100, processFilesSize, totalFilesSize);
      }
    }  // end for loop


     // With jarPropCheck false the loop body never runs, so jars add nothing to entryCount or
     // checksumServerCount.
     for(int i = 0; i < jarFilterVec.size() && jarPropCheck == true; i++) 
     {
       entryCount++;
       currentSize = 0;
       
       String jarName = (String)jarFilterVec.elementAt(i);

       // Jar keys in propTable use the bare jar name, without the .jar suffix.
       String serverMD5 = (String)propTable.get(jarName+"/props/md5");
       String serverSHA256 = (String)propTable.get(jarName+"/props/sha256");

       // true if this entry is already known to have non-matching checksum
       boolean skipSizeCheck = false;

       if (serverSHA256 != null && !"null".equals(serverSHA256))
       {
         // check sha256 first
         checksumServerCount++;
         String jarSHA256 = null;
         try
         {
          jarSHA256 = DistManUtils.calcSHA256(iir.readEntry(jarName+".jar"));
         }
         catch(IOException ioe)
         {
           ClientLog.println(new String[] {"IIV> io exception from calcSHA256: ", ioe.getMessage()});
           // an entry that cannot be read does not match; a missing one is counted already
           if (iir.getImageEntry(jarName+".jar") != null)
             checksumOrSizeMismatchCount++;
           // continue skips the size check and progress update for this jar.
           continue;
         }

         // The stored value may combine entries from several products, so a match with any element
         // is accepted.
         String [] serverSHA256Array = DistManUtils.scalarToArray(serverSHA256);
          
         boolean match = false;

         for (int j=0; j<serverSHA256Array.length; j++)
         {
            if (serverSHA256Array[j].equals(jarSHA256))
            {
                ClientLog.println(new String[] {"IIV> matched SHA256 sigs for jar ", jarName,
                                                " SHA256 server and image is both ", jarSHA256});
                match = true;
                break;
            }
         }
         
         // A mismatch is forgiven when okIfWrong allows it, for example a CustomInstall- jar whose
         // lowest recorded version is below 8.2.
         if (match == false && !okIfWrong(jarName, false))
         {
           DebugLog.debug(12,
                          "IIV> Entry "+jarName+
                          ".jar in install image has non-matching SHA256 checksum, install server reports one of "+
                          serverSHA256+" but is "+jarSHA256+
                          " inside install image");
           checksumOrSizeMismatchCount++;
           skipSizeCheck = true;
         }
       }
       else if (serverMD5 != null && !"null".equals(serverMD5))
       {
         // check md5
         checksumServerCount++;
         Object[] md5RetVal = null;
         
         try
         {
           md5RetVal = DistManUtils.calcMD5(iir.readEntry(jarName+".jar"));
         }
         catch(IOException ioe)
         {
            ClientLog.println(new String[] {"IIV> io exception from calcMD5: ", ioe.getMessage()});
            if (iir.getImageEntry(jarName+".jar") != null)
              checksumOrSizeMismatchCount++;
            continue;
         }
         
         String jarMD5 = (String)md5RetVal[0];
         currentSize = ((Long)md5RetVal[1]).longValue();
         
         String [] serverMD5Array = DistManUtils.scalarToArray(serverMD5);
          
         boolean match = false;

         for (int j=0; j<serverMD5Array.length; j++)
         {
            if (serverMD5Array[j].equals(jarMD5))
            {
              ClientLog.println("IIV> matched MD5 sigs for jar "+jarName+" MD5 server and image is both "+jarMD5);
                match = true;
                break;
            }
         }
         
         if (match == false && !okIfWrong(jarName, false))
         {
           DebugLog.debug(12,
                          "IIV> Entry "+jarName+
                          ".jar in install image has non-matching MD5 checksum, install server reports one of "+
                          serverMD5+" but is "+jarMD5+
                          " inside install image");
           checksumOrSizeMismatchCount++;
           skipSizeCheck = true;
         }
       }

       String serverSize = (String)propTable.get(jarName+"/props/size");
       
       // jar entry size is equal to entry size from the file
       if (currentSize == 0)
       {
         FileEntry fe = null;
         try
         {
           fe = iir.getImageEntry(jarName+".jar");
         }
         catch (IOException ioe)
         {}
         
         if (fe != null)
         {
           currentSize = fe.getSize();
           ClientLog.println("IIV> jar entry size for "+jarName+" is "+currentSize);
         }
       }
       
       // Sizes are compared as strings: the image size is turned into a decimal string and must
       // equal one listed size exactly.
       if (!skipSizeCheck && serverSize != null && !serverSize.equals("0"))
       {      
         String zipSize = Long.toString(currentSize);

       // jar size can be a list
         String [] serverSizeArray = DistManUtils.scalarToArray(serverSize);
          
         boolean match = false;

         for (int j=0; j<serverSizeArray.length; j++)
         {
            if (serverSizeArray[j].equals(zipSize))
            {
                match = true;
                break;
            }
         }
         
         if (match == false && !okIfWrong(jarName, false))
         {
         
           DebugLog.debug(13,
                          "IIV> Entry "+jarName+
                          ".jar in install image has incorrect size, should be one of "+
                          serverSize+" but is "+zipSize);
           checksumOrSizeMismatchCount++;
         }
       }   
       
       processFilesSize += currentSize;
       
       if ((serverSHA256 != null && !"null".equals(serverSHA256))
           || (serverMD5 != null && !"null".equals(serverMD5)))
       {
         setValidateText(null, 100, processFilesSize, totalFilesSize);
       }
     }  // end for loop
    


  }


  // return vector of jar names or full BM paths of the remote products,
  // storing their size and checksum properties in propTable.
  // Components unsupported on the image platform are skipped.
  private Vector getImageJarsOrZips(boolean getJars)
  {    
    Vector vec = new Vector();

    // With no remote products nothing is checked, every count stays 0, and run reports the image
    // as OK.
    String [] products = ipp.getRemoteProducts();
    if (products == null)
      return vec;

    for(int i = 0; i < products.length; i++) 
    {      
      String product = products[i];
      String [] comps = ipp.getChildren(product);
      if (comps != null)
      {
          if (getJars)
          {
              ClientLog.println("IIV> get jars for product:"+product);

              for (int j=0; j<comps.length; j++)
              {
                  // ipp.getJars takes the product, not the component, so the same jars are added
                  // once per supported component.
                  if (isSupported(comps[j]))
                  {
                      String [] jars = ipp.getJars(product);

                       if (jars == null)
                          continue;

                       for (int k=0; k<jars.length; k++)
                       {
                           ClientLog.println("IIV> look at jar: "+jars[k]);
                           vec.add(jars[k]);

                           String jarVersion = ipp.getProp(product+"/jars/"+jars[k], 
                                                           "jar_version");
                           if (jarVersion != null)
                           {
                             String existVersionString = (String)propTable.get(jars[k]+"/props/version");

                             // Keeps the lower of the stored and new version: if products list 9.0
                             // and then 8.1, 8.1 is stored, and okIfWrong later compares it with
                             // 8.2.
                             if (existVersionString != null
                                 && DistManUtils.compareVersions(jarVersion, existVersionString) == 1)
                             {
                               jarVersion = existVersionString;
                             }
                             
                             ClientLog.println("IIV> store version "+jarVersion+" for jar "+jars[k]);
                             propTable.put(jars[k]+"/props/version", jarVersion);
                           }

                           String sizeString = ipp.getProp(product+"/jars/"+jars[k], "size");
                           ClientLog.println("IIV> Get props for size from "+product+"/jars/"+jars[k]+" :: "+sizeString);

                           if (sizeString != null)
                           {
                              String existSizeString = (String)propTable.get(jars[k]+"/props/size");

                             // Values from several products for the same jar are merged with
                             // addToScalar into one stored string, which the jar checks split with
                             // scalarToArray.
                             sizeString = DistManUtils.addToScalar(existSizeString, sizeString, true);

                             ClientLog.println("IIV> store jar size "+sizeString+" in "+jars[k]+
                                               "/props/size");

                             propTable.put(jars[k]+"/props/size", sizeString);
                           }

                           String md5String = ipp.getProp(product+"/jars/"+jars[k], "md5");
                           if (md5String != null)
                           {
                             String existMD5String = (String)propTable.get(jars[k]+"/props/md5");


                            md5String = DistManUtils.addToScalar(existMD5String, md5String, true);

                            propTable.put(jars[k]+"/props/md5", md5String);
                           }          

                           ClientLog.println("IIV> look at JAR "+jars[k]+" size: "+sizeString+" MD5: "+md5String);

                           String sha256String = ipp.getProp(product+"/jars/"+jars[k], "sha256");

                           if (sha256String != null)
                           {
                             String existSHA256String = (String)propTable.get(jars[k]+"/props/sha256");


                            sha256String = DistManUtils.addToScalar(existSHA256String, sha256String, true);

                            propTable.put(jars[k]+"/props/sha256", sha256String);
                           }

                           ClientLog.println("IIV> look at JAR "+jars[k]+" size: "+sizeString+" MD5: "+sha256String);

                       }
                   }
                }
          }
          else
          {
            ClientLog.println("IIV> get BMS");
            for (int j=0; j<comps.length; j++)
            {
                String sizeString;

                  if (isSupported(comps[j]))
                  {
                    ClientLog.println("IIV> check comp: "+comps[j]);

                    // BM names are the children of product/component, and the full three-part path
                    // is both the returned name and the propTable key prefix.
                    String [] bms = ipp.getChildren(product+"/"+comps[j]);
                    if (bms == null)
                      continue;

                    for (int k=0; k<bms.length; k++)
                    {
                      String bmPath = product+"/"+comps[j]+"/"+bms[k];

                      ClientLog.println("IIV> look at BM "+bmPath);

                      vec.add(bmPath);

                      // The compressed size is stored as the BM's size, to be compared with the
                      // zip entry's size in the image.
                      sizeString = ipp.getProp(bmPath, "compressed_size");
                      if (sizeString != null)
                        propTable.put(bmPath+"/props/size", sizeString);

                      String md5String = ipp.getProp(bmPath, "md5");
                      if (md5String != null)
                        propTable.put(bmPath+"/props/md5", md5String);

                      String sha256String = ipp.getProp(bmPath, "sha256");
                      if (sha256String != null)
                        propTable.put(bmPath+"/props/sha256", sha256String);
                    }
                }
            }
          }        
      }
    }

    return vec;
  }


  private void setValidateText(String text, int percent)
  {
    setValidateText(text, percent, 0, 0);
  }


  private void setValidateText(String text, int percent,
                               long bytesDone, long totalBytes)
  {
    ClientLog.println("IIV> setValidateText "+text+" :: percent: "+percent+
                      " bytesDone: "+bytesDone+" totalBytes: "+totalBytes);

    if (listener == null)
      return;

    // Values up to 10 pass straight through with the text as given, including null, which clears
    // it.
    if (percent <= 10)
    {
      listener.setValidateText(text, percent);
    }
    else
    {
      // Nothing is sent when the total is 0, for example when every expected entry is missing, or
      // before progressUpdater exists.
      if (totalBytes != 0 && progressUpdater != null)
      {
        progressUpdater.setVal(bytesDone);
        percent = progressUpdater.getProgress();
        String percentString = Integer.toString(percent);

        // Example: 3000 of 10000 bytes done leaves 7000, and both remaining and total bytes are
        // formatted for the progress message with the percent from progressUpdater.
        long bytesLeft = totalBytes - bytesDone;
        String leftString = DistManUtils.byteDisplayString(bytesLeft, false, true, false);
        String totalString = DistManUtils.byteDisplayString(totalBytes, false, true, false);
        text = msg("AdvancedInstallPanel.validateTextProgress",
                   leftString, totalString, percentString);
        ClientLog.println("IIV> call listener with TEXT "+text+" :: percent :: "+percent);
        listener.setValidateText(text, percent);
      }
    }
  }


  // joins the BM's ancestor three levels up with the BM's node name
  private String bmPath(String bmNameLong)
  {
    String bmName = ipp.getNodeName(bmNameLong);
    String bmZipPath = ipp.getParent(bmNameLong, 3);

    return bmZipPath+"/"+bmName;
  }


  private void checkTmpSpace(String imageFilename)
  {
    // no temporary space check is done
  }


  /**
   * Decides whether a missing jar, or a checksum or size mismatch, can be ignored. The platform
   * rules apply in both cases; with okMissing false, as used for mismatches, a CustomInstall- jar
   * whose stored version is below 8.2 is excused as well.
   */
  private boolean okIfWrong(String jarName, boolean okMissing)
  {
      // A jar whose OS, as pkgOS reads it from the name, is not supported on the image platform is
      // excused.
      if (!DistManUtils.pkgSupported(DistManUtils.pkgOS(jarName), imagePlatform))
      {
        ClientLog.println("IIV> problem with "+jarName+" is ok");
        return true;
      }
      
      // On WNT, W32 or W64 images the ALL CustomInstall jar is excused; the W32 one is excused off
      // WNT and W32, and the W64 one off W64.
      if (jarName.equals("CustomInstall-ALL-Any") && (imagePlatform.equals("WNT") || imagePlatform.equals("W32") || imagePlatform.equals("W64")))
      {
        ClientLog.println(new String[] {"IIV> problem with ", jarName, " is ok because imagePlatform is ", imagePlatform});
        return true;
      }
      
      if (jarName.equals("CustomInstall-W32-Any") && !(imagePlatform.equals("WNT") || imagePlatform.equals("W32")))
      {
        ClientLog.println(new String[] {"IIV> problem with ", jarName, " is ok because imagePlatform is ", imagePlatform});
        return true;
      }
      
      if (jarName.equals("CustomInstall-W64-Any") && !imagePlatform.equals("W64"))
      {
        ClientLog.println(new String[] {"IIV> problem with ", jarName, " is ok because imagePlatform is ", imagePlatform});
        return true;
      }
      
      if (okMissing == true)
        return false;
      
      // Read from propTable, where getImageJarsOrZips stored the lowest version listed for this
      // jar.
      String jarVersion = (String)propTable.get(jarName+"/props/version");
      if (jarName.startsWith("CustomInstall-") && DistManUtils.compareVersions(jarVersion, "8.2") == -1)
      {
        ClientLog.println("IIV> MD5/SHA256/size problem with "+jarName+" is ok because the version of the CustomInstall jar is"+jarVersion+" which is < 8.2");
        return true;
      }
      
      return false;
  } 


  /**
   * Debug levels 10 to 12 get the instructions message; any other level gets the message naming
   * the debug log file.
   */
  private String debugInfoString()
  {    
    int logLevel = DebugLog.getDebugLevel();
    if (logLevel == 10 ||
        logLevel == 11 ||
        logLevel == 12)
    {
      return msg("AdvancedInstallPanel.validateDebugInstructions");
    }
    else
    {
      return msg("AdvancedInstallPanel.validateDebugInfo",
                 DebugLog.getDebugLogFile().getAbsolutePath());
    }
  }


  public synchronized boolean getProblem()
  {
    return problem;
  }


  public synchronized void setProblem(boolean problem)
  {
    this.problem = problem;
  }


  /**
   * Filters components by the OS that pkgOS derives from the name; null counts as unsupported.
   */
  private boolean isSupported(String compString) 
  {
    if (compString == null)
    {
      return false;
    }
    else if (!DistManUtils.pkgSupported(DistManUtils.pkgOS(compString), imagePlatform))
    {
      ClientLog.println(new String[] {"IIV> item ",
                                      compString,
                                      " is not supported on image platform ",
                                      imagePlatform,
                                      " ignore"});

      return false;
    }
    else
    {
      return true;
    }
  }

}
