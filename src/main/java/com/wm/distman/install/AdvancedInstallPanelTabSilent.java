package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * Silent Install tab for AdvancedInstallPanel.
 *
 */

public class AdvancedInstallPanelTabSilent extends AdvancedInstallPanelTab {
  
  /**
   * Components of the "Silent Install" tab
   */
  /** uninstall all checkbox **/
  protected JCheckBox uninstallAllBox;

  /** Uninstallation settings group for exit behaviour and page display **/
  protected ExitBehaviourGroup exitBehaviourFields;

  protected CheckBoxListener checkBoxListener;
  protected ActionListener enterHandler;

  // Constructor
  
  public AdvancedInstallPanelTabSilent (JPanel parentPanel, JTabbedPane parentPane,
    Hashtable disableHash, ActionListener enterHandler) {
    this.parentPanel = parentPanel;
    this.parentPane = parentPane;
    this.disableHash = disableHash;
    this.enterHandler = enterHandler;
  }
  
  public void init () {
    // no setup needed for this panel
  }

  public void populateGUI () {

    // ===== variables

    GridBagLayout gBL = null;
    GridBagConstraints gBC = null;
    String tabDescription = msg("AdvancedInstallPanel.silentDescriptionText");

    // create listeners

    checkBoxListener = new CheckBoxListener();
    
    // setup panel

    gBL = new GridBagLayout();
    gBC = makeConstraints();
    setLayout(gBL);

    // ===== Description

    gBC.anchor     = GridBagConstraints.NORTHWEST;
    gBC.fill       = GridBagConstraints.HORIZONTAL;
    gBC.gridx      = 0;
    gBC.gridy      = 0;
    gBC.gridwidth  = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx    = 0;
    gBC.weighty    = 0;
    gBC.insets     = new Insets(12, 12, 12, 12);

    DMLabel text1Label = new DMLabel(tabDescription);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, RESETX);
    addElement(text1Label, gBL, gBC);
    
    // Check box for uninstall all features

    uninstallAllBox = new JCheckBox(msg("AdvancedInstallPanel.scriptUninstallText"));
    uninstallAllBox.addItemListener(checkBoxListener);
    makeCheckBoxConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(uninstallAllBox, gBL, gBC);
    
    // Separator
    
    JSeparator uninstallAllSep = new JSeparator();
    makeSeparatorConstraints(gBC);
    addElement(uninstallAllSep, gBL, gBC);

    // exit behaviour group

    exitBehaviourFields = addGroupExitBehaviour(gBL, gBC);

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

    // Initial values must be set before the group's enabled state is computed, because that state
    // depends on the preselected box.
    setInitialGuiValues();

    updateExitBehaviourGroupVisibility();
    
  }
  
  private void setInitialGuiValues () {
    // check the uninstall box if we are uninstalling and the settings file is null.
    // this indicates the user called the package with silent uninstall at the command line.
    uninstallAllBox.setSelected(
      DistMan.installerAccess.isSilentInstall() &&
      !DistMan.installerAccess.isScriptInstall() &&
      DistMan.installerAccess.getCommandLineArgs().getSilentFilename() == null);

    // exit behaviour settings group
    setExitBehaviourGroupValues(exitBehaviourFields);
  }
  
  private void updateExitBehaviourGroupVisibility () {
    // The group is enabled or disabled, not hidden, and is editable only while uninstall-all is
    // checked.
    exitBehaviourFields.setEnabled(uninstallAllBox.isSelected());
  }
  
  /**
   * Handler for buttons and checkboxes.
   */
  protected class CheckBoxListener implements ItemListener {
    public void itemStateChanged (ItemEvent evt) {
      Object source = evt.getItemSelectable();
      boolean checked = evt.getStateChange() == ItemEvent.SELECTED;
      if (source == uninstallAllBox) {
        // visibility of exit behaviour group
        updateExitBehaviourGroupVisibility();
        // silent install and silent uninstall override
        // non-editing of the script file.
        if (checked) {
          // disable script editing tabs from use
          // when user checks the uninstall all box
          AdvancedInstallPanelTabScripts tabScripts = findTabScripts();
          // Checking the box unselects the scripts tab's box and forces all six script disable
          // flags on. Unchecking it sets none of them back.
          if (tabScripts != null) {
            tabScripts.setScriptBoxSelected(false);
          }
          // disable the script controls
          setDisabled("scriptEdit", true);
          setDisabled("scriptRead", true);
          setDisabled("scriptWrite", true);
          setDisabled("scriptEditTotal", true);
          setDisabled("scriptWriteTotal", true);
          setDisabled("scriptReadTotal", true);
        }
      }
    }
  }
  
  /**
   * The scripts tab is found by its localized title. This returns null when no tab has that title,
   * and the cast throws if the component at that index is of another type.
   */
  private AdvancedInstallPanelTabScripts findTabScripts () {
    AdvancedInstallPanelTabScripts result = null;
    String titleScripts = msg("AdvancedInstallPanel.scriptsTabTitle");
    int indexTabScripts = parentPane.indexOfTab(titleScripts);
    if (indexTabScripts >= 0) {
      result = (AdvancedInstallPanelTabScripts)parentPane.getComponentAt(indexTabScripts);
    }
    return result;
  }

  /**
   * Set the uninstall all packages checkbox to a new state
   * @param selected true or false
   */
  public void setUninstallAllBoxSelected (boolean selected) {
    // Both accessors can be called before populateGUI creates the box: the setter then does
    // nothing and the getter reports false.
    if (uninstallAllBox != null) {
      uninstallAllBox.setSelected(selected);
    }
  }
  
  /**
   * Returns true if the uninstall all packages box is set.
   * @return true if the box is set
   */
  public boolean isUninstallAllBoxSelected () {
    return uninstallAllBox != null ? uninstallAllBox.isSelected() : false;
  }
  
  /**
   * Check the data for a valid state.
   */
  public boolean okToContinue () {
    boolean result = false;
    String errorMessage = null;

    // get error message for exit behaviour group, if any
    errorMessage = checkExitBehaviourGroupValues(exitBehaviourFields);

    // no errors, so good to go
    if (errorMessage == null) {
      result = true;
    } else {
      result = false;
      DistManDialog.errorMessage(parentPanel, errorMessage);
    }

    return result;
  }
  
  /**
   * Permanently integrate changes into program.
   */
  public void commitChanges () {
    // creating a silent install manager and assigning it to the Install structure or the
    // client level access can take place under the circumstances below:
    SilentInstallManager sim = null;

    // user selected to uninstall all packages
    if (uninstallAllBox.isSelected()) {
      // Only a checked box changes anything. The new manager replaces any existing one, script
      // editing and script install are both switched off, and the silent filename is cleared.
      sim = new SilentInstallManager("", "");
      // An IllegalAccessException here is only logged; the silent filename and install flags below
      // are still set.
      try { DistMan.installerAccess.setSilentInstallManager(sim); DistMan.installerAccess.setEditScriptInstall(false); }
      catch (IllegalAccessException iae) { DebugLog.println("AIPT1> Horrible exception: " + iae); }
      cla.setSilentFilename(null);
      DistMan.installerAccess.setSilentInstall(true);
      DistMan.installerAccess.setScriptInstall(false);
      // save the exit behaviour parameters
      saveExitBehaviourGroupValues(exitBehaviourFields);
    }

  }
  
}
