/*
 * Builds and shows a modal "about" dialog for the installer. The constructor builds the content
 * panel once: a banner whose image depends on whether the program runs as installer or
 * uninstaller, an about panel, a separator and an OK/Cancel footer. Each showDialog call wraps
 * that same panel in a new modal JDialog, blocks until a button hides it, then disposes it. The
 * inner action handler records which button was pressed in returnValue, and showDialog returns it
 * as OK or CANCEL.
 */
package com.wm.distman.install;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * A dialog showing information about the installer.
 */
public class AboutInstallerDialog
{
  /**
   * Return codes of showDialog; CANCEL is also the result when the window is closed without
   * pressing a button.
   */
  public static final int CANCEL = 0;
  public static final int OK = 1;

  /**
   * Written by the action handler while the modal dialog is open and read by showDialog once it
   * unblocks.
   */
  protected int returnValue ;
  protected ResourceBundle resourceBundle;

  /**
   * Non-null only while showDialog is running; the handler uses null to ignore button events
   * outside that window.
   */
  protected JDialog dialog ;
  protected JPanel mainPanel;
  protected AdvancedInstallPanelTabAbout aboutPanel;
  protected DMButton okButton ;
  protected DMButton cancelButton ;

  private AboutDialogActionHandler actionHandler;
  /**
   * Both banner images are loaded up front by loadBannerImages, and createBannerPanel picks one by
   * installer mode.
   */
  private ImageIcon bannerImageInstall = null ;
  private ImageIcon bannerImageUninstall = null ;

  public AboutInstallerDialog()
  {
    // The bundle must be set before initGUI, because the banner image keys and the window title
    // are looked up in it.
    resourceBundle = DistMan.installerAccess.getClientResourceBundle() ;
    ClientLog.println("AID> resourceBundle is: "+resourceBundle);
    initGUI();
  }

  private void loadBannerImages()
  {
    ClassLoader classLoader =  this.getClass().getClassLoader() ; 
    // Image paths are not fixed in code; they are read from the resource bundle under these keys
    // and loaded through this class's class loader.
    bannerImageInstall = DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(resourceBundle, "DistMan.installBannerImage"));
    bannerImageUninstall = DistManGUIUtils.loadImage(classLoader, DistManUtils.msg(resourceBundle, "DistMan.uninstallBannerImage"));
  }

  private void initGUI()
  {
    // Must run before createBannerPanel, which reads the image fields that this call fills.
    loadBannerImages();

    DMPanel bannerPanel = createBannerPanel();

    // create layout manager for main panel
    GridBagLayout gBL = new GridBagLayout() ;
    GridBagConstraints gBC = new GridBagConstraints() ;

    // create main panel and the layout
    mainPanel = new JPanel(gBL);

    actionHandler = new AboutDialogActionHandler();

    // Banner goes in row 0 across the full width, stretching horizontally but taking no extra
    // height.
    gBC.anchor = GridBagConstraints.CENTER ;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = GridBagConstraints.REMAINDER ;
    gBC.gridheight = 1 ;
    gBC.weightx = 1.0 ;
    gBC.weighty = 0.0 ;
    gBC.insets = new Insets(0, 0, 0, 0) ;
    gBL.setConstraints(bannerPanel, gBC) ;
    mainPanel.add(bannerPanel) ;

    // Now add the about tab panel
    aboutPanel = new AdvancedInstallPanelTabAbout(mainPanel, null, actionHandler );

    // Create the elements for about tab panel
    aboutPanel.init();

    // init must come before populateGUI, which fills the elements that init creates.
    aboutPanel.populateGUI();
    
    // The about panel in row 1 has vertical weight 1.0, so it alone takes any extra height when
    // the dialog is resized.
    gBC.anchor = GridBagConstraints.NORTHWEST  ;
    gBC.fill = GridBagConstraints.BOTH ;
    gBC.gridx = 0;
    gBC.gridy = 1;
    gBC.gridwidth = 1 ;
    gBC.gridheight = 1 ;
    gBC.weightx = 1.0 ;
    gBC.weighty = 1.0 ;
    gBC.insets = new Insets(6,6,6,6) ;
    gBL.setConstraints(aboutPanel, gBC) ;
    mainPanel.add(aboutPanel) ;

    // Separator between our information and the buttons at the bottom
    JSeparator sep = new JSeparator() ;
    // gBC still holds the about panel's settings; adjustConstraints moves it down a row, and only
    // fill and weighty are changed so the separator spans the width without growing.
    aboutPanel.adjustConstraints(gBC, AdvancedInstallPanelTab.DOWN) ;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.weighty = 0.0 ;
    gBL.setConstraints(sep, gBC) ;
    mainPanel.add(sep) ;

    // Make the OK and Cancel buttons
    GridBagLayout gBL2 = new GridBagLayout() ;
    DMPanel footerPanel = new DMPanel() ;
    footerPanel.setLayout(gBL2) ;

    // The footer goes one row lower, right-aligned and not stretched, so the buttons stay at the
    // bottom-right.
    aboutPanel.adjustConstraints(gBC, AdvancedInstallPanelTab.DOWN) ;
    gBC.anchor = GridBagConstraints.EAST ;
    gBC.fill = GridBagConstraints.NONE ;
    gBC.gridwidth = GridBagConstraints.REMAINDER ;
    gBC.weightx = 0.0 ;
    gBC.weighty = 0.0 ;
    gBL.setConstraints(footerPanel, gBC) ;
    mainPanel.add(footerPanel) ;

    // OK button
    okButton = aboutPanel.makeSpecialButton("standard", "DistMan.OKButton"); //$NON-NLS-1$ //$NON-NLS-2$
    // The footer has its own layout gBL2, so the grid position starts again at 0,0 inside it.
    gBC.anchor = GridBagConstraints.EAST ;
    gBC.fill = GridBagConstraints.NONE ;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = 1 ;
    gBC.gridheight = 1 ;
    gBC.weightx = 0.0 ;
    gBC.weighty = 0.0 ;
    gBC.insets = new Insets(2,6,6,6) ;
    gBL2.setConstraints(okButton, gBC) ;
    footerPanel.add(okButton) ;
    
    cancelButton = aboutPanel.makeSpecialButton("standard", "DistMan.cancelButton"); //$NON-NLS-1$ //$NON-NLS-2$
    // Cancel reuses the OK button's constraints, shifted one column to the right.
    aboutPanel.adjustConstraints(gBC, AdvancedInstallPanelTab.RIGHT) ;
    gBL2.setConstraints(cancelButton, gBC) ;
    footerPanel.add(cancelButton) ;
    
    // Configure some listeners
    okButton.addActionListener(actionHandler) ;
    cancelButton.addActionListener(actionHandler) ;
  }

  private DMPanel createBannerPanel() {
    boolean isInstaller = DistMan.installerAccess.isInstaller();

    Color fg = InstallerDefaultResources.fetchColor("DistMan.bannerForeground");
    Color bg = InstallerDefaultResources.fetchColor("DistMan.bannerBackground");
  
    GridBagLayout gBL = new GridBagLayout() ;
    GridBagConstraints gBC = new GridBagConstraints() ;

    DMPanel bannerPanel = new DMPanel(gBL);
    bannerPanel.setForeground(fg) ;
    bannerPanel.setBackground(bg) ;

    JLabel bannerImageLabel = null ;
    // Only the image for the current mode is shown; the other stays loaded but unused.
    if ( isInstaller ) {
        bannerImageLabel = new JLabel(bannerImageInstall);
    } else {
        bannerImageLabel = new JLabel(bannerImageUninstall);
    }

    bannerImageLabel.setForeground(fg) ;
    bannerImageLabel.setBackground(bg) ;

    gBC.anchor = GridBagConstraints.WEST;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 1.0;
    // Banner image margins are taken from default resources rather than fixed here.
    gBC.insets = InstallerDefaultResources.fetchInsets("DistMan.bannerImageInsets");

    gBL.setConstraints(bannerImageLabel, gBC);
    bannerPanel.add(bannerImageLabel, gBC);

    return bannerPanel ;
  }

  // public methods

  /*
   * Shows installer dialog. Lays out the components and waits
   * for the user to press "OK" button
   */
  public int showDialog(Component parent)
  {
    // Uses the parent itself when it is a Frame, otherwise its nearest Frame ancestor, which may
    // be null if none exists.
    Frame frame = (parent instanceof Frame) ? (Frame)parent
      : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent) ;

    // create dialog
    String title = DistManUtils.msg(resourceBundle, "AboutInstallerDialog.title") ;
    dialog = new JDialog(frame, title, true) ;
    dialog.getContentPane().add(mainPanel) ;

    dialog.pack() ;
    dialog.pack() ; // to calculate size of first components correctly

    // on Linux, use the default installer size as the minimum dialog size
    if ( DistManUtils.isLinux() ) {
      Dimension cSize = dialog.getSize();
      DebugLog.debug(19,"AID> current dialog size:  " + cSize);
      String defaultWidth  = (String)DistMan.installerAccess.getInstallVar("distman/install/width");
      String defaultHeight = (String)DistMan.installerAccess.getInstallVar("distman/install/height");
      // The install variables must hold integer strings; otherwise parseInt throws and the dialog
      // is never shown.
      int mainWidth  = Integer.parseInt(defaultWidth);    // default dialog width
      int mainHeight = Integer.parseInt(defaultHeight);   // default dialog height
      // fix current dialog size with reasonable minimum values
      if ( cSize.width < mainWidth ) {
        DebugLog.debug(19,"AID> width too small, adjust to " + mainWidth);
        cSize.width = mainWidth ;
      }
      if ( cSize.height < mainHeight ) {
        DebugLog.debug(19,"AID> height too small, adjust to " + mainHeight);
        cSize.height = mainHeight ;
      }
      dialog.setSize(cSize) ;
    }

    // set initial focus on the OK button
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent wEvent) {
        okButton.requestFocus() ;
      }
    });
    DistManGUIUtils.labelComponentTree(mainPanel, null) ;
    DistManGUIUtils.debugComponentTree(mainPanel) ;

    // Reset before every showing so that closing the window by its frame returns CANCEL rather
    // than an earlier result.
    returnValue = CANCEL ;
    dialog.setLocationRelativeTo(frame) ;
    // The dialog is modal, so this call blocks until the handler hides it.
    dialog.setVisible(true) ;
    dialog.dispose() ;
    // Cleared so button events arriving after the dialog is gone are ignored by the handler.
    dialog = null;
    return returnValue ;
  }

  // class to handle user pressing OK or Cancel buttons
  private class AboutDialogActionHandler implements ActionListener
  {
    public AboutDialogActionHandler()
    {
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object source = evt.getSource();

      // Ignores events while no dialog is showing, such as a second click after the dialog was
      // hidden.
      if ( dialog == null ) {
        return;
      }

      // Any source other than the Cancel button, including controls inside the about panel, counts
      // as OK.
      if ( source == cancelButton ) {
          DebugLog.debug(19,"AID> Cancel is pressed");
        returnValue = CANCEL ;
      }
      else {
          DebugLog.debug(19,"AID> OK is pressed");
          returnValue = OK ;
      }

      // Hiding the modal dialog is what lets the setVisible call in showDialog return.
      dialog.setVisible(false) ;
    }
  }


}
