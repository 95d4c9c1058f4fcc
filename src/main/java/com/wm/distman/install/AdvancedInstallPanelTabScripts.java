package com.wm.distman.install;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class AdvancedInstallPanelTabScripts extends AdvancedInstallPanelTab
{
	/**
	 * Marker that the check methods return when the user has already seen a message or has
	 * declined a prompt. okToContinue then fails without opening a second error dialog. It is
	 * matched with equals, not by identity.
	 */
	private static final String FIELD_CHECK_FAILED_AND_ERROR_SHOWN = "";
	
	
	// placeholder for passed-in arguments
	protected String argWriteScript;
	protected String argReadScript;
	protected String argEditScript;
	private String argWriteImageScript;
	
	// GUI widgets
	protected JCheckBox boxUseScript;
	// * create script or read script
	protected JRadioButton radioWriteScript;
	protected JCheckBox boxWriteAndInstall;
	// *** write new script or image creator script
	private JRadioButton radioWriteProductsScript;
	private JRadioButton radioWriteImageScript;
	// *** 
	protected JRadioButton radioReadScript;
	// *** file field & browse button
	private FilePathGroup writeFileFields;
	// *** file field & browse button
	protected FilePathGroup readFileFields;
	// * edit script
	protected JRadioButton radioEditScript;
	// *** file field & browse button
	protected FilePathGroup editScriptReadFileFields;
	// *** file field & browse button
	protected FilePathGroup editScriptWriteFileFields;
	// group: behaviour after installation
	protected ExitBehaviourGroup exitBehaviourFields;
	
	
	protected ActionListener enterHandler;
	
	private boolean install;

	public AdvancedInstallPanelTabScripts(JPanel parentPanel, JTabbedPane parentPane, Hashtable disableHash, ActionListener enterHandler)
	{
		super();
		this.disableHash = disableHash;
		this.parentPanel = parentPanel;
		this.parentPane = parentPane;
		this.enterHandler = enterHandler;
		this.install = DistMan.installerAccess.isInstaller();
	}

	public void init()
	{
		// init must run before populateGUI, because setInitialGuiValues derives the starting
		// selection from these command line values.
		this.argWriteScript = cla.getRecordFile();
		DebugLog.println("AIPTS> argWriteScript == " + this.argWriteScript);
		this.argReadScript = cla.getSilentFilename();
		DebugLog.println("AIPTS> argReadScript == " + this.argReadScript);
		// The same file given as both record file and silent file means edit mode on that file.
		// Different or missing paths leave argEditScript null.
		this.argEditScript =
			(this.argWriteScript != null
				&& this.argReadScript != null
				&& this.argWriteScript.equals(this.argReadScript))
			? this.argWriteScript
			: null;
		this.argWriteImageScript = cla.getSwitch("writeImageScript");
	}

	public void populateGUI()
	{
		// variables for labels - they nearly always differ for install or uninstall.
		String textTabDescription = null;
		String textMainCheckbox = null;
		String textWriteScriptAndModifyButton = null;
		String textWriteScriptAndModifyNotButton = null;
		String textReadScriptButton = null;
		
		if (this.install)
		{
			textTabDescription = msg("AdvancedInstallPanel.scriptDescriptionText");
			textMainCheckbox = msg("AdvancedInstallPanel.scriptText");
			textWriteScriptAndModifyButton = msg("AdvancedInstallPanel.scriptCreateAndInstallText");
			textWriteScriptAndModifyNotButton = msg("AdvancedInstallPanel.scriptCreateAndInstallNotText");
			textReadScriptButton = msg("AdvancedInstallPanel.readScriptText");
		}
		else
		{
			textTabDescription = msg("AdvancedInstallPanel.uninstallScriptDescriptionText");
			textMainCheckbox = msg("AdvancedInstallPanel.uninstallScriptText");
			textWriteScriptAndModifyButton = msg("AdvancedInstallPanel.scriptCreateAndUninstallText");
			textWriteScriptAndModifyNotButton = msg("AdvancedInstallPanel.scriptCreateAndUninstallNotText");
			textReadScriptButton = msg("AdvancedInstallPanel.uninstallReadScriptText");
		}
		
		// main container
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		GridBagConstraints constraints = makeConstraints();
		
		// description text
		{
			// DEFAULT BEHAVIOR
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.insets = new Insets(12, 12, 12, 12);
			
			DMLabel labelTabDescription = new DMLabel(textTabDescription);
			
			// CHANGE BEHAVIOR
			this.makeAloneConstraints(constraints);
			this.adjustConstraints(constraints, RESETX);
			
			this.addElement(labelTabDescription, layout, constraints);
		}
		
		// main checkbox
		{	// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CREATE WIDGET(S)
			this.boxUseScript = new JCheckBox(textMainCheckbox);
			
			// CHANGE BEHAVIOR
			this.makeCheckBoxConstraints(constraints);
			this.adjustConstraints(constraints, RESETX | DOWN);
			
			this.addElement(this.boxUseScript, layout, constraints);
		}
		
		// separator
		{	// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CREATE WIDGET(S)
			JSeparator sepUseScript = new JSeparator();
			
			// CHANGE BEHAVIOR
			this.makeSeparatorConstraints(constraints);
			
			this.addElement(sepUseScript, layout, constraints);
		}
		
		// (write mode) radio button
		{	// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CREATE WIDGET(S)
			this.radioWriteScript = new JRadioButton(msg("AdvancedInstallPanel.writeScriptText"));
			
			// CHANGE BEHAVIOR
			this.makeAloneConstraints(constraints);
			this.adjustConstraints(constraints, XONE | INDENT1 | RESETX | DOWN);
			constraints.insets.bottom = 0;
			
			this.addElement(this.radioWriteScript, layout, constraints);
		}
		
		// (pseudo) group for write buttons
			// main container panel for buttons
		{
			// create container panel
			final DMPanel writeScriptButtonsPanel = new DMPanel();
			
			// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CHANGE BEHAVIOR (panel behaviour)
			this.makeAloneConstraints(constraints);
			this.adjustConstraints(constraints, XREMAIN | NONE | INDENT1 | RESETX | DOWN);
			constraints.insets.left     = 36;
			constraints.insets.bottom   = 6;
			constraints.insets.top      = 2;
			
			this.addElement(writeScriptButtonsPanel, layout, constraints);
			
			// necessary constraints for the buttons inside the panel
			// DEFAULT BEHAVIOR
			GridBagConstraints pConstraints = this.makeConstraints();
			GridBagLayout pLayout = new GridBagLayout();
			pConstraints.anchor = GridBagConstraints.NORTHWEST;
			pConstraints.fill = GridBagConstraints.NONE;
			pConstraints.gridx = 0;
			pConstraints.gridy = 0;
			pConstraints.gridwidth = 1;
			pConstraints.gridheight = 1;
			pConstraints.weightx = 0.0;
			pConstraints.weighty = 0.0;
			pConstraints.insets = new Insets(0, 0, 0, 0);
			
			writeScriptButtonsPanel.setLayout(pLayout);
			
			// * * (sub) button 1 : write new script
			{
				// CREATE BUTTON
				this.radioWriteProductsScript = new JRadioButton(msg((this.install ? "AdvancedInstallPanel.writeScriptProductsText" : "AdvancedInstallPanel.writeUninstallScriptProductsText")));
				// CHANGE BEHAVIOR
				this.makeAloneConstraints(pConstraints);
				this.adjustConstraints(pConstraints, XZERO | XONE | NONE);
				pConstraints.insets = new Insets(0,0,0,0);
				this.addElement(writeScriptButtonsPanel, this.radioWriteProductsScript,
					pLayout, pConstraints);
			}
			
			// * * (sub) button 2 : write new script and (un)install
			{
				// CREATE BUTTON
				this.boxWriteAndInstall = new JCheckBox(textWriteScriptAndModifyButton);
				// CHANGE BEHAVIOR
				this.makeAloneConstraints(pConstraints);
				this.adjustConstraints(pConstraints, XZERO | XONE | NONE | NOINDENT | RIGHT);
				pConstraints.insets = new Insets(0,0,0,0);
				this.addElement(writeScriptButtonsPanel, this.boxWriteAndInstall, 
					pLayout, pConstraints);
			}
			
			// write a "create script for Image Creator"
			if (this.install)
			{
				// CREATE BUTTON
				this.radioWriteImageScript = new JRadioButton(msg("AdvancedInstallPanel.writeScriptImageText"));
				// CHANGE BEHAVIOR
				this.makeAloneConstraints(pConstraints);
				this.adjustConstraints(pConstraints, XZERO | XONE | NONE | NOINDENT | RIGHT);
				pConstraints.insets.bottom = 0;
				pConstraints.insets = new Insets(0,0,0,0);
				this.addElement(writeScriptButtonsPanel, this.radioWriteImageScript, 
					pLayout, pConstraints);
			}
			
		} // end group for write buttons
			
		// file field & browse button
		{
			// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CHANGE BEHAVIOR
			// WIDGET ADJUSTMENT: handled within
			this.writeFileFields = this.addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptLabel", this.enterHandler, JFileChooser.FILES_AND_DIRECTORIES);
		}
		
		// (read mode) radio button
		{
			// CREATE WIDGET(S)
			this.radioReadScript = new JRadioButton(textReadScriptButton);
			
			// CHANGE BEHAVIOR
			this.makeAloneConstraints(constraints);
			this.adjustConstraints(constraints, INDENT1 | RESETX | DOWN);
			constraints.insets.bottom = 0;
			
			this.addElement(this.radioReadScript, layout, constraints);
		}
		
		// file field & browse button
		{
			// DEFAULT BEHAVIOR
			// nothing changed from last

			// CHANGE BEHAVIOR
			// WIDGET ADJUSTMENT: handled within
			
			this.readFileFields = this.addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptLabel", this.enterHandler, JFileChooser.FILES_AND_DIRECTORIES);
		}
		
		// "edit script" radio button
		{
			// CREATE WIDGET(S)
			this.radioEditScript = new JRadioButton(msg("AdvancedInstallPanel.editScriptText"));
			
			// CHANGE BEHAVIOR
			this.makeAloneConstraints(constraints);
			this.adjustConstraints(constraints, INDENT1 | RESETX | DOWN);
			constraints.insets.bottom = 0;
			
			this.addElement(this.radioEditScript, layout, constraints);
		}
		
		// edit script source file field & browse button
		{
			// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CHANGE BEHAVIOR
			// WIDGET ADJUSTMENT: handled within
						
			this.editScriptReadFileFields = 
				this.addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptEditSourceLabel", this.enterHandler, JFileChooser.FILES_ONLY);
		}
			
		// edit script destination file field & browse button
		{
			// DEFAULT BEHAVIOR
			// nothing changed from last
			
			// CHANGE BEHAVIOR
			// WIDGET ADJUSTMENT: handled within
						
			this.editScriptWriteFileFields = 
				this.addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptEditDestLabel", this.enterHandler, JFileChooser.FILES_AND_DIRECTORIES);
		}
			
		// and here we create groups of radio buttons for
		// the two radio button clusters we have
		ButtonGroup useScriptGroup = new ButtonGroup();
		useScriptGroup.add(this.radioWriteScript);
		// radioWriteImageScript is only created for installs and stays null on uninstall. Every
		// use of it checks for null.
		if (this.radioWriteImageScript!= null) useScriptGroup.add(this.radioWriteImageScript);
		useScriptGroup.add(this.radioReadScript);
		useScriptGroup.add(this.radioEditScript);
		
		ButtonGroup writeScriptGroup = new ButtonGroup();
		// The products and image buttons form the inner choice under write mode.
		writeScriptGroup.add(this.radioWriteProductsScript);
		if (this.radioWriteImageScript!= null) writeScriptGroup.add(this.radioWriteImageScript);
		
		// "exit" radio button choice
		{
			this.exitBehaviourFields =
				this.addGroupExitBehaviour(layout, constraints);
		}

		// one more filler
		{
			constraints.anchor = GridBagConstraints.NORTHWEST; 
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridwidth = GridBagConstraints.REMAINDER;  //end row
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.insets = new Insets(0, 0, 0, 0);
			this.adjustConstraints(constraints, RESETX | DOWN);
			
			this.addElement(new DMPanel(), layout, constraints);
		}
		
		// Initial values are set before disableElements, so the enabled state matches the starting
		// selection. The item listener on boxUseScript is attached after this, so the initial
		// setSelected does not clear the silent tab's uninstall-all box.
		this.setInitialGuiValues();
		this.disableElements();

		ActionListener visibilityRefresher = new ActionListener()
		{
			public void actionPerformed(final ActionEvent anEvent)
			{
				disableElements();
			}
		};
		
		this.radioWriteScript.addActionListener(visibilityRefresher);
		this.radioWriteProductsScript.addActionListener(visibilityRefresher);
		if (this.radioWriteImageScript != null)
			this.radioWriteImageScript.addActionListener(visibilityRefresher);
		this.radioReadScript.addActionListener(visibilityRefresher);
		this.radioEditScript.addActionListener(visibilityRefresher);
		
		this.boxUseScript.addItemListener(new MainCheckBoxListener());
		
		// A source file picked with the browse button is also put into the destination field. The
		// focus listener below covers text typed by hand.
		this.editScriptReadFileFields.browseButtonListener.setPathFieldExtra(this.editScriptWriteFileFields.fieldFilePath);
		editScriptReadFileFields.fieldFilePath.addFocusListener(new DominatingFieldListener(this.editScriptReadFileFields.fieldFilePath, this.editScriptWriteFileFields.fieldFilePath));
	}
	
	private void setInitialGuiValues()
	{
		// The starting selection comes from the command line. A record file alone selects write; a
		// silent file alone selects read; both select edit; writeImageScript selects write with
		// the image button.
		boolean useScriptSelected      = (this.argWriteScript != null || this.argReadScript != null || this.argWriteImageScript != null);
		boolean writeScriptSelected    = (this.argWriteScript != null && this.argReadScript == null && this.argWriteImageScript == null);
		boolean readScriptSelected     = (this.argWriteScript == null && this.argReadScript != null);
		boolean editScriptSelected     = (this.argWriteScript != null && this.argReadScript != null);
		boolean writeImageScriptSelected   = (this.argWriteImageScript != null);
		// Editing a file that does not exist yet becomes write mode without install, since there
		// is nothing to load.
		boolean writeScriptWithoutInstall = (this.argEditScript != null) && (! (new File(this.argEditScript)).exists());
		
		if (writeScriptWithoutInstall || writeImageScriptSelected)
		{
			writeScriptSelected = true;
			editScriptSelected = false;
		}
		
		// With no script argument the main box stays off. Read mode is preselected so that one
		// button of the group is on once the user enables scripts.
		if (!useScriptSelected)
		{
			readScriptSelected = true;
		}
		
		this.boxUseScript.setSelected(useScriptSelected);
		
		this.radioWriteScript.setSelected(writeScriptSelected);
		this.radioWriteProductsScript.setSelected(! writeImageScriptSelected);
		// image script is optional, folks maybe building silent just for the products e.g. "write own script"
		if (this.radioWriteImageScript != null) 
			this.radioWriteImageScript.setSelected(writeImageScriptSelected); 
		// Checked unless the edit file named on the command line does not exist.
		this.boxWriteAndInstall.setSelected(!writeScriptWithoutInstall);
		if (writeScriptSelected) this.writeFileFields.fieldFilePath.setText(this.argWriteScript);
		
		this.radioReadScript.setSelected(readScriptSelected);
		if (readScriptSelected) this.readFileFields.fieldFilePath.setText(this.argReadScript);
		
		this.radioEditScript.setSelected(editScriptSelected);
		if (editScriptSelected)
		{
			this.editScriptReadFileFields.fieldFilePath.setText(this.argReadScript);
			this.editScriptWriteFileFields.fieldFilePath.setText(this.argWriteScript);
		}
		
		if (this.radioWriteImageScript != null)
			this.radioWriteImageScript.setSelected(writeImageScriptSelected);
		// Runs after the record file is written into the shared write field, so an image script
		// path replaces it.
		if (writeImageScriptSelected)
		{
			this.writeFileFields.fieldFilePath.setText(this.argWriteImageScript);
		}
		
		
		setExitBehaviourGroupValues(this.exitBehaviourFields);
	}
	
	/**
	 * Everything below the main box needs that box checked. Each mode's fields are enabled only
	 * while that mode's radio button is selected, and the exit behaviour only in read mode.
	 */
	public void disableElements()
	{
		boolean useScriptSelected   = this.boxUseScript.isSelected();
		boolean writeScriptSelected = this.radioWriteScript.isSelected();
		boolean readScriptSelected  = this.radioReadScript.isSelected();
		boolean editScriptSelected  = this.radioEditScript.isSelected();
		boolean writeImageScriptSelected = false;
		if (this.radioWriteImageScript != null)
			writeImageScriptSelected  = this.radioWriteImageScript.isSelected();
		
		// basic radio buttons
		
		this.radioWriteScript.setEnabled(useScriptSelected);
		this.radioReadScript. setEnabled(useScriptSelected);
		this.radioEditScript. setEnabled(useScriptSelected);

		// write image script CAN be null
		if (this.radioWriteImageScript != null)
			this.radioWriteImageScript.setEnabled(useScriptSelected);
		
		// get into writing
		boolean writeScriptEnabled = useScriptSelected && writeScriptSelected;
		
		this.radioWriteProductsScript.setEnabled(writeScriptEnabled);
		if (this.radioWriteImageScript != null)
			this.radioWriteImageScript.setEnabled(writeScriptEnabled);
		
		this.writeFileFields.setEnabled(writeScriptEnabled);
		// commitChanges does not consult this box when the image script is chosen, so it is
		// disabled then.
		boolean boxWriteAndInstallEnabled = writeScriptEnabled && (! writeImageScriptSelected);
		this.boxWriteAndInstall.setEnabled(boxWriteAndInstallEnabled);
		
		// get into reading
		boolean readScriptEnabled = useScriptSelected && readScriptSelected;
		this.readFileFields.setEnabled(readScriptEnabled);
		
		// get into editing
		boolean editScriptEnabled = useScriptSelected && editScriptSelected;
		this.editScriptReadFileFields.setEnabled(editScriptEnabled);
		this.editScriptWriteFileFields.setEnabled(editScriptEnabled);
		
		// on exits
		
		this.exitBehaviourFields.setEnabled(useScriptSelected && readScriptSelected);
	}
	
	/**
	 * A listener object for when the user inputs a value into the field that
	 * controls the value of another field.  If you use the file chooser buttons
	 * this field is updated automatically.  However, if the user types in the
	 * field, it is not.  This listeners put the user's value in both the primary 
	 * and dependent field as necessary.
	 */
	protected class DominatingFieldListener implements FocusListener
	{
		private JTextField mDominatingField;
		private JTextField mSubordinateField;
		private String mInitialDominatingText;

		public DominatingFieldListener(final JTextField aDominatingField, final JTextField aSubordinateField)
		{
			super();
			mDominatingField = aDominatingField;
			mSubordinateField = aSubordinateField;
		}

		/**
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent anEvent)
		{
			mInitialDominatingText = mDominatingField.getText();
		}

		/**
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent anEvent)
		{
			String newText = mDominatingField.getText();
			
			// Only changed text is copied. Entering and leaving the source field without editing
			// keeps a destination the user set separately.
			if (! mInitialDominatingText.equals(newText))
			{
				mSubordinateField.setText(newText);
			}
		}
	}

	protected class MainCheckBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent anEvent)
		{
			boolean checked = (anEvent.getStateChange() == ItemEvent.SELECTED);
			
			// On uninstall, turning scripts on clears the silent tab's uninstall-all box.
			// commitChanges ignores every script setting while that box is selected, so both
			// cannot take effect together.
			if (checked && (!install))
			{
				AdvancedInstallPanelTabSilent tabSilent = findTabSilent();
				if (tabSilent != null)
				{
					tabSilent.setUninstallAllBoxSelected(false);
				}
			}
			
			disableElements();
		}
	}

	/**
	 * The tab is found by its localized title, and null is returned if no tab has that title. The
	 * cast assumes the tab with that title is the silent tab.
	 */
	private AdvancedInstallPanelTabSilent findTabSilent()
	{
		AdvancedInstallPanelTabSilent result = null;
		String titleSilent = msg("AdvancedInstallPanel.silentTabTitle");
		int indexTabSilent = this.parentPane.indexOfTab(titleSilent);
		if (indexTabSilent >= 0)
		{
			result = (AdvancedInstallPanelTabSilent) this.parentPane.getComponentAt(indexTabSilent);
		}
		
		return result;
	}

	/**
	 * Allow outside world to mess with the state of the tab.
	 */
	public void setScriptBoxSelected(boolean selected) {
		if (this.boxUseScript != null)
			this.boxUseScript.setSelected(selected);
	}
	
	
	/** 
	 * Check whether the fields of this tab are valid for the selected script mode:
	 * <ul>
	 * <li>the fields are not blank
	 * <li>the script files can be read or written as the mode requires
	 * </ul>
	 */
	public boolean okToContinue()
	{
		// When scripts are off, no field is checked and the tab always passes.
		if (!this.boxUseScript.isSelected()) return true;
		
		boolean result = false;
		String errorMessage = null;
		
		// Tildes are replaced in all four fields before any check, including the fields of modes
		// that are not selected.
		this.replaceTildeInText(this.writeFileFields.fieldFilePath);
		this.replaceTildeInText(this.readFileFields.fieldFilePath);
		this.replaceTildeInText(this.editScriptReadFileFields.fieldFilePath);
		this.replaceTildeInText(this.editScriptWriteFileFields.fieldFilePath);
		
		if (this.radioWriteScript.isSelected())
		{
			// the file path checks can pass two kinds of string here: the "no error" case which is null or the "error already dealt with" case which is FIELD_CHECK_FAILED_AND_ERROR_SHOWN
			errorMessage = this.checkScriptGeneric(this.writeFileFields.fieldFilePath, 
				"AdvancedInstallPanel.scriptRelativeFileWarning");
			
			// For the image script the single write field is checked as both source and
			// destination. This path has no overwrite or writability check.
			if (this.radioWriteImageScript != null && this.radioWriteImageScript.isSelected())
			{
				if (errorMessage == null)
				{
					errorMessage = checkScriptEditGeneric(this.writeFileFields.fieldFilePath, this.writeFileFields.fieldFilePath);	
				}
			}
			else // regular write script
			{	
					
				if (errorMessage == null)
				{
					errorMessage = this.checkScriptWrite(this.writeFileFields.fieldFilePath.getText(), true);
				}
			}
		}
		else if (this.radioReadScript.isSelected())
		{
			// the file path checks can pass two kinds of string here: the "no error" case which is null or the "error already dealt with" case which is FIELD_CHECK_FAILED_AND_ERROR_SHOWN
			errorMessage = this.checkScriptGeneric(this.readFileFields.fieldFilePath, 
				"AdvancedInstallPanel.scriptRelativeFileWarningRead");
			if (errorMessage == null)
			{
				errorMessage = this.checkScriptRead(this.readFileFields.fieldFilePath.getText());
			}
			if (errorMessage == null)
			{
				errorMessage = checkExitBehaviourGroupValues(this.exitBehaviourFields);
			}
			if (errorMessage == null)
			{
				// This is the last step. Declining the silent warning counts as a failure already
				// shown to the user.
				String warningMessage = (this.install
						? msg("AdvancedInstallPanel.silentWarningTextInstaller")
						: msg("AdvancedInstallPanel.silentWarningTextUninstaller"));
					if (DistManGUIUtils.displayYesNo(warningMessage, Console.YES) == Console.NO)
					{
						errorMessage = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
					}
			}
		}
		else if (this.radioEditScript.isSelected())
		{
			// typical edit mode : load L, save S
			errorMessage = checkScriptEditGeneric(this.editScriptReadFileFields.fieldFilePath, this.editScriptWriteFileFields.fieldFilePath);
			
			// check read text
			if (errorMessage == null)
			{
				errorMessage = this.checkScriptRead(this.editScriptReadFileFields.fieldFilePath.getText());
			}
			
			// ask before overwriting only if field for L differs from field for S
			if (errorMessage == null)
			{
				String field1Text = this.editScriptReadFileFields.fieldFilePath.getText();
				String field2Text = this.editScriptWriteFileFields.fieldFilePath.getText();
				// check save state
				errorMessage = checkScriptWrite(field2Text, 
					! field2Text.equals(field1Text));
			}
		}
		
		if (errorMessage == null)
		{
			result = true;
		}
		else if (errorMessage.equals(FIELD_CHECK_FAILED_AND_ERROR_SHOWN))
		{
			result = false;
		}
		else
		{
			result = false;
			DistManDialog.errorMessage(this.parentPanel, errorMessage);
		}
			
		return result;
	}

	/**
	 * Whether a script is to be written without running the (un)installation:
	 * write mode without the install box, or edit mode.
	 */
	public boolean isEditScriptModeSelected()
	{
		boolean result = boxUseScript.isSelected() && 
			(( radioWriteScript.isSelected() && !boxWriteAndInstall.isSelected() ) ||
			radioEditScript.isSelected());
		return result;
	}

	/**
	 * A generic method for performing checks that apply to any type of script
	 * (i.e. read or write).  The generic checks are:
	 * - blank
	 * - file name
	 * - relative
	 */
	private String checkScriptGeneric(final JTextField aField, final String anRPathWarningKey)
	{
		String result = null;
		
		result = this.checkFieldNotBlank(aField);
		
		if (result == null)
		{
			result = this.checkFileName(aField.getText(), true);
		}
		
		if (result == null)
		{
			result = this.checkFileRelative(aField, anRPathWarningKey, null);
		}

		return result;
	}

	/**
	 * A generic method for performing checks on a source and a destination script field.
	 * The generic checks are:
	 * - blanks
	 * - file names
	 * - relative
	 */
	private String checkScriptEditGeneric(final JTextField aPrimaryField, final JTextField aSecondaryField)
	{
		String result = null;
		
		result = this.checkFieldNotBlank(aPrimaryField);
		if (result == null)
		{
			result = this.checkFileName(aPrimaryField.getText(), true);
		}
		
		if (result == null) result = this.checkFieldNotBlank(aSecondaryField);
		if (result == null)
		{
			result = this.checkFileName(aSecondaryField.getText(), true);
		}
		
		if (result == null)
		{
			// The source is passed with the destination as extra field. A relative-path fix on the
			// source then also reaches the destination when the destination is blank or held the
			// same path.
			result  = this.checkFileRelative(aPrimaryField, "AdvancedInstallPanel.scriptRelativeFileWarningRead", aSecondaryField );
		}
		if (result == null)
		{
			result  = this.checkFileRelative(aSecondaryField, "AdvancedInstallPanel.scriptRelativeFileWarning", null );
		}

		return result;
	}


	protected String checkFieldNotBlank(final JTextField aField)
	{
		String result = null;
		
		String fieldValue = aField.getText();
		
		fieldValue = fieldValue.trim();
		
		if (fieldValue.equals(""))
		{
			result = msg("AdvancedInstallPanel.scriptBlank");
		}
		
		return result;
	}

	private String checkFileRelative(final JTextField aField, final String aWarningTextKey, final JTextField anExtraField)
	{
		String result = null;
		
		String currentPath = aField.getText();
		String newScriptPath = this.adjustRelativePaths(aWarningTextKey, currentPath);
		
		// Null leaves the field unchanged. The cancel constant means the user aborted, which is
		// reported as already shown. Any other value replaces the field text.
		if (newScriptPath != null)
		{
			if (newScriptPath.equals(InstallerClientGlobals.RELATIVE_PATH_CANCEL))
			{
				result = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
			}
			else
			{
				aField.setText(newScriptPath);
				
				if (anExtraField != null)
				{
					String currentExtraPath = anExtraField.getText();
					
					// The destination follows only when blank or equal to the old source text. A
					// distinct destination is kept.
					if (currentExtraPath.trim().equals("") ||
						currentExtraPath.equals(currentPath))
					{
						anExtraField.setText(newScriptPath);
					}
				}
			}
		}
		
		return result;
	}

	protected String checkScriptWrite(final String aFileName, final boolean someOverwriteOnCreate)
	{
		String result = null;
		
		File scriptFile = new File(aFileName);
		
		int fileState;
		
		fileState = DistManUtils.fileTest(scriptFile, true, false, false, true, false);
		
		// state bits: 0x20 directory, 1 exists, 4 not writable
		boolean fileIsDir = (fileState & 0x20) != 0;
		boolean fileExists = (fileState & 1) != 0;
		boolean fileIsWritable = (fileState & 4) == 0;
		
		if (fileIsDir)
		{
			result = msg("AdvancedInstallPanel.errorNotFile", aFileName);
		}
		else if (fileExists && !fileIsWritable)
		{
			result = msg("AdvancedInstallPanel.scriptIsUnwritableError", aFileName);
		}
		
		// Confirmation is asked only for an existing, writable file and only when overwrite
		// confirmation is requested. Any answer but yes stops the check.
		if (result == null && fileExists && fileIsWritable && someOverwriteOnCreate)
		{
			int userInput = DistManGUIUtils.confirmDialog(msg("AdvancedInstallPanel.scriptExistsWarning", aFileName), null,
					"yes_no"); 

			if (userInput != DMOptionPane.YES_OPTION)
			{
				result = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
			}
		}
		
		// The test is repeated with the last flag set when the file is absent or is to be
		// overwritten. Only bit 4 is looked at.
		if (result == null &&
			(!fileExists || 
				(fileExists && someOverwriteOnCreate)))
		{
			fileState = DistManUtils.fileTest(scriptFile, true, false, false, true, true);
			if ((fileState & 4) != 0)
			{
				result = msg("AdvancedInstallPanel.scriptIsUnwritableError", aFileName);
			}
		}
		
		return result;
	}

	protected String checkScriptRead(final String aFileName)
	{
		String result = null;

		File scriptFile = new File(aFileName);
		
		int fileState = DistManUtils.fileTest(scriptFile, true, false, true, false, false);
		
		// state bits: 2 unreadable, 0x20 directory, 1 exists
		if (((fileState & 2) != 0) ||
			((fileState & 0x20) != 0) || 
			(((fileState & 1) != 0) && scriptFile.length() == 0)
			)
		{
			result = msg("AdvancedInstallPanel.scriptNoReadError", aFileName);
		}
		if (result == null)
		{
			result = DistManUtils.isScriptValid(scriptFile, !(isDisabled("imageWrite")) || ((this.radioWriteImageScript != null) && this.radioWriteImageScript.isSelected()) );
		}

		return result;
	}

	public void commitChanges()
	{
		// While the silent tab's uninstall-all box is selected, nothing is committed. Installer
		// state, command line values and the exit behaviour are all left as they were.
		if (!this.install)
		{
			AdvancedInstallPanelTabSilent tabSilent = findTabSilent();
			if ((tabSilent != null)
				&& tabSilent.isUninstallAllBoxSelected())
			{
				return;
			}
		}
		
		SilentInstallManager resultSilentManager = null;
		boolean resultReadScriptFlag = false;
		boolean resultWriteScriptFlag = false;
		String resultReadScriptName = null;
		String resultWriteScriptName = null;
		
		// set when only an image creator script is written
		boolean writeImageScriptInstall = false;
		
		if (this.boxUseScript.isSelected())
		{
			// These branches are not exclusive. The image script branch runs last, so its names
			// and manager replace any set above.
			if (this.radioWriteScript.isSelected())
			{
				resultWriteScriptFlag = true;
				resultWriteScriptName = this.grabFieldText(this.writeFileFields.fieldFilePath);
				
				if (this.boxWriteAndInstall.isSelected())
				{
					// Without install, the file is both read and written. That sets the edit flag
					// below; isEditScriptModeSelected reports this case as well.
					resultSilentManager = new SilentInstallManager(false, resultWriteScriptName);
				}
				else
				{
					resultReadScriptFlag = true;
					resultReadScriptName = resultWriteScriptName;
					resultSilentManager = new SilentInstallManager(resultReadScriptName, resultWriteScriptName);
				}
			}
			
			if (this.radioReadScript.isSelected())
			{
				resultReadScriptFlag = true;
				resultReadScriptName = this.grabFieldText(this.readFileFields.fieldFilePath);
				resultSilentManager = new SilentInstallManager(true, resultReadScriptName);
			}
			
			if (this.radioEditScript.isSelected())
			{
				resultReadScriptFlag = true;
				resultWriteScriptFlag = true;
				resultReadScriptName = this.grabFieldText(this.editScriptReadFileFields.fieldFilePath);
				resultWriteScriptName = this.grabFieldText(this.editScriptWriteFileFields.fieldFilePath);
				resultSilentManager = new SilentInstallManager(resultReadScriptName, resultWriteScriptName);
			}
			
			if (this.radioWriteImageScript != null && this.radioWriteImageScript.isSelected())
			{
				// CASE: BUILD NEW SCRIPT FOR IMAGE CREATOR 
				resultWriteScriptName = this.grabFieldText(this.writeFileFields.fieldFilePath);
				resultReadScriptName = resultWriteScriptName;
				// here is the difference to ordinary write script display:
				// we set write and read to the same file
				resultWriteScriptFlag = true;
				resultSilentManager   = new SilentInstallManager(resultWriteScriptName, resultWriteScriptName);
				// This branch does not set the read flag itself.
				writeImageScriptInstall = true;
				// Stored back so the switch matches the committed image script path.
				cla.setSwitch("writeImageScript", resultWriteScriptName);
			}
			
		}
		
		try
		{
			// With scripts off, the manager is null and both flags are false, which clears any
			// earlier script state in the installer.
			DistMan.installerAccess.setSilentInstallManager(resultSilentManager);
			DistMan.installerAccess.setSilentInstall(resultReadScriptFlag);
			DistMan.installerAccess.setScriptInstall(resultWriteScriptFlag);
			DistMan.installerAccess.setEditScriptInstall(resultReadScriptFlag && resultWriteScriptFlag);
			ClientLog.println(new String[] { "AIPTS> setWriteImageScriptInstall to ", Boolean.toString(writeImageScriptInstall) } );
			DistMan.installerAccess.setWriteImageScriptInstall(writeImageScriptInstall);
		}
		catch (IllegalAccessException iae)
		{
			DebugLog.println("AIPT1> Horrible exception: " + iae);
		}

		// Set to null as well when scripts are off or the mode leaves the name unset.
		this.cla.setSilentFilename(resultReadScriptName);
		this.cla.setRecordFile(resultWriteScriptName);
		String imageFileProp = null; 
		if (null != resultSilentManager)
		{
			Properties p = resultSilentManager.getSilentProperties();
			if (null != p)
			{
				imageFileProp = p.getProperty("imageFile");
			}
		}
		
		// special case: the script references an image but the image tab has none set
		{
			// This applies only when the script is both read and written and it names an image
			// file.
			if ((resultReadScriptFlag && resultWriteScriptFlag) && (imageFileProp != null))
			{
				AdvancedInstallPanelTab tabs[] =  this.getTabs();
				for (int i = 0; i < tabs.length; i ++)
				{
					if (tabs[i] instanceof AdvancedInstallPanelTabImages)
					{
						AdvancedInstallPanelTabImages tab = (AdvancedInstallPanelTabImages)tabs[i];
						File imageTabFile = tab.getImageFile(false);
						// The image tab is reset only when it has no file, so an image the user
						// chose is kept.
						if (imageTabFile == null)
						{
							// finally reset the image tab
							ClientLog.println(new String[] { 
								"AIPTS> special case: script ", 
								resultReadScriptName, 
								" contains reference to image ", imageFileProp, 
								" reset the image panel"
								});
							tab.init();
							tab.populateGUI();
						}
					}
				}
			}
		}

		// we have to forward the debug log file settings to the installer
		boolean useSilentLogInfo = false;
		// The script's log settings are used only in read or edit mode, and only when the logging
		// tab has no log file. The ignoreScriptDebugLog switch set to "true" turns this off.
		if (this.boxUseScript.isSelected()
			&& (this.radioReadScript.isSelected()
					|| this.radioEditScript.isSelected()))
		{
			AdvancedInstallPanelTab tabs[] =  this.getTabs();
			for (int i = 0; i < tabs.length; i ++)
			{
				if (tabs[i] instanceof AdvancedInstallPanelTabLogging)
				{
					AdvancedInstallPanelTabLogging tab = (AdvancedInstallPanelTabLogging)tabs[i];
					String text = tab.getLogFileFieldText();
					if ((text == null) || ("".equals(text)))
					{
					    ClientLog.println("AIPTS> log file is not set in logging tab, so read it from the script");
					    useSilentLogInfo = true;
					}
				}
			}
		}
		
		if ("true".equals(DistMan.installerAccess.getCommandLineSwitch("ignoreScriptDebugLog")))
		{
		    useSilentLogInfo = false;
		}
		if (useSilentLogInfo)
		{
		    SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
			Properties simProps = sim.getSilentProperties();
			String sagLog = simProps.getProperty("sagInstallerLogFile");
			String sagLogLevel = simProps.getProperty("sagInstallerLogLevel");
			// Both the log file and the level must be in the script. Either one alone is ignored.
			if ((null != sagLog) && (null != sagLogLevel))
			{
			    ClientLog.println(new String[]{"AIPTS> log file and severity set in the script,", 
					"set it to: ", sagLog, " severity: ", sagLogLevel});
	        	
			    // set global debug level and log file
		        int debugLvl = DebugLog.getSeverityFromString(sagLogLevel);
		        DebugLog.setDebugLevel(debugLvl);
		        DebugLog.setDebugLogFile(new File(sagLog));
	        }
	    }
		saveExitBehaviourGroupValues(this.exitBehaviourFields);
	}
	
	/**
	 * Walks up the container parents until one has exactly the named class. Returns null for an
	 * unknown class name or when the top is reached without a match.
	 */
	protected Object myParent(String lookingForName)
	{
		DebugLog.println("AIPTS> looking for: " + lookingForName);
		Class lookingFor;
		
		try
		{
			lookingFor = Class.forName(lookingForName);
		}
		catch (Exception e)
		{
			return null;
		}
		DebugLog.println("AIPTS> the class is: " + lookingFor);
		
		Container pPanel;
		Container lastPanel = null;
		pPanel = this;

		do
		{
			lastPanel = pPanel;
			pPanel = lastPanel.getParent();
			DebugLog.println("AIPTS> parentPanel: " + pPanel);
		}
		// The loop also stops if getParent returns the same container, which prevents an endless
		// loop.
		while (pPanel != null &&
			lastPanel != pPanel &&
			!pPanel.getClass().equals(lookingFor));
		
		return pPanel;
	}
}
