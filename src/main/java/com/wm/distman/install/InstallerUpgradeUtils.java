package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Detects an install made for another platform than the running one and, when allowed, moves its
 * jars, .contents and .prop files to the current platform name.
 */
public class InstallerUpgradeUtils 
{
   protected IInstallerAccess installerAccess;
   protected String installDir;
   protected JPanel topPanel;
   protected String installedPlatform;

   public InstallerUpgradeUtils(IInstallerAccess installerAccess, String installDir, JPanel topPanel) 
   {
      this.installerAccess = installerAccess;
      this.installDir = installDir;
      this.topPanel = topPanel;

      // In GUI mode a missing panel falls back to the panel of the current panel store, so the
      // dialogs get an owner. In console mode topPanel may stay null.
      if ((!installerAccess.isConsoleInstall()) && (null == this.topPanel)) 
      {
         InstallerPanelManager iPM = DistMan.installerAccess.getInstallerPanelManager();
         InstallerPanelStore iPS = iPM.currentInstallerPanelStore();
         if (null != iPS)
         {
            this.topPanel = iPS.panel;
         }
      }
   }

   public boolean checkUpgrade() 
   {
      DebugLog.println("IUU> check to see if the OS was upgraded");

      // Also sets installedPlatform, which the messages and doUpgrade below use.
      int platformDifference = this.platformDifference();
      
      if (   (platformDifference == 0)          // unable to determine the platforms - no work to do.
          || (platformDifference == 1) )        // platforms are the same - no work to do.
      { 
         return false;
      }
      else
      {
         // validate that the platform upgrade is NOT supported
         
         if( platformDifference == 3 )
         {
            // Reached only for codes 2 and 3, where installedPlatform is non-null.
            ResourceBundle rb = installerAccess.getClientResourceBundle();
            String        message = null;    
            String        displayPlatform = installedPlatform;
            
            if ( installedPlatform.equals("W32") )
            {
               displayPlatform = "WNT";   // for display purposes - lets call this platform "WNT" (we don't call it WnNT32 or W32)
            }

            // Upgrade not supported.  Provide error notification and exit. 
            message =  DistManUtils.msg( rb,
                                         "InstallerUpgradeUtils.upgradeError",
                                         this.installDir,
                                         DistManUtils.getPlatformDescription( displayPlatform),
                                         DistManUtils.getPlatformDescription( DistManUtils.pkgString()) );

            DistManGUIUtils.displayError(message);
            Cleanup.exit(-1);
            // Reached only if Cleanup.exit returns, and then reports that no upgrade was done.
            return false;
         }
         
         //
         // Platform upgradeable
         //
         
         ResourceBundle rb = installerAccess.getClientResourceBundle(); 
         String        message = null;
         String        displayPlatform = installedPlatform;
         
         if( installedPlatform.equals("W32") )
         {
            displayPlatform = "WNT";   // for display purposes - lets call this platform "WNT" (we don't call it WnNT32 or W32)
         }

         if( installerAccess.isSilentInstall() )
         {
            message =  DistManUtils.msg( rb, 
                                         "InstallerUpgradeUtils.silentUpgrade",
                                         this.installDir,
                                         DistManUtils.getPlatformDescription( displayPlatform),
                                         DistManUtils.getPlatformDescription( DistManUtils.pkgString()) );
            
            DebugLog.println(0, message);
            
            if( installerAccess.isConsoleInstall() )
            {
               // Running silent mode from the console
               System.out.println(message);
            }
            else
            {
               // Running silent mode from the GUI
               Hashtable settings = new Hashtable();
               settings.put("timeout", "60000");
 
               DistManDialog.informationMessage(this.topPanel, message, settings);  
            }
         }  // Silent Mode
         else
         {
            // Interactive mode (either Console or GUI)            
            message =  DistManUtils.msg( rb,
                                         "InstallerUpgradeUtils.upgradeChoice", 
                                         this.installDir,
                                         DistManUtils.getPlatformDescription( displayPlatform),
                                         DistManUtils.getPlatformDescription( DistManUtils.pkgString()) );

            int response = DistManDialog.confirmDialog( this.topPanel, message, "yes_no");
   
            // Only an explicit No stops the installer. Any other response goes on to the upgrade.
            if( response == JOptionPane.NO_OPTION ) 
            {
               Cleanup.exit();
            }
         }  // Interactive Mode
   
         // Failures inside are only logged, so true means the upgrade was attempted.
         doUpgrade();

         return true;
         
      } 
   }


   /**
    * Examines the platform the product was originally installed on and compares it to the current platform.
    * 
    * The goal of this method is not to determine "when can product xyz be upgraded", but rather to be able to
    * determine "what constitutes an upgrade".
    * 
    * 0 = unable to determine result.
    * 1 = platform matches.
    * 2 = platform upgrade is supported.
    * 3 = platform upgrade is NOT supported.
    * 
    * @return one of the values listed above
    */
   public int platformDifference()
   {
      // Determine what platform the product was installed on and what the current platform is
      //
      try
      {
         // Kept in the field, not a local, because checkUpgrade and doUpgrade read it after this
         // method returns, so this method must run before doUpgrade.
         installedPlatform = extractInstalledPlatform();
      } 
      catch (IOException ioe) 
      {
         DebugLog.println("IUU> IOException trying to determine platform: " + ioe);
         return 0;                               // unable to determine platforms.
      }

      String platformString = DistManUtils.pkgString();
      
      if (installedPlatform == null) 
      {
         return 0;
      }
      
      // Normalized before both comparisons, so a W32 install matches a current WNT (code 1), and
      // W32 to W64 counts as supported (code 2).
      if (installedPlatform.equals("W32"))           // we don't call ourselves W32 and we don't call ourselves WnNT32, we call ourselves WNT
      { 
         installedPlatform = "WNT"; 
      }
      
      DebugLog.println("IUU> installedPlatform: " + installedPlatform + " current platform: " + platformString);

      if( installedPlatform.equals( platformString)) 
      {
         DebugLog.println("IUU> they are the same");
         return 1;     // platform is the same (no upgrade to consider)
      }
      

      // WNT-32 to WNT-64 is the only "upgrade" supported on Windows.
      if( installedPlatform.equals("WNT") && platformString.equals("W64") )
      {
         DebugLog.println("IUU> WNT -> W64 upgrade");
         return 2;
      }

      // LNX-32 to LNX-AMD64 is the only "upgrade" supported on Linux.
      if( installedPlatform.equals("LNX") && platformString.equals("LNXAMD64") )
      {
         DebugLog.println("IUU> LNX -> LNXAMD64 upgrade");
         return 2;
      }
               
      // platform (OS or bit-type) has changed and we do not allow this "upgrade" - cannot upgrade
      DebugLog.println("IUU> not supported 'upgrade'");
      // Any other change in either direction, e.g. W64 to WNT or LNXAMD64 to LNX, ends here.
      return 3;
   }


   /**
    * Returns to which OS the product was installed.  If the children of the installed product belong to
    * different platforms then no OS is returned.
    * @return the installed OS, or null if unable to determine (explanation is traced out).
    * @throws IOException
    */
   public String extractInstalledPlatform() throws IOException 
   {
      DebugLog.println("IUU> Checking to see if the OS got upgraded");
      
      // We will look for the first product to which we have a mapping to tell if the OS has been upgraded.
      //
      // The CustomInstall.prop file is a good place to look.  If it doesn't exist we'll be OK.
      //
      
      // Look for:
      //
//    #Product Specific settings
//    product=MWS/children=MWS-WNT-W64.9.0.1.624_1_Gb6e2
      
      File installFile = new File(this.installDir + File.separator + "install" + File.separator + "products" + File.separator + "CustomInstall.prop");

      // Without this file there is no earlier install to compare with, so the result is null and
      // platformDifference gives code 0.
      if( installFile.exists() ) 
      {
         DebugLog.println("IUU> previous installation found");

         BufferedReader bR = new BufferedReader(new FileReader(installFile));
         String line = null;
         String productLine = null;
         String children = null;

         while( (line = bR.readLine()) != null ) 
         {
            if( line.startsWith("product=") ) 
            {
               // 8 is the length of "product="; "product=MWS" gives the prefix "MWS/children=".
               // Each product line replaces the prefix, so only the children line of the latest
               // product line can match.
               productLine = line.substring(8) + "/children=";
               DebugLog.println("IUU> install product is " + productLine);
            } 
            else 
            {         // look at the next line.
               // Lines before the first product line never match, and the first match ends the
               // scan.
               if( productLine != null && line.startsWith(productLine) )
               {
                  // We have found the line to parse
                  children = line.substring(productLine.length());
                  DebugLog.println("IUU> children is " + children);

                  break; // break out of while loop.
               }
            }
         }
         
         bR.close();
         
         if (children == null) 
         {
            DebugLog.println("IUU> couldn't find proper product line, file must be corrupt, give up");
            return null;        // give up - unable to determine prior platform (OS and bit).
         }
         
         String[] child = DistManUtils.scalarToArray(children);
         
         if (child == null) 
         {
            // couldn't figure it out so lets give up.
            DebugLog.println("IUU> children set to " + children + " can't figure it out, give up");
            return null;        // give up - check is inconclusive.
         }

         // To this point we've found the 'children' of our product.  Look at our first child and determine its
         // parent platform.
         String              pkgOS = DistManUtils.pkgOS(child[0]);

         // ensure all children match the same OS.
         for (int i = 1; i < child.length; i++) 
         {
            DebugLog.println("IUU> Looking at " + child[i]);
            String childPkgOS = DistManUtils.pkgOS(child[i]);

            // In theory it is possible to install to different OSes so if there are multiple OSes installed then lets ignore this check
            if (childPkgOS != null && !childPkgOS.equals(pkgOS)) 
            {
               // In the multi-platform identification case lets just return that we don't know which OS was installed.
               DebugLog.println("IUU> there are multiple platforms so pick none");             
               return null;        // give up - ambiguous install.
            }
         }

         DebugLog.println("IUU> the installed OS is " + pkgOS);
         return pkgOS;               //  here is our previously installed 'OS-bittype'
         
      }
      else
      {
         return null;                // no instfile - give up.
      }
   }

   /**
    * Runs in this order: jars, then .contents, then .prop. A failed rename is only logged and does
    * not stop the later steps.
    */
   protected void doUpgrade()
   {
      DebugLog.println("IUU> doing OS upgrade");
      DebugLog.println("IUU> renaming jars");
      renameFiles(installedPlatform, DistManUtils.pkgString(), installDir + File.separator + "install" + File.separator + "jars", ".jar");
      DebugLog.println("IUU> renaming .contents files");
      renameFiles(installedPlatform, DistManUtils.pkgString(), installDir + File.separator + "install" + File.separator + "bms", ".contents");

      try 
      {
         DebugLog.println("IUU> editing .prop files");
         // The .prop files include CustomInstall.prop, read by extractInstalledPlatform, so its
         // children line is rewritten too.
         editFiles(installedPlatform, DistManUtils.pkgString(), installDir + File.separator + "install" + File.separator + "products", ".prop");
      } 
      catch (IOException ioe) 
      {
         // The failure is only logged, and checkUpgrade still returns true.
         DebugLog.println("IUU> IOException: " + ioe);
      }
   }

   /**
    * Renames files in one directory whose platform, per pkgOS, equals fromPlatform. A missing
    * directory gives a null listing and is skipped.
    */
   protected void renameFiles(String fromPlatform, String toPlatform, String directory, String suffix) 
   {
      String name, os, replace;

      DebugLog.println("IUU> renameFiles " + fromPlatform + " TO " + toPlatform + " in " + directory);
      
      File dir = new File(directory);
      File[] files = dir.listFiles();
      
      if( files == null ) 
      {
         return;
      }

      for (int i = 0; i < files.length; i++) 
      {
         name = files[i].getName();
         
         if( name.endsWith(suffix) ) 
         {
            DebugLog.println("IUU> look at file " + name);
            os = DistManUtils.pkgOS(name);
            
            if (os == null) 
            {
               DebugLog.println("IUU> skip " + name + " can't determine OS");
               continue;
            }
            
            replace = null;
            
            if (os.equals(fromPlatform))
            {
               DebugLog.println("IUU> hit file " + name);
               // Note: if there are host names or package names with -fromPlatform- in them we could hit.  The output
               // will be an file that doesn't exist or a file that no one will execute.
               replace = replace(name, "-" + os + "-", "-" + toPlatform + "-");
               
               // An unchanged name means the platform is not in the name in dashed form, so
               // nothing is renamed.
               if (replace.equals(name)) 
               {
                  DebugLog.println("IUU> problems with replacement");
               } 
               else 
               {
                  String newName = files[i].getParent() + File.separator + replace;
                  DebugLog.println("IUU> rename " + name + " to " + newName);
                  File newFile = new File(newName);
                  // An existing target is never overwritten, and the old file then keeps its old
                  // name.
                  if (newFile.exists()) 
                  {
                     DebugLog.println("IUU> never mind file already exists?");
                  } 
                  else 
                  {
                     if (!files[i].renameTo(newFile)) 
                     {
                        DebugLog.println("IUU> failed to rename file: " + name);
                     }
                  }
               }
            }
         }
      }
   }
   
   /**
    * Rewrites every file with the suffix, changing each "-fromPlatform-" to "-toPlatform-", by way
    * of a temporary "<name>.RENAME" copy that then replaces the original. An IOException stops the
    * remaining files.
    */
   protected void editFiles(String fromPlatform, String toPlatform, String directory, String suffix) throws IOException 
   {
      String name, newLine;
      FileWriter fW;
      
      DebugLog.println("IUU> editFiles " + fromPlatform + " TO " + toPlatform + " in " + directory);

      File dir = new File(directory);
      File[] files = dir.listFiles();
      
      if( files == null )
      {
         return;
      }
      
      for (int i = 0; i < files.length; i++) 
      {
         name = files[i].getName();
         
         if( name.endsWith(suffix) ) 
         {
            DebugLog.println("IUU> look at file " + name);
            BufferedReader bR = new BufferedReader(new FileReader(files[i]));
            // The temporary name no longer ends with the suffix, and the listing was taken
            // earlier, so it is not processed again.
            File newFile = new File(files[i].getParent() + File.separator + name + ".RENAME");
            fW = null;
            
            try 
            {
               fW = new FileWriter(newFile);
               
               String line = null;
               newLine = null;
               
               while ((line = bR.readLine()) != null) 
               {
                  newLine = null;
                  
                  // replace changes one occurrence per pass, so this repeats until a line stops
                  // changing. It ends only because the replacement never contains the target,
                  // which holds for WNT to W64 and LNX to LNXAMD64.
                  do 
                  {
                     if( newLine != null )
                     {
                        line = newLine;
                     }
                     newLine = replace(line, "-" + fromPlatform + "-", "-" + toPlatform + "-");
                  } 
                  while (!line.equals(newLine));  // continue while we're replacing.
                  
                  // Every line, the last included, ends with the separator from getLineSeparator,
                  // so the original line endings are not kept.
                  fW.write(newLine + DistManUtils.getLineSeparator());        // newLine
               }
            } 
            finally 
            {
               // release the original file so it can be deleted below
               bR.close();
               if(fW != null) 
               {
                  fW.close();
               }
            }

            // The original is deleted first because File.renameTo is not guaranteed to replace an
            // existing file. If the delete fails, the .RENAME copy may stay beside the original.
            if (!files[i].delete()) 
            {
               DebugLog.println("IUU> failed to delete file: " + name);
            }

            if (!newFile.renameTo(files[i])) 
            {
               DebugLog.println("IUU> failed to rename file " + newFile.getName());
            }
         }
      }
   }
   
   // Replaces the first occurrence of target in str.
   protected String replace(String str, String target, String replacement) 
   {
      // Returns the same string when target is absent, which callers detect with equals.
      // replace("a-WNT-b-WNT-", "-WNT-", "-W64-") gives "a-W64-b-WNT-".
      int startIndex = str.indexOf(target);
      
      if (startIndex == -1) 
      {
         return str;
      }
      
      int endIndex = startIndex + target.length();
      String newStr = str.substring(0, startIndex) + replacement + str.substring(endIndex);
      
      DebugLog.println("IUU> INN: " + newStr);
      return newStr;
   }
   
}
