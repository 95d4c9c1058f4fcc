package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Server Settings tab for AdvancedInstallPanel.  Used to set the
 * URL for the server.
 */
public class AdvancedInstallPanelTabServer extends AdvancedInstallPanelTab {

  // Class data

  /** Server-specific controls. **/

  protected JCheckBox urlBox;
  protected JCheckBox proxyBox;
  protected JRadioButton httpButton;
  protected JRadioButton socksButton;
  protected JLabel urlLabel;
  protected JTextField urlField;

  // Others

  protected CheckBoxListener checkBoxListener;
  protected ActionListener enterHandler;

  
  // Other stuff

  protected String urlBase;
  
  /**
   * This records whether the box was checked when the GUI was built. commitChanges uses it to do
   * nothing when the box was unchecked then and is still unchecked.
   */
  private boolean initURLBoxState;
  private String initURLServer;
  

  // Methods

  public AdvancedInstallPanelTabServer (JPanel parentPanel, Hashtable disableHash, ActionListener enterHandler) {
    this.disableHash = disableHash;
    this.parentPanel = parentPanel;
    this.enterHandler = enterHandler;
  }

  /**
   * The ServerURL property of the script is used only when client level access has no base and a
   * script is being edited. urlBase stays null if neither source supplies one.
   */
  public void init () {
    // get url base from client level access
    urlBase = cla.getURLBase();
    if (urlBase == null) {
      if (DistMan.installerAccess.isEditScriptInstall()) {
        SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
        if (sim != null) {
          Properties silentProperties = sim.getSilentProperties();
          urlBase = silentProperties.getProperty("ServerURL");
          if (urlBase != null) ClientLog.println(new String[] { "AIPTS> extract url base from script: ", urlBase });
        }
      }
    }
  }

  public void populateGUI () {

    // ===== variables

    GridBagLayout gBL = null;
    GridBagConstraints gBC = null;


    // create listeners

    checkBoxListener = new CheckBoxListener();
    
    // setup panel

    gBL = new GridBagLayout();
    gBC = makeConstraints();
    setLayout(gBL);
    

    // ===== upper left: URL text field

    gBC.anchor     = GridBagConstraints.NORTHWEST;
    gBC.fill       = GridBagConstraints.HORIZONTAL;
    gBC.gridx      = 0;
    gBC.gridy      = 0;
    gBC.gridwidth  = 1;
    gBC.gridheight = 1;
    gBC.weightx    = 1;
    gBC.weighty    = 1;
    gBC.insets     = new Insets(6, 6, 6, 6);

    urlBox = new JCheckBox(msg("AdvancedInstallPanel.serverText"));
    urlBox.addItemListener(checkBoxListener);
    makeCheckBoxConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(urlBox, gBL, gBC);

    JSeparator sep1 = new JSeparator();
    makeSeparatorConstraints(gBC);
    addElement(sep1, gBL, gBC);

    DMLabel text1Label = new DMLabel(msg("AdvancedInstallPanel.urlDescriptionText"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, INDENT3 | RESETX | DOWN);
    addElement(text1Label, gBL, gBC);

    DMLabel text2Label = new DMLabel(msg("AdvancedInstallPanel.urlWarningText"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, INDENT3 | RESETX | DOWN);
    addElement(text2Label, gBL, gBC);

    urlLabel = makeLabel("AdvancedInstallPanel.urlLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, INDENT3 | RESETX | DOWN);
    gBC.insets.left++;
    addElement(urlLabel, gBL, gBC);

    urlField = new JTextField(10);
    // no Kanji support
    // so we say that no input method is to be enabled, since this field only applies to
    // ASCII text
    urlField.enableInputMethods(false);
    urlField.addActionListener(enterHandler);
    makeFieldConstraints(gBC, true, true);
    adjustConstraints(gBC, NOINDENT | RIGHT);
    addElement(urlField, gBL, gBC);


    // ===== filler

    gBC.anchor     = GridBagConstraints.NORTHWEST;
    gBC.fill       = GridBagConstraints.BOTH;
    gBC.gridwidth  = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx    = 1;
    gBC.weighty    = 1;
    gBC.insets     = new Insets(0, 0, 0, 0);
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(new DMPanel(), gBL, gBC);


    // populate the URL fields and disable elements
    
    if (urlBase != null) {
      urlField.setText(urlBase);
      // correct the checkbox flags
      setDisabled("url", false);
      urlBox.setSelected(true);
      // set the current setting so we can determine if a change took place
      initURLBoxState = true;
      initURLServer = urlBase; 
    } else { // urlBase == null
      // correct the checkbox flags
      setDisabled("url", true);
      urlBox.setSelected(false);
      // set the current setting so we can determine if a change took place
      initURLBoxState = false;
      initURLServer = null; 
      // if a deploy server url has already been installed, use that one
      // as the default
      SAGEnv sage = new SAGEnv(DistMan.installerAccess);
      // With no configured base, a previously installed server URL is shown only as a suggestion.
      // The box stays unchecked, so commitChanges ignores the suggestion unless the user checks
      // the box.
      URL lastURL = sage.getLastServerURL();
      if (lastURL != null) {
        urlField.setText(lastURL.toExternalForm());
      }
    }
      
   // This call is still needed after setSelected. setSelected(false) on a box that is already
   // unchecked fires no item event, so the listener would not have synced the field's enabled
   // state.
   disableElements();

  }

  /**
   * Check the URL for a valid state.
   */
  public boolean okToContinue () {

    // URL

    // if checkbox not selected, we dont care what is in the URL field,
    // since it will be cleared out
    if (urlBox.isSelected()) {
      if (urlField.getText().trim().equals("")) {
        DistManDialog.errorMessage(parentPanel,
                                   DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.errorEmptyServerUrl"));
        return false;
      }
      // A blank field is rejected first. buildURL may still return null, and a non-null result
      // must also pass the URL constructor; either failure shows the same invalid-URL error.
      String newURLBase = DistManUtils.buildURL(urlField.getText().trim(), true);
      // run through for complete input check
      try {
        if (newURLBase != null) new URL(newURLBase);
      } catch (MalformedURLException mure) {
        newURLBase = null;
      }
      if (newURLBase == null) {
        DistManDialog.errorMessage(parentPanel, DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.invalidURLEntered"));
        return false;
      }
    }
    
    // at this point, it complete success

    return true;
  }
  
  /**
   * Permanently integrate changes into program
   */
  public void commitChanges () {
    // if the checkbox was not selected, and it was not previously selected,
    // the urlBase should remain the value it was
    if (urlBox.isSelected() == false && !initURLBoxState) {
      ClientLog.println("AIPTS> urlBox not checked, do not update ServerURLBase");
      return;
    }
    
    try {
      installerAccess.getDSConnect(); // throws exception
    } catch (IllegalAccessException iae) { }
    DebugLog.println("AIPTS> cla object: " + cla.hashCode());

    // check for script and its properties
    Properties simP = null;
    // The script's properties are looked up once, so both branches below can update or remove
    // ServerURL in the script being edited.
    if (DistMan.installerAccess.isEditScriptInstall()) {
      SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
      if (sim != null) simP = sim.getSilentProperties();
    }
    
    if (urlBox.isSelected()) {
      String newURLBase = DistManUtils.buildURL(urlField.getText().trim(), true);
      // The comparison is against the base read in init, not the field's starting text. So
      // checking the box over a suggested last URL still counts as a change when no base was
      // configured.
      if (!stringEquals(newURLBase, urlBase)) {
        DebugLog.println("AIPTS> set url base to " + newURLBase);
        cla.setURLBase(newURLBase);
        DebugLog.println("AIPTS> is set to: " + cla.getURLBase());
        // reset the connection
        DSConnect dsc = null;
        try {
          dsc = installerAccess.getDSConnect();
        } catch (IllegalAccessException iae) { }
        // Without a connection, only client level access gets the new base. The ServerURL script
        // property is written only inside this branch.
        if (dsc != null) {
          ClientLog.println(new String[] { "AIPTS> connection state is ", Integer.toString(dsc.getConnectState()) });
          dsc.setURLBase(newURLBase);
          if (simP != null) {
            ClientLog.println(new String[] { "AIPTS> set ServerURL silent property to ", newURLBase });
            simP.setProperty("ServerURL", newURLBase);
          }
          if (dsc.getConnectState() != IDSConnect.INITIAL) {
            // if we have changed the server, need to
            // reset the temp file utils to force a re-download of the
            // index file
            TempFilesUtils tfu = new TempFilesUtils(installerAccess);
            ClientLog.println("AIPTS> reset class loader and temp file utils");
            try {
              installerAccess.setTempFilesUtils(tfu);
              installerAccess.setInstallerClassLoader(new InstallerClassLoader());
            } catch (IllegalAccessException iae) { }
          }
          // in any case, the library loading flag should be cleared
          GenericFactory.setJNILibraryInitialized(false);
        }
      }
    } else {
      // Unchecking clears the base in all three places that hold it: client level access, the
      // connection and the script's ServerURL property.
      cla.setURLBase(null);
      try {
        installerAccess.getDSConnect().setURLBase(null);
      } catch (IllegalAccessException iae) { }
      if (simP != null) {
        ClientLog.println("AIPTS> remove ServerURL property");
        simP.remove("ServerURL");
      }
    }
  }
  
  // ===== Listeners
  
  /**
   * Handler for Checkboxes
   */
  protected class CheckBoxListener implements ItemListener {
    public void itemStateChanged (ItemEvent evt) {
      Object source = evt.getItemSelectable();
      boolean checked = evt.getStateChange() == ItemEvent.SELECTED;
      if (source == urlBox) {
        // The "url" disable flag always mirrors the box. The debug lines log the field text before
        // and after buildURL for the same input.
        setDisabled("url", !checked);
        DebugLog.println("AIPT2> urlBox " + checked);
        DebugLog.println("AIPT2> in: " + urlField.getText().trim());
        DebugLog.println("AIPT2> out: " + DistManUtils.buildURL(urlField.getText().trim(), true));
      }
      disableElements();
    }
  }
  
  // ===== disable-specific
  
  /**
   * Disables various screen elements based on the state of various checkboxes&radio buttons.
   */
  public void disableElements () {
    // The label and the field share one flag in disableHash, so they are always enabled or
    // disabled together.
    urlLabel.setEnabled(!isDisabled("url"));
    urlField.setEnabled(!isDisabled("url"));
  }
  
}
