/*
 * Builds and shows the modal "advanced options" dialog, a tabbed set of option panels whose tabs
 * depend on installer versus uninstaller mode, platform and installed version. The constructor
 * creates each tab through addTab, storing it in tabs at its tab-pane index and its kind in
 * tabIDs, then adds a separator and an OK/Cancel footer. showDialog wraps the panel in a modal
 * JDialog and blocks. On OK, the handler first validates and commits the JVM and bit mode tab,
 * then every other tab in order; it closes the dialog only if all pass. Each commit can also
 * rebuild the installer's panel list for silent or script-edit installs.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Dialog that offers the Advanced Installation options panels.
 */
public class AdvancedInstallPanel extends GenericClientSide
{
  public static final int CANCEL = 0;
  public static final int OK = 1;

  //
  // identifiers for tabs
  //
  private static final int SCRIPTS_TAB  = 0 ;
  private static final int SILENT_TAB   = 1 ;
  private static final int IMAGES_TAB   = 2 ;
  private static final int CACHING_TAB  = 3 ;
  private static final int LOGGING_TAB  = 4 ;
  private static final int JVM_AND_BIT_TAB  = 5 ;
  private static final int SERVER_TAB   = 6 ;
  /**
   * Slot count for tabs and tabIDs; one fewer is used when there is no bit mode tab. Unfilled
   * slots stay null with ID -1.
   */
  private static final int INST_TABS = 6 ;
  private static final int UNINST_TABS = 3 ;
  private static final int UNINST_TABS2 = 2 ;

  protected OkCancelEventHandler okCancelHandler;
  protected JPanel parentPanel ;
  protected JPanel mainPanel;
  protected JDialog dialog ;
  protected JTabbedPane tabbedPane ;
  protected DMButton okButton ;
  protected DMButton cancelButton ;

  protected ResourceBundle resourceBundle;
  protected int returnValue ;
  /**
   * Shared by every tab built by addTab.
   */
  protected Hashtable elementHash ;

  protected AdvancedInstallPanelTab tabs[] ;

  /**
   * Parallel to tabs: tabIDs[i] is the kind of the tab at pane index i, or -1 for an empty slot.
   */
  private int[] tabIDs ;

  private boolean installer ;

  /**
   * Set once in the constructor; the OK handler also reads it to decide whether to look for the
   * JVM tab.
   */
  private boolean addBitModeTab= true;

  /**
   * Creates a dialog panel
   */
  public AdvancedInstallPanel(JPanel parentPanelArg)
  {
    parentPanel = parentPanelArg;
    resourceBundle = DistMan.installerAccess.getClientResourceBundle() ;
    ClientLog.println("AIP> resourceBundle is: "+resourceBundle);
    
    // create layout manager for main panel
    GridBagLayout gBL = new GridBagLayout() ;
    GridBagConstraints gBC = new GridBagConstraints() ;

    // create main panel and the layout
    mainPanel = new JPanel(gBL) ;
    tabbedPane = new JTabbedPane() ;
    tabbedPane.addChangeListener(new TabbedListener());
    elementHash = new Hashtable() ;
    okCancelHandler = new OkCancelEventHandler (mainPanel);

    installer = DistMan.installerAccess.isInstaller() ;

    boolean addScriptsTab = true;

    // Must be known before sizing the arrays, since it decides between 6 and 5 slots.
    addBitModeTab = showBitModeTab();
    
    if ( addBitModeTab ) {
      tabs = new AdvancedInstallPanelTab[INST_TABS] ;
      tabIDs = new int[INST_TABS] ;
    } else {
      tabs = new AdvancedInstallPanelTab[INST_TABS - 1] ;
      tabIDs = new int[INST_TABS - 1] ;      
    }
    
    for (int i=0 ; i < tabs.length ; i++) {
      tabs[i] = null ;
      tabIDs[i] = -1 ;
    }

    // add by tab order
    int order = 0;
    // Eight keys for at most six tabs; the tab at pane index n gets VK_(n+1).
    int [] mnemonics = {KeyEvent.VK_1,
      KeyEvent.VK_2,
      KeyEvent.VK_3,
      KeyEvent.VK_4,
      KeyEvent.VK_5,
      KeyEvent.VK_6,
      KeyEvent.VK_7,
      KeyEvent.VK_8
    };
    // Java evaluates arguments left to right, so order++ passes the old value and
    // mnemonics[order-1] reads that same index; with order 0 the first tab gets slot 0 and VK_1.
    // Scripts is added for the installer, or for the uninstaller when isScriptTab allows it.
    if ( installer || isScriptTab() ) {
      addTab(SCRIPTS_TAB, order++, "scripts", mnemonics[order-1]) ;
    }
    if ( ! installer ) {
      addTab(SILENT_TAB, order++, "silent", mnemonics[order-1]) ;
    }
    if ( installer ) {
      addTab(IMAGES_TAB, order++, "images", mnemonics[order-1]) ;
    }
    if ( installer ) {
	  addTab(CACHING_TAB, order++,"caching", mnemonics[order-1]) ;
	}
	// Logging is added in every mode, so at least one tab exists and tabs[0] is always set; the
	// layout and button code below depend on this.
	addTab(LOGGING_TAB, order++, "logging", mnemonics[order-1]) ;
	// For example, an installer on 64-bit Windows gets scripts, images, caching, logging,
	// jvmAndBit and server at indexes 0 to 5, filling all six slots.
	if ( installer && addBitModeTab ) {
      addTab(JVM_AND_BIT_TAB, order++, "jvmAndBit", mnemonics[order-1]) ;
	}
    if ( installer ) {
      addTab(SERVER_TAB, order++, "server", mnemonics[order-1]) ;
    }
    // Every tab gets the whole array, including trailing null slots when fewer tabs were added
    // than slots.
    for (int i = 0 ; i < tabs.length ; i++) {
      if ( tabs[i] != null) {
        tabs[i].setTabs(tabs) ;
      }
    }

    // pack everything into the layout
    gBC.anchor = GridBagConstraints.NORTHWEST ;
    gBC.fill = GridBagConstraints.BOTH ;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = 1 ;
    gBC.gridheight = 1 ;
    gBC.weightx = 1.0 ;
    gBC.weighty = 1.0 ;
    gBC.insets = new Insets(6,6,6,6) ;
    gBL.setConstraints(tabbedPane, gBC) ;
    mainPanel.add(tabbedPane) ;

    // Separator between our information and the buttons at the bottom
    JSeparator sep = new JSeparator() ;
    // tabs[0] serves only as a source of adjustConstraints and makeSpecialButton; the separator
    // goes one row below the tabbed pane and does not grow vertically.
    tabs[0].adjustConstraints(gBC, AdvancedInstallPanelTab.DOWN) ;
    gBC.fill = GridBagConstraints.HORIZONTAL ;
    gBC.weighty = 0.0 ;
    gBL.setConstraints(sep, gBC) ;
    mainPanel.add(sep) ;

    // Make the OK and Cancel buttons
    GridBagLayout gBL2 = new GridBagLayout() ;
    DMPanel footerPanel = new DMPanel() ;
    footerPanel.setLayout(gBL2) ;

    // The footer sits one row lower, right-aligned and unstretched.
    tabs[0].adjustConstraints(gBC, AdvancedInstallPanelTab.DOWN) ;
    gBC.anchor = GridBagConstraints.EAST ;
    gBC.fill = GridBagConstraints.NONE ;
    gBC.gridwidth = GridBagConstraints.REMAINDER ;
    gBC.weightx = 0.0 ;
    gBC.weighty = 0.0 ;
    gBL.setConstraints(footerPanel, gBC) ;
    mainPanel.add(footerPanel) ;

    // OK button
    okButton = tabs[0].makeSpecialButton("standard", "DistMan.OKButton"); //$NON-NLS-1$ //$NON-NLS-2$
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
    // Cancel button
    cancelButton = tabs[0].makeSpecialButton("standard", "DistMan.cancelButton"); //$NON-NLS-1$ //$NON-NLS-2$
    // Cancel is placed one column right of OK inside the footer's own layout.
    tabs[0].adjustConstraints(gBC, AdvancedInstallPanelTab.RIGHT) ;
    gBL2.setConstraints(cancelButton, gBC) ;
    footerPanel.add(cancelButton) ;
    
    // Configure some listeners
    okButton.addActionListener(okCancelHandler) ;
    cancelButton.addActionListener(okCancelHandler) ;

  }

  /**
   * True only on 64-bit Windows when the command line sets neither a fake platform nor a 32-bit
   * install.
   */
  private boolean showBitModeTab() {
    if ( ! DistManUtils.isWindows64() ) {
      return false;
    }
    
    CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
    
    // The command line args are assumed to be non-null here.
    if ( cla.getFakePlatform() == null && !cla.is32BitInstall() ) {
        return true;
    } else {
      return false;
    }
  }

  /*
   * Shows installer dialog. Lays out the components and waits
   * for the user to press "OK" button
   */
  public int showDialog(Component parent)
  {
    Frame frame = (parent instanceof Frame) ? (Frame)parent
      : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent) ;

    // create dialog
    String title = DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.title") ;
    // Modal: setVisible below blocks until the handler hides the dialog.
    dialog = new JDialog(frame, title, true);
    
    dialog.setContentPane(mainPanel);

    dialog.pack() ;
    dialog.pack() ; // to calculate size of first components correctly
    // on Linux, use the default installer size as the minimum dialog size
    if ( DistManUtils.isLinux() ) {
      Dimension cSize = dialog.getSize();
      DebugLog.debug(19,"AID> current dialog size:  " + cSize);
      String defaultWidth  = (String)DistMan.installerAccess.getInstallVar("distman/install/width");
      String defaultHeight = (String)DistMan.installerAccess.getInstallVar("distman/install/height");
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
    dialog.setLocationRelativeTo(parent) ;
    dialog.setVisible(true) ;
    // Returns whatever the handler last stored; this method does not reset the field, so closing
    // the window by its frame yields the earlier value, CANCEL (0) on first use.
    return returnValue;
  }

  protected class OkCancelEventHandler implements ActionListener
  {
    protected JPanel topPanel ;

    public OkCancelEventHandler(JPanel topPanelArg)
    {
      topPanel = topPanelArg ;
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object source = evt.getSource();

      if ( source == cancelButton ) {
        DebugLog.println("AIP> cancel");
        // dialog is cleared after hiding, so a repeated click does nothing.
        if ( dialog == null ) return ;
        returnValue = CANCEL ;
        dialog.hide() ;
        dialog = null ;
      } else {
        DebugLog.println("AIP> ok");

        if ( dialog == null ) return ;

        //check okToContinue for all panels
        DebugLog.println("AIP> call okToContinue");
        boolean totalSuccess = true ;

        // validate and commit the JVM and bit mode tab first
        for ( int i = 0 ; i < tabs.length ; i++ ) {
          if ( tabs[i] == null ) {
            continue ;
          }
          if ( ! addBitModeTab )
          	break ;
          if ( tabIDs[i] == JVM_AND_BIT_TAB ) {
            // A failure here sets totalSuccess to false, so the second loop does not run and the
            // dialog stays open.
            if ( ! okToContinue(i) ) {
              totalSuccess = false;
            } else {
              commitChanges(i);
            }
          }            
        }
        
        // Second pass in pane order; it skips the JVM tab already handled and empty slots, and
        // stops at the first tab that fails. Tabs before it have already committed their changes.
        for ( int i = 0 ; i < tabs.length && totalSuccess ; i++ ) {
          if ( tabIDs[i] == JVM_AND_BIT_TAB    || tabs[i] == null ) continue ;
          DebugLog.println("AIP> call okToContinue for tab " + i);
          if ( ! okToContinue(i) ) {
            totalSuccess = false;
            break;
          } else { // commit changes in tabs
            ClientLog.println("AIP> call commitChanges for tab " + i);
            commitChanges(i);
          }
        }

        // Only when every tab passed is the dialog hidden and OK recorded; otherwise it stays open
        // on the failing tab.
        if ( totalSuccess ) {
      	  dialog.hide() ;
          dialog = null;        
          returnValue = OK ;
        } 
      }
    }
  } // OkCancelEventHandler


  public class TabbedListener implements ChangeListener {

    public void stateChanged(ChangeEvent e) {
    	// Indexes tabs by the pane's selected index, which matches because addTab stores each tab
    	// at its pane position.
    	tabs[ tabbedPane.getSelectedIndex() ].disableElements();
    }
  }

  protected boolean okToContinue(int tabIndex)
  {
    // On a failed check the pane switches to that tab so the user sees what is invalid.
    if (! tabs[tabIndex].okToContinue()) {
      tabbedPane.setSelectedIndex(tabIndex) ;
      return false ;
    }

    // Check inter-tab input validation.
    if (tabIndex == SCRIPTS_TAB || tabIndex == IMAGES_TAB) {
      return okToContinueTabDependencies();
    }
    else {
      return true ;
    }
  }


  /**
   *
   * Check inter-tab input validation. Derived classes should override okToContinueTabDependencies()
   * to do specific checks. Checks that should be done for all classes can be done here.
   *
   * @return <b>true</b> when inter-tab input passes validation. <b>false</b> if certain field
   * input is invalid.
   */
  protected boolean okToContinueTabDependencies() {
    // As shown, both paths return true; subclasses may override this to add real checks.
    boolean result = true;

    if (! installer ) {
      return result;
    }

    return result;
  }

  // worker methods

  // helper function to get intermediate components with unique name
  // returns null if this component is not found
  private Component findTab(String aTabTitle)
  {
    // Returns the component of the first tab whose title matches, or null when indexOfTab gives
    // -1.
    Component result = null;

    int indexSearchedTab = -1;
    indexSearchedTab = tabbedPane.indexOfTab(aTabTitle) ;
    
    if ( indexSearchedTab >= 0 ) {
    	result = tabbedPane.getComponentAt(indexSearchedTab) ;
    }

    return result;
  } // findTab

  // commit the tab's changes and update the silent install settings
  protected void commitChanges(int tabIndex)
  {
   // The tab commits first, so the silent-install steps below see its new values.
   tabs[tabIndex].commitChanges() ;
    // For a script plus image reader run of the installer, the command-line image file is copied
    // into the silent properties as "imageFile"; null managers, properties or file skip this.
    if(DistMan.installerAccess.isScriptInstall() && DistMan.installerAccess.isImageReaderInstall()
               && DistMan.installerAccess.isInstaller() ) {
      SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
      if ( sim != null ) {
        Properties silentProps = sim.getSilentProperties();
        if ( silentProps != null ) {
          CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
          if ( cla.getImageFile() != null ) {
            silentProps.setProperty("imageFile", cla.getImageFile());
          }
        }
      }
    }
	// for silent install and script edit, reset the panels and apply the silent options
    if (  DistMan.installerAccess.isSilentInstall() || DistMan.installerAccess.isEditScriptInstall() ) {
      DebugLog.println("AIP> remove panels except welcome panel") ;
      try {
        DistMan.installerAccess.insertBootstrapPanels(true) ;
      }
      catch (IllegalAccessException iae) {}
      DebugLog.println("AIP> set silent options on panels") ;
      SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager() ;
      InstallerPanelManager iPM = DistMan.installerAccess.getInstallerPanelManager() ;
      for ( int i = 0 ; i < iPM.numPanels() ; i++ ) {
        InstallerPanelStore iPS = iPM.getPanelStoreAt(i) ;
        // With no silent manager the loop visits every panel but changes none.
        if ( sim != null ) {
            sim.setSilentPanelOptions(iPS.installerPanel) ;
        }
      }
    }
  }

  // Helper function to quickly setup a tab
  private AdvancedInstallPanelTab addTab(int tabID, int order, String rbKey, int mnemonic)
  {
    AdvancedInstallPanelTab retVal = null ;
    // For example, "logging" becomes the key "AdvancedInstallPanel.loggingTabTitle".
    rbKey = "AdvancedInstallPanel." + rbKey + "TabTitle";

    switch (tabID) {
    case SCRIPTS_TAB:
      // Only the scripts and silent tabs also receive the tabbed pane.
      retVal = new AdvancedInstallPanelTabScripts(mainPanel, tabbedPane, elementHash, okCancelHandler) ;
      break ;
    case SILENT_TAB:
      retVal = new AdvancedInstallPanelTabSilent(mainPanel, tabbedPane, elementHash, okCancelHandler) ;
      break ;
    case IMAGES_TAB:
      retVal = new AdvancedInstallPanelTabImages(mainPanel, elementHash, okCancelHandler) ;
      break ;
    case CACHING_TAB:
      retVal = new AdvancedInstallPanelTabCaching(mainPanel, elementHash, okCancelHandler) ;
      break ;
    case LOGGING_TAB:
      retVal = new AdvancedInstallPanelTabLogging(mainPanel, elementHash, okCancelHandler) ;
      break ;
    case SERVER_TAB:
      retVal = new AdvancedInstallPanelTabServer(mainPanel, elementHash, okCancelHandler) ;
      break ;
    case JVM_AND_BIT_TAB:
      retVal = new AdvancedInstallPanelTabJVM(mainPanel, elementHash, okCancelHandler) ;
      break ;
    }

    // An unknown tabID returns null and leaves the arrays and pane unchanged.
    if (retVal != null) {
      // Both arrays are indexed by order, which keeps them in step with the pane index used by
      // setMnemonicAt and the listener.
      tabIDs[order] = tabID ;
      tabs[order] = retVal ;
      retVal.init() ;
      retVal.populateGUI() ;
      tabbedPane.addTab(DistManUtils.msg(resourceBundle, rbKey) , retVal) ;
      tabbedPane.setMnemonicAt(order, mnemonic);
    }
    return retVal ;
  }

  // returns false only when the installed version is older than 8.2
  private boolean isScriptTab()
  {
    IInstallerAccess installerAccess = DistMan.installerAccess;
    // Any unknown input (no installer access, no install directory, no detectable version) keeps
    // the scripts tab.
    if ( installerAccess == null ) {
            return true;
    }
    String installDir = installerAccess.getInstallDir();
    if ( installDir == null ) {
            return true;
    }
    String installedVersion = DistManUtils.installedVersion(new File(installDir)) ;
    if ( installedVersion == null ) {
            return true;
    }
    ClientLog.println(new String[] {"AIP> installed version is ", installedVersion}) ;
    // Only a version that compareVersions ranks below "8.2" (result -1) hides the tab; equal or
    // newer versions keep it.
    if ( (DistManUtils.compareVersions(installedVersion, "8.2") == -1) ) {
        return false;
    }
    return true;
  }

} // AdvancedInstallPanel
