/*
 * A Windows-based Swing look and feel that gives every listed component type the installer's
 * default font from the client resource bundle. Swing calls initComponentDefaults while it builds
 * the defaults table; the parent fills the table first, and this class then overwrites the font
 * entries.
 */
package com.wm.distman.install;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Font;

import javax.swing.UIDefaults;

/**
 * Installer look and feel
 */
@SuppressWarnings({"all"})
public class InstallerLookAndFeel extends WindowsLookAndFeel
{


	// WindowsLookAndFeel reports itself supported only on Windows; returning true lets UIManager
	// install this look and feel on any platform.
	public boolean isSupportedLookAndFeel() {
		return true;
	}

    protected void initComponentDefaults(UIDefaults table) {
        // Must run first so the parent's defaults exist before the font entries below replace
        // them.
        super.initComponentDefaults(table);

        DebugLog.println ("ILAF> Init look and feel");

        // Fetched once and shared by every entry below, so all listed components use the same Font
        // instance.
        Font defaultFont = InstallerDefaultResources.getDefaultFont();

        DebugLog.println ("ILAF> defaultFont = " + defaultFont);

        // Keys sit at even indexes and their values at the odd index after them, the layout
        // UIDefaults.putDefaults reads.
        Object [] defaults =
            new Object[] {
                    "Button.font", defaultFont,
                    "MenuBar.font", defaultFont,
                    "Menu.font", defaultFont,
                    "MenuItem.font", defaultFont,
                    "CheckBox.font", defaultFont,
                    "CheckBoxMenuItem.font", defaultFont,
                    "ToggleButton.font", defaultFont,
                    "RadioButton.font", defaultFont,
                    "ToolTip.font", defaultFont,
                    "ProgressBar.font", defaultFont,
                    "Panel.font", defaultFont,
                    "MenuItem.acceleratorFont", defaultFont,
                    "CheckBoxMenuItem.acceleratorFont", defaultFont,
                    "PopupMenu.font", defaultFont,
                    "Label.font", defaultFont,
                    "List.font", defaultFont,
                    "ComboBox.font", defaultFont,

                    "TextField.font", defaultFont,
                    "PasswordField.font", defaultFont,
                    "TextArea.font", defaultFont,
                    "TextPane.font", defaultFont,
                    "EditorPane.font", defaultFont,
                    "ScrollPane.font", defaultFont,
                    "TabbedPane.font", defaultFont,
                    "Table.font", defaultFont,
                    "TableHeader.font", defaultFont,
                    "TitledBorder.font", defaultFont,
                    "ToolBar.font", defaultFont,
                    "ProgressBar.font", defaultFont,
                    "OptionPane.font", defaultFont,
                    "ColorChooser.font", defaultFont,
                    "InternalFrame.titleFont", defaultFont
            };

        // Writes the pairs straight into the table, replacing the parent's entries for the same
        // keys.
        table.putDefaults ( defaults );
    } // end initComponentDefaults
} // end class
