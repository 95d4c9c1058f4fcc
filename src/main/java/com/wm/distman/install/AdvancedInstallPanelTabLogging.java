package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Advanced-install tab for debug logging: level, log file, size limit and stdout/stderr copies.
 * Level and file take effect in okToContinue; the size limit takes effect only in commitChanges.
 */
public class AdvancedInstallPanelTabLogging extends AdvancedInstallPanelTab {


  // variables for checkbox states
  protected int debugLevel;
  protected boolean debugOut;
  protected boolean debugErr;
  protected String debugFile;
  /**
   * Holds the number shown in the field after scaling to the unit chosen in init, not a byte
   * count.
   */
  private long maxLogSize;

  // array of descriptions and value indices for combo boxes
  protected String[] debugComboDescriptions;
  protected int debugComboIndex;
  private String[] maxComboTexts;
  private int maxComboIndex;

  // variables for GUI interface components
  protected DMLabel explanationText;
  protected JCheckBox debugBox;
  protected JLabel debugLevelLabel;
  protected JComboBox debugLevelComboBox;
  protected JLabel debugFileLabel;
  protected JTextField debugFileField;
  protected DMButton debugFileBrowseButton;
  private JLabel debugMaxLabel;
  private JTextField debugMaxField;
  private JComboBox debugMaxComboBox;
  protected JCheckBox debugOutBox;
  protected JCheckBox debugErrBox;


  // listener/handler classes
  protected ButtonComboEventHandler buttonHandler;
  protected CheckBoxListener checkBoxListener;
  protected ActionListener enterHandler;


  /**
   * constructor
   */
  public AdvancedInstallPanelTabLogging (JPanel parentPanel,
           Hashtable disableHash, ActionListener enterHandler) {
    // keep reference to the hash of which GUI elements may be disabled
    this.disableHash = disableHash;
    // keep reference to container panel for relative coordinates, etc.
    this.parentPanel = parentPanel;
    // keep reference to the common "ENTER key" handler
    this.enterHandler = enterHandler;
  }


  /**
   * Initialize the local parameters from whatever the current state is
   */
  public void init () {

    // set current debug level for combo-box
    debugLevel = DebugLog.getDebugLevel();
    DebugLog.debug(16, "AIPTD> debugLevel = " + debugLevel);

    // set current debugging activation values
    debugOut = DebugLog.getDebugToOut();
    DebugLog.debug(16, "AIPTD> debugOut = " + debugOut);
    debugErr = DebugLog.getDebugToErr();
    DebugLog.debug(16, "AIPTD> debugErr = " + debugErr);
    if (DebugLog.getDebugLogFile() == null) {
      debugFile = null;
    }
    else {
      try {
        debugFile = DebugLog.getDebugLogFile().getCanonicalPath();
      }
      catch (IOException ioe) {
        // Falls back to the absolute path when the canonical path cannot be resolved.
        debugFile = DebugLog.getDebugLogFile().getAbsolutePath();
      }
    }
    DebugLog.debug(16, "AIPTD> debugFile = " + debugFile);

    // set array of descriptions for debug level combobox
    debugComboDescriptions = new String[] {
      msg("AdvancedInstallPanel.debugLevelNone"),
      msg("AdvancedInstallPanel.debugLevelFatal"),
      msg("AdvancedInstallPanel.debugLevelError"),
      msg("AdvancedInstallPanel.debugLevelWarning"),
      msg("AdvancedInstallPanel.debugLevelInfo"),
      msg("AdvancedInstallPanel.debugLevelVerbose")
    };

    // set debug combo index
    if (debugLevel == -1) debugComboIndex = 0;
    else if (debugLevel < 12) debugComboIndex = 1;
    else if (debugLevel <= 12) debugComboIndex = 2;
    else if (debugLevel <= 13) debugComboIndex = 3;
    else if (debugLevel <= 15) debugComboIndex = 4;
    else debugComboIndex = 5;

    // set array of descriptions for log file max size combobox
    ClientLog.println("AIPTL> init maxComboTexts");
    // This order fixes the meaning of the unit index: 0 bytes, 1 KB, 2 MB. Both init and the
    // suffix in commitChanges rely on it.
    maxComboTexts = new String[] {
      msg("AdvancedInstallPanel.debugBytesText"),
      msg("AdvancedInstallPanel.debugKBytesText"),
      msg("AdvancedInstallPanel.debugMBytesText")
    };

    // set default values for file max size
    maxLogSize = DebugLog.getLogSizeLimit();
    // default
    maxComboIndex = 0;
    // Integer division truncates: a limit of 1572864 shows as 1 MB and 3000 shows as 2 KB.
    // Committing unchanged then writes back "1m" or "2k".
    if (maxLogSize >= 1048576) {
      maxComboIndex = 2;
      maxLogSize /= 1048576;
    }
    else if (maxLogSize >= 1024) {
      maxComboIndex = 1;
      maxLogSize /= 1024;
    }
  }


  /**
   * Populate the GUI elements of the panel
   */
  public void populateGUI () {

    // initialize button, checkbox and combobox handlers
    buttonHandler = new ButtonComboEventHandler(parentPanel);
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

    // add the top explanation text
    DMLabel topText = new DMLabel(msg(DistManUtils.isAnyWindows() ?
      "AdvancedInstallPanel.loggingTextWindows" :
      "AdvancedInstallPanel.loggingText"
    ));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, RESETX);
    gBC.insets = new Insets(12, 10, 6, 6);
    addElement(topText, gBL, gBC);

    // add the debugging level label and combobox
    debugLevelLabel =
      makeLabel("AdvancedInstallPanel.debugLevelLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, E | RESETX | DOWN);
    gBC.insets = new Insets(6, 11, 6, 6);
    addElement(debugLevelLabel, gBL, gBC);
    debugLevelComboBox = new JComboBox(debugComboDescriptions);
    debugLevelComboBox.setSelectedIndex(debugComboIndex);
    debugLevelComboBox.addActionListener(buttonHandler);
    makeFieldConstraints(gBC, false, false);
    adjustConstraints(gBC, RIGHT);
    addElement(debugLevelComboBox, gBL, gBC);

    // add the textfield for the debugFile
    debugFileLabel =
      makeLabel("AdvancedInstallPanel.debugFileLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, E | RESETX | DOWN);
    gBC.insets = new Insets(6, 11, 6, 6);
    addElement(debugFileLabel, gBL, gBC);
    debugFileField = new JTextField(10);
    makeFieldConstraints(gBC, false, true);
    debugFileField.addActionListener(enterHandler);
    adjustConstraints(gBC, RIGHT);
    addElement(debugFileField, gBL, gBC);
    // make Browse button for file
    debugFileBrowseButton = makeSpecialButton("browse", 
      "AdvancedInstallPanel.browseButton");
    debugFileBrowseButton.addActionListener(buttonHandler);
    makeBrowseConstraints(gBC);
    adjustConstraints(gBC, RIGHT);
    adjustConstraints(gBC, RIGHT);
    addElement(debugFileBrowseButton, gBL, gBC);
    // add maxsize field label
    debugMaxLabel = makeLabel("AdvancedInstallPanel.maxSizeLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, E | RESETX | DOWN);
    gBC.insets = new Insets(6, 11, 6, 6);
    addElement(debugMaxLabel, gBL, gBC);

    // add debugging logfile max size fieldspace panel
    JPanel logSizePanel = new JPanel();
    GridBagLayout gBL2 = new GridBagLayout();
    GridBagConstraints gBC2 = makeConstraints();
    logSizePanel.setLayout(gBL2);
    // The size field and unit combo sit in their own grid inside logSizePanel so they share one
    // cell of the outer grid.
    makeButtonConstraints(gBC, false);
    adjustConstraints(gBC, RIGHT);
    gBC.insets = new Insets(6, 11, 6, 6);
    addElement(logSizePanel, gBL, gBC);
    debugMaxField = new JTextField(10);
    makeFieldConstraints(gBC2, false, false);
    debugMaxField.addActionListener(enterHandler);
    debugMaxField.setText(Long.toString(maxLogSize));
    adjustConstraints(gBC2, RIGHT);
    addElement(logSizePanel, debugMaxField, gBL2, gBC2);
    debugMaxComboBox = new JComboBox(maxComboTexts);
    debugMaxComboBox.setSelectedIndex(maxComboIndex);
    makeButtonConstraints(gBC2, false);
    adjustConstraints(gBC2, RIGHT);
    addElement(logSizePanel, debugMaxComboBox, gBL2, gBC2);

    // add the debugging output and error checkboxes
    debugOutBox = new JCheckBox(msg("AdvancedInstallPanel.debugOutText"));
    debugOutBox.addItemListener(checkBoxListener);
    makeCheckBoxConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    gBC.insets = new Insets(6, 6, 6, 6);
    addElement(debugOutBox, gBL, gBC);
    debugErrBox = new JCheckBox(msg("AdvancedInstallPanel.debugErrText"));
    debugErrBox.addItemListener(checkBoxListener);
    makeCheckBoxConstraints(gBC);
    adjustConstraints(gBC, RESETX | DOWN);
    addElement(debugErrBox, gBL, gBC);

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

    // initialize debugging checkboxes and debug file field
    // and their contained elements
    // debugging is disabled if all of these flags are off
    if (!debugOut && !debugErr && (debugLevel == -1)) {
      // Debugging starts disabled only when neither stream flag is set and the level is -1.
      setDisabled("debug", true);
    }
    // at least one is turned on
    else {
      setDisabled("debug", false);
      debugOutBox.setSelected(debugOut);
      debugErrBox.setSelected(debugErr);
    }
    // the configured log file shows either way, so that OK keeps it
    int debugLogLocationType = DebugLog.debugLogLocationType();
    // Location type 1 shows as a blank field. debugFileChanged treats that type as having no old
    // file, so leaving the field blank counts as no change.
    if ((debugFile != null) && 
        (debugLogLocationType != 1))
      debugFileField.setText(debugFile);
    else
      debugFileField.setText("");
    disableElements();
  }


  // event handling class for checkboxes
  protected class CheckBoxListener implements ItemListener {
    public void itemStateChanged (ItemEvent evt) {
      Object source = evt.getItemSelectable();
      boolean checked = (evt.getStateChange() == ItemEvent.SELECTED);
      // debugging settings checkbox
      if (source == debugBox) {
        if (checked) {
          setDisabled("debug", false);
        }
        else {
          setDisabled("debug", true);
        }
        disableElements();
      }
    }
  }

  // event handling class for comboboxes and pushbuttons
  protected class ButtonComboEventHandler implements ActionListener {
    protected JPanel topPanel;
    public ButtonComboEventHandler (JPanel topPanel) {
      this.topPanel = topPanel;
    }
    public void actionPerformed (ActionEvent evt) {
      Object source = evt.getSource();
      if (source == debugFileBrowseButton) {
        // get current text of fields as initial setting
        String fieldText = AdvancedInstallPanelTabLogging.this.debugFileField.getText();
        // Tilde expansion comes first so the chooser starts from a real directory.
        fieldText = DistManUtils.replaceTilde(fieldText);
        fieldText = calculateRealDirName(fieldText);
        // get new filename via helper dialog
        fieldText = launchFileChooser(fieldText,
          "AdvancedInstallPanel.selectLogFile", 
          "AdvancedInstallPanel.selectLogFile", 
          "AdvancedInstallPanel.selectButton", 
          JFileChooser.FILES_AND_DIRECTORIES);
        // if something is returned, set it in the debugging file field
        if (fieldText != null) {
          // Reached only when the chooser returns a name; a null result leaves the field
          // unchanged.
          AdvancedInstallPanelTabLogging.this.debugFileField.setText(fieldText);
        }
      }
      else if (source == debugLevelComboBox) {
        int comboIndex = AdvancedInstallPanelTabLogging.this.debugLevelComboBox.getSelectedIndex();
        // Choosing "none" disables all other controls; any real level enables them.
        if (comboIndex == 0) {
          setDisabled("debug", true);
        }
        else {
          setDisabled("debug", false);
        }
      }
      disableElements();
    }
  }


  /**
   * Check whether the contained GUI is in a state in which 
   * the containing panel's "next" button may be enabled
   */
  public boolean okToContinue () {

    // expand tilde if given
    debugFileField.setText(DistManUtils.replaceTilde(debugFileField.getText()));

    int newDebugLevel;
    File newFile;
    int comboIndex = debugLevelComboBox.getSelectedIndex();
    String newFilename = debugFileField.getText();

    // create actual newFile object
    if ((newFilename != null) && !newFilename.equals(""))
      newFile = new File(newFilename);
    else
      newFile = null;

    // make sure the new file is not a directory
    if (checkNewFileIsDir(newFilename)) return false;

    // Captured before any change. It is used to restore the level after setting the file and to
    // decide whether to write the header at the end.
    int oldDebugLevel = DebugLog.getDebugLevel();

    // The combo index maps back to a severity by name, so the order must match
    // debugComboDescriptions. init maps the other way; for example, level 14 or 15 selects index
    // 4, "info".
    if (comboIndex == 0)
      newDebugLevel = DebugLog.getSeverityFromString("none");
    else if (comboIndex == 1)
      newDebugLevel = DebugLog.getSeverityFromString("fatal");
    else if (comboIndex == 2)
      newDebugLevel = DebugLog.getSeverityFromString("error");
    else if (comboIndex == 3)
      newDebugLevel = DebugLog.getSeverityFromString("warning");
    else if (comboIndex == 4)
      newDebugLevel = DebugLog.getSeverityFromString("info");
    else
      newDebugLevel = DebugLog.getSeverityFromString("verbose");

    // detect whether we have a relative path
    String debugPath = debugFileField.getText();
    // adjustRelativePaths returns null to keep the path as typed, or the cancel marker to stay on
    // the tab. Any other result is a replacement path used for both field and file.
    if ((newFile != null) && DistManUtils.isRelativePath(debugPath)) {
      String adjustPath = adjustRelativePaths(
        "AdvancedInstallPanel.loggingRelativeFileWarning", debugPath);
      if (adjustPath != null) {
        if (adjustPath.equals(InstallerClientGlobals.RELATIVE_PATH_CANCEL)) return false;
        debugFileField.setText(adjustPath);
        newFile = new File(adjustPath);
      }
    }

    // check whether file/directory is changed
    if (debugFileChanged()) {

      // The new level is in force only while the file is switched, then the old one returns. This
      // way the final level change below still sees a difference and writes its header.
      busyCursor();
      // use the new level while setting the file
      DebugLog.setDebugLevel(newDebugLevel);

      // at this point the getDebugLogFile value
      // may either be null or show the same file name
      // as that given (potentially canonical lowercase)
      DebugLog.setDebugLogFile(newFile);
    
      // turn on debug again at the right level
      DebugLog.setDebugLevel(oldDebugLevel);
      defaultCursor();

      // setting a null file (logging to stdout) is ok...
      if ((comboIndex != 0) && (newFile != null)) {
        // Reached only with a real level and a file. The log must now point at exactly this file,
        // or it is reported as unwritable.
        File successFile = DebugLog.getDebugLogFile();
        if ((successFile == null) || !successFile.equals(newFile)) {
          DistManGUIUtils.displayError(
            DistManUtils.msg(resourceBundle,
              "AdvancedInstallPanel.debugIsUnwritableError",
              newFilename));
          // Returning false keeps the tab open, and the stream flags and level below are not
          // applied.
          return false;
        }
      }
    }

    // set the debug output and error bits
    DebugLog.setDebugToOut(debugOutBox.isSelected());
    DebugLog.setDebugToErr(debugErrBox.isSelected());

    // finally... if we are actually changing levels, 
    // set the new level and write the header
    if (newDebugLevel != oldDebugLevel)
    {
      // The header is written only when the level really changes, after the stream flags are set.
      DebugLog.setDebugLevel(newDebugLevel);
      DistManUtils.writeDebugHeader("AIPTL> ", oldDebugLevel, newDebugLevel,
        false);
    }

    return true;
  }


  /**
   * Commit the changes that have been made to the CommandLineArgs
   * instance, to the CLA or other components.
   */
  public void commitChanges () {
    // log file max size ?
    Long newMaxLogSize = null;
    // Non-numeric or empty text, or a number beyond the long range, is logged and the old limit
    // kept.
    try {
      newMaxLogSize = Long.valueOf(debugMaxField.getText());
    } catch (NumberFormatException nfe) {
      ClientLog.println("AIPTL> ignore max log size of " +
        debugMaxField.getText() + " : " + nfe.toString());
    }
    if (newMaxLogSize != null) {
      StringBuffer sb = new StringBuffer();
      sb.append(newMaxLogSize.toString());
      int maxIndex = debugMaxComboBox.getSelectedIndex();
      // For example, "2" with index 2 becomes "2m"; index 0 adds no suffix.
      if (maxIndex == 1) sb.append("k");
      else if (maxIndex == 2) sb.append("m");
      ClientLog.println("AIPTL> setting logSizeLimit to " + sb.toString());
      DebugLog.setLogSizeLimit(sb.toString());
    }
  }


  /**
   * Disable the GUI elements figured out by using the containers hash
   * for the keys (e.g., debugOut, etc.)
   */
  public void disableElements () {
    // The level combo is left out so the user can always turn debugging back on.
    boolean debugEnabled = !isDisabled("debug");
    debugOutBox.setEnabled(debugEnabled);
    debugErrBox.setEnabled(debugEnabled);
    debugFileLabel.setEnabled(debugEnabled);
    debugFileField.setEnabled(debugEnabled);
    debugFileBrowseButton.setEnabled(debugEnabled);
    debugMaxLabel.setEnabled(debugEnabled);
    debugMaxField.setEnabled(debugEnabled);
    debugMaxComboBox.setEnabled(debugEnabled);
  }


  /**
   * Compare the current file name to the given debugging
   * output file and see if it's different.
   */
  protected boolean debugFileChanged () {

    String newFilename = debugFileField.getText();

    // normalize equivalent values
    if ((newFilename != null) && newFilename.equals(""))
      newFilename = null;

    // the default log shows as a blank field
    File oldFile = (DebugLog.debugLogLocationType() == 1) ? null : DebugLog.getDebugLogFile();
    File newFile = (newFilename == null) ? null : new File(newFilename);
    // A null file makes getCanonicalPath throw, and the catches below turn that into a null path,
    // as they do for an IOException.
    String oldPath = null;
    String newPath = null;

    // get canonical path versions of both
    try
    { oldPath = oldFile.getCanonicalPath(); }
    catch (Exception e)
    { oldPath = null; }
    try
    { newPath = newFile.getCanonicalPath(); }
    catch (Exception e)
    { newPath = null; }

    // Both null means no change and one null means a change. Otherwise the canonical paths are
    // compared as strings.
    if ((oldPath == null) && (newPath != null)) return true;
    if (newPath == null) return (oldPath != null);

    // neither one is null, compare them
    return !newPath.equals(oldPath);
  }

  /**
   * access method to find out which text is in the logfile field.
   */
  public String getLogFileFieldText () {
    return debugFileField.getText();
  }

  /**
   * access method to set text of the logfile field.
   */
  public void setLogFileFieldText (String text) {
    debugFileField.setText(text);
  }

}
