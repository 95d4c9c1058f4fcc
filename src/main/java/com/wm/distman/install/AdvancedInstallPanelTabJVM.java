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

/**
 * Advanced-install tab for 32-bit installation choices. Its controls exist only when showBitMode
 * is true, so every use of them is guarded by that test.
 */
public class AdvancedInstallPanelTabJVM extends AdvancedInstallPanelTab {

  // variables for checkbox states
  private boolean install32Bit;
  // variables for GUI interface components
  private JCheckBox installSpecify32BitBox;
  private DMLabel   install32BitLabel2;
  private DMLabel   install32BitLabel3;
  private JCheckBox install32bitOn64bitOs;
  private int install32State;
  private String install32MsgKey;
  /**
   * Static, so once a 32-bit install has been committed, every later instance of this tab starts
   * in INSTALL32_SPECIFYSET with its own message.
   */
  private static boolean install32BitSet = false;
  // listener/handler classes
  private CheckBoxListener checkBoxListener;

  /**
   * constructor
   */
  public AdvancedInstallPanelTabJVM (JPanel parentPanel,
           Hashtable disableHash, ActionListener enterHandler) {
    // keep reference to the hash of which GUI elements may be disabled
    this.disableHash = disableHash;
    // keep reference to container panel for relative coordinates, etc.
    this.parentPanel = parentPanel;
  }


  /**
   * Initialize the local parameters from whatever the current state is
   */
  public void init () {
    install32Bit = cla.is32BitInstall();
  }

  /**
   * Populate the GUI elements of the panel
   */
  public void populateGUI () {

    // initialize checkbox handler
    checkBoxListener = new CheckBoxListener();

    // create grid bag layout
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = makeConstraints();
    setLayout(gBL);

    // prepare constraints and set default values in container
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.insets = new Insets (6, 6, 6, 6);

    // check whether we must offer 32-bit option or not
    // to enable the user to install 32-bit components
    setInstall32BitState();
    // showBitMode reads install32State, so setInstall32BitState must run first.
    if (showBitMode()) {
      // add the specify 32-bit platform checkbox
      installSpecify32BitBox = new JCheckBox(msg(install32MsgKey));
      installSpecify32BitBox.addItemListener(checkBoxListener);
      makeCheckBoxConstraints(gBC);
      adjustConstraints(gBC, NOINDENT | RESETX | DOWN);
      // This changes the Insets object in place, so later elements keep the smaller gap unless a
      // helper assigns new insets.
      gBC.insets.bottom -= 4;
      addElement(installSpecify32BitBox, gBL, gBC);

      // add separator
      JSeparator sep2 = new JSeparator();
      makeSeparatorConstraints(gBC);
      addElement(sep2, gBL, gBC);

      // add the two lines of text above the install-32bit-components-on-
      // 64-bit-OS checkbox
      install32BitLabel2 = new DMLabel(
        msg("AdvancedInstallPanel.jvmAndBitText2"));
      makeAloneConstraints(gBC);
      adjustConstraints(gBC, INDENT3 | DOWN);
      addElement(install32BitLabel2, gBL, gBC);

      install32BitLabel3 = new DMLabel(
        msg("AdvancedInstallPanel.jvmAndBitText3"));
      makeAloneConstraints(gBC);
      adjustConstraints(gBC, INDENT3 | DOWN);
      gBC.insets.top -= 4;
      addElement(install32BitLabel3, gBL, gBC);

      // add the install-32bit-components checkbox
      install32bitOn64bitOs = new JCheckBox(
        msg("AdvancedInstallPanel.jvmAndBit32bitOn64bitSystemBox"));
      install32bitOn64bitOs.addItemListener(checkBoxListener);
      makeCheckBoxConstraints(gBC);
      adjustConstraints(gBC, INDENT3 | DOWN);
      addElement(install32bitOn64bitOs, gBL, gBC);
      setComponent("AdvancedInstallPanelTabJVM.install32bitOn64bitSystemBox",
        install32bitOn64bitOs);
    }

    // fill rest of panel with blank DMPanel
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.BOTH;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 1.0;
    gBC.weighty = 1.0;
    gBC.insets = new Insets(0, 0, 0, 0);
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(new DMPanel(), gBL, gBC);

    // set checkboxes and disable contained elements if necessary
    if (showBitMode()) {
      // Only INSTALL32_SPECIFYONLY lets the user choose; every other state locks both checkboxes
      // and clears the specify box.
      if (install32State != INSTALL32_SPECIFYONLY) {
        setEnabled("specifyPlatform32Bit", false);
        setEnabled("install32Bit", false);
        installSpecify32BitBox.setSelected(false);
      } else {
        setEnabled("specifyPlatform32Bit", true);
        // The 32-bit checkbox starts usable only when the command-line arguments already ask for a
        // 32-bit install.
        setEnabled("install32Bit", install32Bit);
      }
      // Selecting fires the item listener, which copies the state and runs disableElements; a box
      // left unselected fires nothing here.
      install32bitOn64bitOs.setSelected(install32Bit);
    }
  }


  /**
   * Check whether the contained GUI is in a state in which 
   * the containing panel's "next" button may be enabled
   */
  public boolean okToContinue () {
    // there is no state that would disable the "next" button
    return true;
  }


  /**
   * Commit the changes that have been made to the CommandLineArgs
   * instance, to the CLA or other components.
   */
  public void commitChanges () {

    // The && order matters because the checkbox is null when the option was not shown. A disabled
    // checkbox leaves the arguments untouched.
    if ((showBitMode() && (install32bitOn64bitOs.isEnabled()))) {
      if (!install32bitOn64bitOs.isSelected()) {
        cla.set32BitInstall(false);
      }
      else {
        install32BitSet = true;
        cla.set32BitInstall(true);
        // check for a fake 32-bit platform setting
        DistManUtils.check4Fake32Bit(cla);
      }
    }
  }


  /**
   * Disable the GUI elements figured out by using the containers hash
   * for the keys (e.g., debugOut, etc.)
   */
  public void disableElements () {
    
    DebugLog.println("AIPTJ> disableElements: specifyPlafform32Bit: " + isEnabled("specifyPlatform32Bit") + " install32Bit: " + isEnabled("install32Bit"));
    if (showBitMode()) {
      installSpecify32BitBox.setEnabled(isEnabled("specifyPlatform32Bit"));
      if (isDisabled("specifyPlatform32Bit")) {
        installSpecify32BitBox.setSelected(false);
      }
      install32BitLabel2.setEnabled(isEnabled("install32Bit"));
      install32BitLabel3.setEnabled(isEnabled("install32Bit"));
      install32bitOn64bitOs.setEnabled(isEnabled("install32Bit"));
    }
  }


  // event handling class for checkboxes
  protected class CheckBoxListener implements ItemListener {
    public void itemStateChanged (ItemEvent evt) {
      Object source = evt.getItemSelectable();
      boolean checked = (evt.getStateChange() == ItemEvent.SELECTED);
      DebugLog.println("AIPTJ> check? " + checked);
      // specify 32-bit platform checkbox
      if (source == installSpecify32BitBox) {
        // Only the enable flag changes here. disableElements below applies it, so unchecking also
        // greys out both labels and the 32-bit checkbox.
        setEnabled("install32Bit", checked);
      }
      // install 32Bit components on 64Bit OS
      else if (source == install32bitOn64bitOs) {
        if (checked) {
          install32Bit = true;
        }
        else {
          install32Bit = false;
        }
      }

      // change disabled states of the various things
      disableElements();
    }
  }

  // techniques for installing 32bit version on 64bit system
  private static final int INSTALL32_CLA          = 1;
  /**
   * Only equality matters for these values. INSTALL32_CLA and INSTALL32_FAKECLA are the states
   * that let showBitMode return true on Windows that is not 64-bit.
   */
  private static final int INSTALL32_FAKECLA      = 2;
  private static final int INSTALL32_SPECIFYONLY  = 3;
  private static final int INSTALL32_SPECIFYSET   = 4;
  private static final int INSTALL32_INSTALL32ONLY = 5;

  // set the install 32-bit state
  private void setInstall32BitState() {
    install32State = INSTALL32_SPECIFYONLY;

    // default message key
    install32MsgKey = "AdvancedInstallPanel.jvmAndBitSpecifyText";

    DebugLog.debug(19, "AIPTJ> install32BitSet? " + install32BitSet);
    // Checked in priority order: an earlier commit, then a 32-bit argument on Windows, then a fake
    // platform. The fake-platform branch does not return, so off Windows it still ends in
    // INSTALL32_INSTALL32ONLY but keeps its message key.
    if (install32BitSet) {
      install32State = INSTALL32_SPECIFYSET;
      install32MsgKey = "AdvancedInstallPanel.jvmAndBitSpecifySetText";
      return;
    }
    else if (cla.is32BitInstall() && DistManUtils.isAnyWindows()) {
      install32State = INSTALL32_FAKECLA;
      install32MsgKey = "AdvancedInstallPanel.jvmAndBitSpecifyCLOText";
      return;
    }
    else if (cla.getFakePlatform() != null) {
      install32State = INSTALL32_CLA;
      install32MsgKey = "AdvancedInstallPanel.jvmAndBitSpecifyCLOText";
    }

    if (!DistManUtils.isAnyWindows()) {
      install32State = INSTALL32_INSTALL32ONLY;
      return;
    }
  }

  // find out whether we need to show this option or not
  private boolean showBitMode() {
    // Never shown off Windows and always shown on 64-bit Windows. On other Windows it is shown
    // only when the command line asked for 32-bit or a fake platform.
    if (!DistManUtils.isAnyWindows()) return false;
    if (DistManUtils.isWindows64()) return true;
    if ((install32State == INSTALL32_FAKECLA) ||
        (install32State == INSTALL32_CLA)) return true;
    return false;
  }

}
