package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Finds or asks for a JVM folder that meets InstallerClientGlobals.MIN_JVM_VERSION. Once a folder
 * passes testJVM, it is written at installer exit to install/etc/jvmhint.prop.
 */
public class JVMCheckWizardPanel
   extends GenericInstallerWizardPanel
   implements ActionListener, InstallerExitListener

{
   private DMLabel explain2TextLabel;
   private JLabel jvmFolderLabel;
   private JTextField jvmFolderField;
   private DMButton browseButton;

   private String jvmPath;
   private String defaultJVMPath = null;

   private boolean init = false;

   //----------------------------------------------------------
   // public methods - GenericInstallerWizardPanel overrides
   //----------------------------------------------------------

   public boolean isConsoleEnabled()
   {
      return true;
   }

   public boolean isSilentEnabled()
   {
      return true;
   }

   public boolean isInstallPanelEnabled()
   {
      // not shown on Mac OS X or AS/400
      if (DistManUtils.isMacOSX() || DistManUtils.isAS400()) {
        return false;
      }
      
      // not shown when the installer version is higher than 9.0
        if ( DistManUtils.compareVersions( installerAccess.getInstallerVersion(false), "9.0") == 1)
        {
           return false;
        }
      
      if (installerAccess.isImageWriterInstall())
      {
          // not shown in image writer installs
          return false;
      }
      
      return true;
   }

   public boolean isUninstallPanelEnabled()
   {
      return false;
   }

   /**
    * Setup the panel GUI components.
    */
   public boolean installSetupGUI()
   {
      GridBagLayout gBL = new GridBagLayout();
      GridBagConstraints gBC = new GridBagConstraints();

      DMPanel topPanel = installerAccess.getPanel();
      topPanel.removeAll();
      topPanel.setLayout( gBL);

      DMLabel explain1TextLabel =
         new DMLabel( msg( "JVMCheckWizardPanel.explain1Text",
                         shortVersion( installerAccess.getInstallerVersion(false)),
                         InstallerClientGlobals.MIN_JVM_VERSION));

      // Starts with the not-found text; installExecute sets the real text after searching.
      explain2TextLabel = new DMLabel( msg( "JVMCheckWizardPanel.explain2NotFoundText", InstallerClientGlobals.MIN_JVM_VERSION));

      jvmFolderLabel = new JLabel( msg( "AdvancedInstallPanel.cachedDirectoryLabel"));
      DistManUtils.setDefaultFont( false, jvmFolderLabel);
      // Keeps an earlier choice if the GUI is rebuilt.
      jvmFolderField = new JTextField( (jvmPath == null) ? "" : jvmPath, 20);
      if ( !DistManUtils.isAnyWindows())
      {
          jvmFolderField.enableInputMethods(false);
      }
      browseButton = new DMButton( msg( "AdvancedInstallPanel.browseButton"));

      // note ActionListener is this panel
      browseButton.addActionListener( this);

      // row 0

      gBC.anchor = GridBagConstraints.NORTHWEST;
      // One constraints object is reused for every component, so each row resets every field it
      // relies on rather than inheriting the previous values.
      gBC.fill = GridBagConstraints.HORIZONTAL;
      gBC.gridx = 0;                                                          // column
      gBC.gridy = 0;                                                          // row
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = 1;
      gBC.weightx = 1.0;
      gBC.weighty = 0.0;
      gBC.insets = new Insets( 10, 10, 6, 10);                                // top, left, bottom, right

      gBL.setConstraints( explain1TextLabel, gBC);
      topPanel.add( explain1TextLabel);

      // row 1

      gBC.anchor = GridBagConstraints.NORTHWEST;
      gBC.fill = GridBagConstraints.HORIZONTAL;
      gBC.gridx = 0;                                                          // column
      gBC.gridy++;                                                            // row
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = 1;
      gBC.weightx = 1.0;
      gBC.weighty = 0.0;
      gBC.insets = new Insets( 10, 10, 6, 10);                                // top, left, bottom, right

      gBL.setConstraints( explain2TextLabel, gBC);
      topPanel.add( explain2TextLabel);

      // row 2

      gBC.anchor = GridBagConstraints.EAST;
      gBC.fill = GridBagConstraints.NONE;
      gBC.gridy++;
      gBC.gridwidth = 1;
      gBC.gridheight = 1;
      gBC.weightx = 0.0;
      gBC.weighty = 0.0;
      gBC.insets = new Insets( 4, 11, 4, 4);                                  // top, left, bottom, right

      gBL.setConstraints( jvmFolderLabel, gBC);
      topPanel.add( jvmFolderLabel);

      gBC.anchor = GridBagConstraints.WEST;
      gBC.fill = GridBagConstraints.HORIZONTAL;
      gBC.gridx++;
      gBC.gridwidth = 1;
      gBC.gridheight = 1;
      gBC.weightx = 1.0;
      gBC.weighty = 0.0;
      gBC.insets = new Insets( 4, 4, 4, 4);                                   // top, left, bottom, right

      gBL.setConstraints( jvmFolderField, gBC);
      topPanel.add( jvmFolderField);

      gBC.anchor = GridBagConstraints.WEST;
      gBC.fill = GridBagConstraints.NONE;
      gBC.gridx++;
      // REMAINDER ends row 2 after the button.
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = 1;
      gBC.weightx = 0.0;
      gBC.weighty = 0.0;
      gBC.insets = new Insets( 4, 4, 4, 4);                                   // top, left, bottom, right

      gBL.setConstraints( browseButton, gBC);
      topPanel.add( browseButton);

      // row 3 - filler

      DMPanel dummyPanel3 = new DMPanel();

      gBC.anchor = GridBagConstraints.WEST;
      gBC.fill = GridBagConstraints.BOTH;
      gBC.gridx = 0;
      gBC.gridy++;
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = GridBagConstraints.REMAINDER;
      gBC.weightx = 1.0;
      // The filler takes all extra height, keeping the rows above packed at the top.
      gBC.weighty = 1.0;
      gBC.insets = new Insets( 0, 0, 0, 0);                                   // top, left, bottom, right

      gBL.setConstraints( dummyPanel3, gBC);
      topPanel.add( dummyPanel3);

      return true;
   }

   /**
    * Called when this panel appears (GUI or console). Looks for a default JVM
    * and, in console mode, lets the user choose the JVM folder.
    */
   public boolean installExecute()
   {
      ClientLog.println(
          new String[]{"JVMCWP> installExecute, init? ", Boolean.toString( init)});

      String msg;

      if (installerAccess.isConsoleInstall())
      {
          System.out.println("");
             System.out.println(
                 msg( "JVMCheckWizardPanel.explain1Text",
                     shortVersion( installerAccess.getInstallerVersion(false)),
                     InstallerClientGlobals.MIN_JVM_VERSION));
      }

      // Built from the earlier search result, so later GUI visits keep that outcome without
      // searching again.
      msg = msg( defaultJVMPath != null ? "JVMCheckWizardPanel.explain2FoundText"
                     : "JVMCheckWizardPanel.explain2NotFoundText", InstallerClientGlobals.MIN_JVM_VERSION);

      // GUI mode searches once, so edits in the field survive later visits. Console mode searches
      // on every visit and replaces jvmPath with the result, null included.
      if (!init ||
          installerAccess.isConsoleInstall())
      {
          init = true;
          jvmPath = findDefaultJVM();
          if (jvmPath != null)
          {
              defaultJVMPath = jvmPath;
              msg = msg( "JVMCheckWizardPanel.explain2FoundText", InstallerClientGlobals.MIN_JVM_VERSION);
                 if (!installerAccess.isConsoleInstall())
                 {
                jvmFolderField.setText( jvmPath);
                 }
          }
      }

      if (installerAccess.isConsoleInstall())
      {
         System.out.println( "");
         System.out.println( msg);

         // Non-interactive console installs skip the chooser and keep the detected path.
         if (!installerAccess.isInteractiveInstall())
         {
            return true;
         }
         
         System.out.println( "");

         // the console mode installer has to do its own file chooser as it doesn't get one automatically.
         String newText =
                 InstallerDialog.fileChooser( jvmPath, true, true,
                         msg( "JVMCheckWizardPanel.jvmConsoleLabel"));

         // A null result leaves the previous path in place.
         if( newText != null )
         {
            jvmPath = newText;
         }
         return true;
      }

      explain2TextLabel.setText( msg);
      return true;
   }

   /**
    * Called when moving backwards; stops listening for the installer exit.
    */
    public boolean installOkToPrevious()
    {
        installerAccess.removeExitListener( this);

        return true;
    }

    /**
    * Checks the chosen JVM folder before continuing. If it holds no valid JVM the
    * user is asked whether to stay on this panel.
    */
    public boolean installOkToContinue()
    {
        String testJVMPath = null;
        String userJVMPath = null;

        if (installerAccess.isConsoleInstall())
        {
            userJVMPath = jvmPath;
        }
        else
        {
          userJVMPath = jvmFolderField.getText();
        }

        // searchParents is true, so a folder given as .../jre/bin resolves to .../jre, and that
        // resolved folder is what gets stored.
        testJVMPath = testJVM(userJVMPath, true);

        if (testJVMPath != null)
        {
            // the hint written at exit is the JVM folder found
            jvmPath = testJVMPath;
            // The hint is written only once a folder has passed testJVM; installOkToPrevious
            // removes the listener again.
            installerAccess.addExitListener( this);
            return true;
        }

        // Silent installs go on without a valid JVM, and jvmPath keeps its previous value.
        if (!installerAccess.isInteractiveInstall())
        {
            return true;
        }

        if( InstallerDialog.yesNoQuestion(
                msg( "JVMCheckWizardPanel.noValidJVM", userJVMPath))
                  == 4 )
        {
            // Stay on this panel and restore the detected default JVM.
            if (defaultJVMPath != null)
            {
               if (installerAccess.isConsoleInstall())
               {
                  jvmPath = defaultJVMPath;
               }
               else
               {
                   jvmFolderField.setText( defaultJVMPath);
               }
            }

            return false;
        }

        return true;
    }

   //----------------------------------------------------------
   // public methods ActionListener methods
   //----------------------------------------------------------

   // this is only needed for GUI mode when the Browse button is pressed.
   // when done the jvmFolderField has the chosen folder in it.
   public void actionPerformed( ActionEvent evt)
   {
      Object source = evt.getSource();
      String newText;

      if( source == browseButton )
      {
         // jvmPath takes the field text even if the chooser is cancelled; the field changes only
         // on a non-null result.
         jvmPath = jvmFolderField.getText().trim();

         newText =
                 InstallerDialog.fileChooser( jvmPath, true, true,
                         msg( "JVMCheckWizardPanel.jvmConsoleLabel"));

         if( newText != null )
         {
             jvmFolderField.setText( newText);
         }
      }
  }

   //----------------------------------------------------------
   // public methods InstallerExitListener methods
   //----------------------------------------------------------

   // Save the jvm hint.
   public void installerExiting( Object arg)
   {
      // This will save the JVM hint to a file in the
      // install folder.

      String installDir = installerAccess.getInstallDir();

      if (installDir != null)
      {
          StringBuffer sb = new StringBuffer(installDir);
          sb.append(File.separator);
          sb.append("install");
          sb.append(File.separator);
          sb.append("etc");
          sb.append(File.separator);
          sb.append("jvmhint.prop");

          File jvmHintFile = new File(sb.toString());

          // This checks <installDir>/install; only the etc folder below it is created.
          if (!jvmHintFile.getParentFile().getParentFile().exists())
          {
            // If the install folder doesn't exist, then it
            // makes no sense to try to write the JVM hint file.

            return;
          }

          jvmHintFile.getParentFile().mkdirs();

          try
          {
              Properties p = new Properties();

              // jvmPath holds a tested folder here, because the listener is only registered after
              // testJVM succeeds; Properties rejects a null value with NullPointerException.
              p.setProperty("jvmHint", jvmPath);
              try (FileOutputStream out = new FileOutputStream(jvmHintFile))
              {
                  // store writes this comment line and a timestamp line ahead of the property.
                  p.store(out, "This stores the hint of which JVM to use to launch Acme uninstaller");
              }

          }
          catch (IOException ioe)
          {
              // A failed write is only logged and does not affect the installer exit.
              ClientLog.println(new String[]{"JVMCW> IOException while writing out ", jvmHintFile.getAbsolutePath(),
                      " :", ioe.getMessage()});
          }
      }
}

   //----------------------------------------------------------
   // private methods
   //----------------------------------------------------------

   /**
    * Tests whether the given folder holds a JVM of version 1.7 or higher
    * (looks for bin/java or bin\java.exe).
    *
    * If searchParents is true then the parent folders are searched as well
    * (if the user gave a jre/bin then move it up to the jre and try again).
    *
    * @param path the folder to test
    * @param searchParents whether to search up parent folders
    * @return The JVM path that is good
    *         or null if the JVM was not found.
    */

    private String testJVM(String path,
            boolean searchParents)
    {
        // Null or empty input is never searched.
        if ((path == null) ||
            ("".equals(path)))
        {
            return null;
        }

        File pathFile = new File(path);

        // Without searchParents only the given folder is tested. With it, a missing path or a
        // folder lacking bin/java moves up one level until getParentFile returns null, which
        // happens at the root or when a relative path runs out of written parts.
        while (pathFile != null)
        {
            ClientLog.println(
                        new String[]{"JVMCWP> looking for JVM in ",
                                    pathFile.getAbsolutePath()});

            if (   (!pathFile.exists()) ||
                   (!pathFile.isDirectory()) )
            {
                if (!searchParents)
                {
                    return null;
                }
            }
            else
            {
                StringBuilder sb = new StringBuilder();

                sb.append(pathFile.getAbsolutePath()).append(File.separator);
                sb.append("bin").append(File.separator);

                if (DistManUtils.isAnyWindows())
                {
                    sb.append("java.exe");
                }
                else
                {
                    sb.append("java");
                }

                File exeFile = new File(sb.toString());

                if (exeFile.exists())
                {
                    String javaVersion = DistManUtils.javaVersion(exeFile);

                    // Any version equal to or above the minimum passes. The first java executable
                    // found decides: a too-old one ends the search instead of climbing further.
                    if (DistManUtils.compareVersions(javaVersion, InstallerClientGlobals.MIN_JVM_VERSION) != -1)
                    {
                        // We found it.

                        return pathFile.getAbsolutePath(); // It was OK
                    }

                    // If the test fails, then there is no need to search upwards
                    // because this is supposed to be the right location based on
                    // the input path.

                    return null;  // Not a good JVM
                }
            }

            if (!searchParents)
            {
                return null;
            }

            pathFile = pathFile.getParentFile();
        }

        // Couldn't find the java[.exe]

        return null;
    }

    // Searches the common JVM folders and returns the first good JVM found.

    private String findDefaultJVM()
    {
        String[] searchDirs;

        if (DistManUtils.isAnyWindows())
        {
            searchDirs = new String[]{"C:\\Program Files\\Java"};

            // If sun.arch.data.model is absent, the default folder is used. A 32-bit installer on
            // 64-bit Windows searches only the (x86) folder, not both.
            if ("32".equals(System.getProperty("sun.arch.data.model")) &&
                DistManUtils.isWindows64())
            {
                // A 32 bit installer on 64 bit Windows looks in /Program Files (x86)/Java.

                searchDirs = new String[]{"C:\\Program Files (x86)\\Java"};
            }
        }
        else
        {
            searchDirs = new String[]{"/usr/java", "/usr/java7_64", "/usr/java7", "/usr/jdk",
                                      "/opt", "/opt/java7", "/opt/java7_64",
                                      "/Library/Java/Home", "/Library/Java/JavaVirtualMachines"};
        }

        for (int i = 0; i < searchDirs.length; i++)
        {
            File searchDirFile = new File(searchDirs[i]);

            if (!searchDirFile.exists())
            {
                continue;
            }

            String[] files = new File(searchDirs[i]).list();

            if ((files == null) ||
                (files.length == 0))
            {
                continue;
            }

            // The first passing JVM in listing order wins. File.list gives no guaranteed order, so
            // this need not be the newest version.
            for (int j = 0; j < files.length; j++)
            {
                // Outside Windows look at the jre subfolder first, then the folder itself.
                // On Windows only the folder itself is checked.

                for (int k = 0; k < 2; k++)
                {
                    if (   (!DistManUtils.isAnyWindows()) ||
                           (k == 0) )
                    {
                        StringBuilder sb = new StringBuilder();

                        sb.append(searchDirs[i]).append(File.separator).append(files[j]).append(File.separator);

                        // On Mac OS X the Java home lies under Contents/Home of each entry.
                        if (DistManUtils.isMacOSX())
                        {
                            sb.append("Contents").append(File.separator);
                            sb.append("Home");
                        }

                        // Outside Windows, k == 0 gives e.g. /usr/java/<entry>/jre, and k == 1
                        // tests <entry> itself.
                        if ((k == 0) && (!DistManUtils.isAnyWindows()))
                        {
                            sb.append("jre");
                        }

                        // searchParents is false, so a miss does not climb back into the search
                        // folder and its parents.
                        String result = testJVM(sb.toString(), false);

                        if (result != null)
                        {
                            return result;
                        }
                    }
                }
            }
        }

        return null; // A JVM was not found
    }

    /**
     * Shortens the installer's long version string for the explanation text.
     */
    private String shortVersion(String longVersion)
    {
       return
          DistManUtils.buildSimplifiedDisplayVersion(
             DistManUtils.extractVersionStrings(
                longVersion),false, false, false);
    }

}
