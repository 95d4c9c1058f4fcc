package com.wm.distman.install;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**************************************************************************
*
* Description
* - the "welcome" wizard panel
* 
* - the default behavior of a wizard panel is defined by
*   GenericInstallerWizardPanel (which must be extended)
* - some of the default methods are overridden here to support
*   the behavior required by the installer
* - methods are provided here to do any custom setup required
*   by this wizard panel, such as creating customized buttons
*
*
**************************************************************************/
public class WelcomeWizardPanel extends GenericInstallerWizardPanel 
{
  ///////////////////////////////////////////////////////////////////////
  // Method: isConsoleEnabled
  //
  // Description:
  // - indicates if this wizard panel is enabled for console installs
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean isConsoleEnabled()
  {
    // return whether or not consoles are enabled
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: isSilentEnabled
  //
  // Description:
  // - indicates if this wizard panel is enabled for silent installs
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean isSilentEnabled()
  {
    // return that this panel can be used in silent installs
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////
  //
  // Installer Methods
  //
  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////
  // Method: installExecute
  //
  // Description:
  // - execute panel code for install
  // - for console installs, prints the welcome, release, build,
  //   copyright and warning texts
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean installExecute()
  {
    if (consoleInstall == true)
    {
      System.out.println();
      System.out.println(msg("DistMan.installWelcomeText"));
      String releaseName = msg("DistMan.releaseLabel");
      String releaseLabel =
        msg("AdvancedInstallPanel.aboutText1Release",
          releaseName);
      System.out.println();
      System.out.println(releaseLabel);
      // The 8 stripped below is the length of "Version ", so "Version 1.2" becomes "1.2". A string
      // without that exact prefix is passed on unchanged.
      String versionString = DistMan.installerAccess.getInstallerVersion(true);
      // we don't need the "Version " prefix
      if (versionString.startsWith("Version "))
        versionString = versionString.substring(8);
      // The version string must split into at least five parts, which are joined with dots. For
      // example, parts {"1","2","3","4","5"} print as "1.2.3.4.5" in the build label.
      String vInfo[] = DistManUtils.extractVersionStrings(versionString);
      StringBuffer vSB = new StringBuffer();
      vSB.append(vInfo[0]).append(".").append(vInfo[1]).append(".");
      vSB.append(vInfo[2]).append(".").append(vInfo[3]).append(".");
      vSB.append(vInfo[4]);
      String buildLabel =
        msg("AdvancedInstallPanel.aboutText1Build",
          vSB.toString());
      System.out.println();
      System.out.println(buildLabel);
      System.out.println();
      System.out.println(msg("DistMan.copyrightConsole"));
      System.out.println();
      System.out.println(msg("WelcomeWizardPanel.advantageText"));
      System.out.println(msg("WelcomeWizardPanel.advantageURL"));
      System.out.println();
      System.out.println(msg("DistMan.installWarningText1"));
      System.out.println();
      System.out.println(msg("DistMan.supportedVersionsMessageText"));
    }
    else
    {
      // by default tell Swing that next needs the focus
      // when you use the previous button to get back here from a different
      // panel, the focus will be sitting on the previous button, so the
      // Enter will go back if you hit it, if you really wanted Next, you
      // need to move the focus to the Next button (so we might as well
      // default it to the most likely new user choice, Next)
      nextButton.requestFocus();
    }
    // This runs after both the console and the GUI branch. Its result is not used here, so JVM
    // problems never stop this panel from continuing.
    testJavaEnvironment();
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////
  //
  // Uninstaller Methods
  //
  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////
  // Method: uninstallExecute
  //
  // Description:
  // - execute panel code for uninstall
  // - for console uninstalls, prints the welcome and warning texts
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean uninstallExecute()
  {
    // In console mode only the welcome and warning texts are printed. The uninstaller shows no
    // release or build lines.
    if (consoleInstall == true)
    {
      System.out.println();
      System.out.println(msg("DistMan.uninstallWelcomeText"));
      System.out.println();
      System.out.println(msg("DistMan.uninstallWarningText1"));
    }
    testJavaEnvironment();
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////
  //
  // Shared Methods
  //
  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////
  // Method: installSetupGUI
  //
  // Description:
  // - setup the panel components for display in the installer
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean installSetupGUI()
  {
    return(setupGUI(true));
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: uninstallSetupGUI
  //
  // Description:
  // - setup the panel components for display in the uninstaller
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean uninstallSetupGUI()
  {
    return(setupGUI(false));
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: uninstallSetupConsole
  //
  // Description:
  // - setup the panel for a console based uninstallation
  // - nothing needs to be done here
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean uninstallSetupConsole()
  {
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: setupGUI
  //
  // Description:
  // - setup the panel components for display for a GUI based installation
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean setupGUI(boolean installer)
  {
    // default to the installer keys
    String msgKeyTitle = "DistMan.installWelcomeText";
    String msgKeyWarning = "DistMan.installWarningText1";
    String msgKeyOptions = "WelcomeWizardPanel.advancedOptionText";
    // if we are the uninstaller,
    // use uninstaller specific keys
    if (installerAccess.isInstaller() == false)
    {
      msgKeyTitle = "DistMan.uninstallWelcomeText";
      msgKeyWarning = "DistMan.uninstallWarningText1";
      msgKeyOptions = "WelcomeWizardPanel.advancedOptionTextUninstall";
    }

    // resets the top panel to configure it
    topPanel.removeAll();
    
    // create a container for the panel stuff
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = new GridBagConstraints();
    // lay out the panel with the grid bag layout
    installerAccess.getPanel().setLayout( gBL);
    // REMAINDER puts every component on its own row. Each new row is made by incrementing gridy
    // before the add.
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.fill = GridBagConstraints.NONE;
    gBC.anchor = GridBagConstraints.SOUTH;
    gBC.weightx = 1.0;
    // The title row has weighty 1.0 and anchor SOUTH, and the button row has weighty 1.0 and
    // anchor NORTH. The spare height is shared above and below the content.
    gBC.weighty = 1.0;
    gBC.gridx = 0;
    gBC.gridy = 0;

    // welcome title (which actually varies based on whether this is the
    // installer or the uninstaller)
    gBC.insets = new Insets(6,6,26,6);
    JLabel titleLabel = new JLabel(msg(msgKeyTitle));
    Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
    titleLabel.setFont(defaultBoldFont);
    addElement(titleLabel, gBL, gBC);

    // reset back to expected constraints for the other labels added below
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBC.weightx = 1.0;

    if (installerAccess.isInstaller() == true)
    {
      // add the advantage banner text
      DMLabel tmpLabel = null;
      gBC.gridy++;
      // Weighty is set to 0 only in the installer branch, so in the uninstaller the rows below
      // keep the weighty of 1.0 set for the title.
      gBC.weighty = 0.0;
      gBC.insets = new Insets(10,25,0,25);
      tmpLabel = addLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
          "WelcomeWizardPanel.advantageText"), gBL, gBC);
      // When no browser is found, the URL text comes from msg() rather than from the client
      // resource bundle used above.
      if (BrowserLauncher.isBrowserInPath())
      {
        // add a clickable label that opens the URL in the browser
        gBC.gridy++;
        gBC.insets = new Insets(0,25,5,25);
        JLabel urlLabel = new JLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
            "WelcomeWizardPanel.advantageBrowserURL"));
        addElement(urlLabel, gBL, gBC);
        URL url = null;
        try
        {
          url = new URL( DistManUtils.msg(installerAccess.getClientResourceBundle(),
              "WelcomeWizardPanel.advantageURL"));
        }
        catch (MalformedURLException mue)
        {
          // On a malformed URL the error is only logged, and url is still null when it is passed
          // to both listeners.
          DebugLog.println("WWP> malformed URL Exception: " + mue);
        }
        // create the mouse listener
        LabelURLMouseListener luml = 
          new LabelURLMouseListener(installerAccess, installerAccess.getPanel(), url);
        // create the key listener
        LabelURLKeyListener lukl =
          new LabelURLKeyListener(installerAccess, installerAccess.getPanel(), url);
        urlLabel.addMouseListener(luml);
        // A JLabel cannot take focus by default, and key events reach only the focused component,
        // so the key listener needs this.
        urlLabel.setFocusable(true);
        urlLabel.addKeyListener(lukl);
      }
      else
      {
        // else, just print the URL that the customer can go to in a browser
        
        gBC.gridy++;
        gBC.insets = new Insets(0,25,5,25);
        addLabel(msg("WelcomeWizardPanel.advantageURL"), gBL, gBC);
      }
      
    }
    // warning message (which differs based on whether this is the installer
    // or the uninstaller)
    gBC.gridy++;
    gBC.insets = new Insets(10,25,5,25);
    addLabel(msg(msgKeyWarning), gBL, gBC, true);

    if (installerAccess.isInstaller() == true)
    {
      gBC.gridy++;
      gBC.insets = new Insets(10,25,5,25);
      addLabel(msg("DistMan.supportedVersionsMessageText"), gBL, gBC);
    }

    // the advanced options are not shown during a revert
    if (installerAccess.isRevertInstall() == false)
    {
      gBC.gridy++;
      // The installer gets a 95 pixel gap above the separator and the uninstaller a 180 pixel gap,
      // because the uninstaller shows fewer rows above it.
      gBC.insets = new Insets(installerAccess.isInstaller()? 95: 180, 25, 30, 25);
      JSeparator optionsSeparator = new JSeparator();
      addElement(optionsSeparator, gBL, gBC);

      // advanced options text
      gBC.gridy++;
      gBC.insets = new Insets(10,25,10,25);
      gBC.anchor = GridBagConstraints.CENTER;
      addLabel(msg(msgKeyOptions), gBL, gBC);
      // now layout the button
      gBC.weightx = 0.0;
      gBC.weighty = 1.0;
      // REMAINDER makes the button take the last rows of the grid.
      gBC.gridheight = GridBagConstraints.REMAINDER;
      gBC.anchor = GridBagConstraints.NORTH;
      gBC.fill = GridBagConstraints.NONE;
      
      gBC.gridy++;
      gBC.insets = new Insets(10,25,10,25);
      advancedButton = new DMButton( msg("Welcome.advancedLabel"));
      advancedButton.addActionListener( new WelcomeEventHandler(installerAccess.getPanel()));
      gBL.setConstraints(advancedButton,gBC);
      installerAccess.getPanel().add(advancedButton);
      gBC.gridy++;

    }
    return(true);
  }

  // panel that draws an image scaled to its full size
  public static class ImagePanel extends JPanel
  {
    // the background image
    protected java.awt.Image backgroundImage = null;
    
    public ImagePanel( Image img)
    {
      backgroundImage = img;
    }

    /**
     * The image is stretched to the current panel size, so its aspect ratio is not kept.
     */
    public void paintComponent( Graphics g)
    {
      // get the size of the panel in pixels
      Dimension d = this.getSize();
      // draw the whole image so that it hits the four corners of the panel
      g.drawImage( backgroundImage, 0, 0, d.width, d.height, this);
    }
  }
  
  protected DMButton advancedButton;
  
  // Advanced button event handler
  protected class WelcomeEventHandler implements ActionListener
  {
    protected DMPanel topPanel;
    
    public WelcomeEventHandler(DMPanel topPanel)
    {
      this.topPanel = topPanel;
    }
    
    public void actionPerformed(ActionEvent evt)
    {
      // mark that we are in the header area of the debug log
      DebugLog.setInHeader( true);
      // get a pointer to the command line args for this launcher
      CommandLineArgs cla = installerAccess.getCommandLineArgs();
      // before the dialog, get a copy of the silent file name
      String beforeSilentFile = cla.getSilentFilename();
      // create the advanced install dialog
      AdvancedInstallPanel aip = new AdvancedInstallPanel( topPanel);
      aip.showDialog( topPanel);
      // move the focus back to the Next button
      nextButton.requestFocus();
      // nothing more to do for the uninstaller
      if (installerAccess.isInstaller() == false)
        return;
      // the user may have chosen a silent file in the dialog, which may
      // specify the image file to read from
      String afterSilentFile = cla.getSilentFilename();
      // determine if the silent file was set or changed by the dialog
      if (((beforeSilentFile == null) && (afterSilentFile != null)) ||
          ((beforeSilentFile != null) && (afterSilentFile != null) &&
          (beforeSilentFile.equals(afterSilentFile) == false)))
      {
        DebugLog.println("WWP> before and after silent files differ");
        // the silent filename has changed, if no image file was given
        // on the command line, use the one from the silent script
        if (cla.isImageReaderInstall() == false)
        {
          DebugLog.println("WWP> user didn't specify an image file");
          SilentInstallManager silentInstallManager =
            installerAccess.getSilentInstallManager();
          Properties silentProps = silentInstallManager.getSilentProperties();
          String silentImage = silentProps.getProperty( "imageFile");
          if (silentImage != null)
          {
            // the silent script specifies the "imageFile" keyword/value pair
            DebugLog.println("WWP> silent script specifies image file " + silentImage);
            setupInstallImageReader(silentImage);
          }
        }
      }
    } // WelcomeEventHandler -> actionPerformed
  } // WelcomeEventHandler

  // set up an image based install from the given image file
  protected void setupInstallImageReader(String silentImage)
  {
    // get a pointer to the command line args
    CommandLineArgs cla = installerAccess.getCommandLineArgs();
    // we have this file, let's connect it up to the image reader
    InstallImageReader installImageReader = new InstallImageReader( new File(silentImage));
    // initialize the image reader for the silent script file
    try
    {
      // The image file is recorded before openImage. Image mode and the reader are set only if
      // opening succeeds.
      cla.setImageFile(silentImage);
      // open the image
      installImageReader.openImage();
      // mark that we are in an image based install
      installerAccess.setImageReaderInstall( true);
      // tell the manager about the image reader
      installerAccess.setInstallImageReader(installImageReader);
    }
    catch (IllegalAccessException iae)
    {
      // Here the image file stays set on the command line arguments, but the install is not marked
      // as image based.
      DebugLog.println("WWP> illegal access exception: " + iae);
    }
    catch (IOException ioe)
    {
      DebugLog.println("WWP> IO exception: " + ioe);
      // the image cannot be read: say so, and go on without it
      cla.setImageFile(null);
      DistManGUIUtils.displayError(msg("AdvancedInstallPanel.badZipFileError", silentImage, ioe.getMessage()));
    }
    return;
  } // setupInstallImageReader()

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////
  //
  // InstallerManager Methods
  //
  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////
  // Method: installOkToContinue
  //
  // Description:
  // - determines whether or not it is ok to leave this panel
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean installOkToContinue()
  {
    // mark that we are outside of the header area of the debug log
    DebugLog.setInHeader( false);
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: uninstallOkToContinue
  //
  // Description:
  // - determines whether or not it is ok to leave this panel
  //
  ///////////////////////////////////////////////////////////////////////
  public boolean uninstallOkToContinue()
  {
    // mark that we are outside of the header area of the debug log
    DebugLog.setInHeader( false);
    return(true);
  }

  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////
  //
  // Methods provided for this Panel
  //
  ///////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////
  // Method: makeLabel
  //
  // Description:
  // - utility that creates a label with the specified text
  // - should use makeLabel if item is to become part of a container
  //
  ///////////////////////////////////////////////////////////////////////
  protected DMLabel makeLabel(String text)
  {
    DMLabel newLabel = new DMLabel(text);
    // The label does not request focus when the mouse presses on it.
    newLabel.setRequestFocusEnabled(false);
    return(newLabel);
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: addElement
  //
  // Description:
  // - utility that adds a basic element to the current container
  //
  ///////////////////////////////////////////////////////////////////////
  public void addElement(Component comp, GridBagLayout gBL,
    GridBagConstraints gBC)
  {
    gBL.setConstraints(comp, gBC);
    installerAccess.getPanel().add(comp);
    return;
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: addLabel
  //
  // Description:
  // - utility that adds a label to the container
  //
  ///////////////////////////////////////////////////////////////////////
  protected DMLabel addLabel(String text, GridBagLayout gBL,
    GridBagConstraints gBC, boolean bold)
  {
    DMLabel newLabel = makeLabel(text);
    if (bold == true)
    {
      Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
      newLabel.setFont(defaultBoldFont);
    }
    addElement(newLabel, gBL, gBC);
    return(newLabel);
  }
  
  protected DMLabel addLabel(String text, GridBagLayout gBL,
    GridBagConstraints gBC)
  {
    return(addLabel(text, gBL, gBC, false));
  }

  ///////////////////////////////////////////////////////////////////////
  // Method: addTitle
  //
  // Description:
  // - special label method that assumes the text is a title
  //
  ///////////////////////////////////////////////////////////////////////
  protected void addTitle(String text, GridBagLayout gBL,
    GridBagConstraints gBC, boolean bold)
  {
    // Unlike addLabel, this skips makeLabel, so the title label keeps the default request-focus
    // setting.
    DMLabel titleLabel = new DMLabel(text);
    if (bold == true)
    {
      Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
      titleLabel.setFont(defaultBoldFont);
    }
    addElement(titleLabel, gBL, gBC);
    return;
  }

  // scan the Java environment for JVM problems, returns true if none found
  private boolean testJavaEnvironment()
  {
    ExternalJavaFileScanner ejfs = installerAccess.getExternalJavaFileScanner();
    // The scanner is told to be interactive only for an interactive install that is not writing an
    // image. The result is negated, so true means no problems were found.
    return(!ejfs.scanForJVMProblems(installerAccess.isInteractiveInstall()
        && !installerAccess.isImageWriterInstall()));
  }

  // shows the size calculated for a dialog displaying the given text
  private void testDIAG(String text)
  {
    InstallerDialog id = new InstallerDialog();
    // For a calculated size of 300 by 40, the first message reads "DIM: W: 300 H: 40". The text
    // itself is then shown in a second message.
    Rectangle r = id.calcTextRectangle(text);
    StringBuffer sb = new StringBuffer();
    sb.append("DIM: W: ").append(Integer.toString((int) r.getWidth()));
    sb.append(" H: ").append(Integer.toString((int) r.getHeight()));
    DistManGUIUtils.displayMessage(sb.toString());
    DistManGUIUtils.displayMessage(text);
  }

  // shows sample installer dialogs
  private void testDialog()
  {
    InstallerDialog.displayMessage("Regular dialog");
    InstallerDialog.yesNoQuestion("This is a long message to test to see how newlines and formatting works on a long message. This message goes on for quite some time so it may take a while to read.");
    InstallerDialog.buttonsMessage("This is another long message.\nBut this one has a bunch of newline characters.\n.This sentences is the longest sentence, much longer than the other ones, to see how the newlines and the long sentences work together in a dialog box.\nShort sentence.\nShort sentence.\nShort sentence.\nShort sentence.\nShort sentence.\nShort sentence.\n",
        new String[]{"button1", "button2", "button3", "button4", "button5", "button6"});
    DefaultMutableTreeNode top = new DefaultMutableTreeNode("tree");
    DefaultMutableTreeNode node1 = new DefaultMutableTreeNode("node1");
    DefaultMutableTreeNode node2 = new DefaultMutableTreeNode("node2");
    DefaultMutableTreeNode node3 = new DefaultMutableTreeNode("node3");
    DefaultMutableTreeNode leaf1 = new DefaultMutableTreeNode("leaf1");
    DefaultMutableTreeNode leaf2 = new DefaultMutableTreeNode("leaf2");
    DefaultMutableTreeNode leaf3 = new DefaultMutableTreeNode("leaf3");
    top.add(node1);
    top.add(node2);
    top.add(node3);
    node1.add(leaf1);
    node2.add(leaf2);
    node3.add(leaf3);
    JTree tree = new JTree(top);
    // The tree checks that a component, not just a string, can be shown as the dialog content.
    InstallerDialog.displayMessage(tree);
  }

}
