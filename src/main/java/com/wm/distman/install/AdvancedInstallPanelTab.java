package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Base class of the tabs of the Advanced Options dialog (and of the About dialog).
 * Holds the state shared by the tabs, the GridBag helpers and the field groups
 * (file path, exit behaviour) the tabs build on.
 */
public abstract class AdvancedInstallPanelTab extends JPanel {

    // flags for makeConstraints() and adjustConstraints()
    protected static final int UP       = 0x0002;
    protected static final int RIGHT    = 0x0004;
    protected static final int LEFT     = 0x0008;
    protected static final int DOWN     = 0x0010;
    protected static final int RESETX   = 0x0020;
    protected static final int RESETY   = 0x0040;
    protected static final int INDENT1  = 0x0080;
    protected static final int INDENT2  = 0x0100;
    protected static final int INDENT3  = 0x0200;
    protected static final int NOINDENT = 0x0400;
    protected static final int NONE     = 0x0800;
    protected static final int HOR      = 0x1000;
    protected static final int BOTH     = 0x2000;
    protected static final int XONE     = 0x4000;
    protected static final int XREMAIN  = 0x8000;
    protected static final int YONE     = 0x10000;
    protected static final int YREMAIN  = 0x20000;
    protected static final int XZERO    = 0x40000;
    protected static final int XUNO     = 0x80000;
    protected static final int YZERO    = 0x100000;
    protected static final int YUNO     = 0x200000;
    protected static final int N        = 0x400000;
    protected static final int NW       = 0x800000;
    protected static final int NE       = 0x1000000;
    protected static final int S        = 0x2000000;
    protected static final int SW       = 0x4000000;
    protected static final int SE       = 0x8000000;
    protected static final int W        = 0x10000000;
    protected static final int E        = 0x20000000;

    private static final int[] ANCHOR_FLAGS = { N, NW, NE, S, SW, SE, W, E };
    private static final int[] ANCHORS = {
        GridBagConstraints.NORTH, GridBagConstraints.NORTHWEST, GridBagConstraints.NORTHEAST,
        GridBagConstraints.SOUTH, GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTHEAST,
        GridBagConstraints.WEST, GridBagConstraints.EAST };

    /** disabled states of elements, shared by all tabs of a dialog (null in the About dialog) */
    protected Hashtable disableHash;

    protected JPanel parentPanel;
    protected JTabbedPane parentPane;

    protected IInstallerAccess installerAccess = DistMan.installerAccess;
    protected CommandLineArgs cla = installerAccess.getCommandLineArgs();
    protected ResourceBundle resourceBundle = installerAccess.getClientResourceBundle();

    private AdvancedInstallPanelTab[] tabs;

    // ===== tab life cycle

    public abstract void init();

    public abstract void populateGUI();

    public abstract boolean okToContinue();

    public abstract void commitChanges();

    /** Refreshes the enabled states of the elements; nothing to do by default. */
    public void disableElements() {
    }

    public AdvancedInstallPanelTab[] getTabs() {
        return tabs;
    }

    public void setTabs(AdvancedInstallPanelTab[] tabs) {
        this.tabs = tabs;
    }

    protected String msg(String key) {
        return DistManUtils.msg(resourceBundle, key);
    }

    protected String msg(String key, String arg) {
        return DistManUtils.msg(resourceBundle, key, arg);
    }

    // ===== disabled states

    public void setDisabled(String elementName, boolean disabled) {
        disableHash.put(elementName, Boolean.valueOf(disabled));
    }

    public boolean isDisabled(String elementName) {
        Boolean disabled = (Boolean) disableHash.get(elementName);
        return disabled != null && disabled.booleanValue();
    }

    public void setEnabled(String elementName, boolean enabled) {
        setDisabled(elementName, !enabled);
    }

    public boolean isEnabled(String elementName) {
        return !isDisabled(elementName);
    }

    // ===== GridBag helpers

    /** Constraints for the first cell: top left, one cell, horizontal fill, insets of 6. */
    public GridBagConstraints makeConstraints() {
        GridBagConstraints gBC = new GridBagConstraints();
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.insets = new Insets(6, 6, 6, 6);
        return gBC;
    }

    /** Sets up the constraints from a combination of the flags. */
    public void makeConstraints(GridBagConstraints gBC, int flags) {
        adjustConstraints(gBC, flags);
    }

    /** Moves the cell and changes the constraints as the flags say. */
    public void adjustConstraints(GridBagConstraints gBC, int flags) {
        if ((flags & RESETX) != 0) gBC.gridx = 0;
        if ((flags & RESETY) != 0) gBC.gridy = 0;
        if ((flags & UP) != 0 && gBC.gridy > 0) gBC.gridy--;
        if ((flags & RIGHT) != 0) gBC.gridx++;
        if ((flags & LEFT) != 0 && gBC.gridx > 0) gBC.gridx--;
        if ((flags & DOWN) != 0) gBC.gridy++;

        if ((flags & INDENT1) != 0) gBC.insets = new Insets(6, 20, 6, 6);
        if ((flags & INDENT2) != 0) gBC.insets = new Insets(6, 40, 6, 6);
        if ((flags & INDENT3) != 0) gBC.insets = new Insets(6, 26, 6, 6);
        if ((flags & NOINDENT) != 0) gBC.insets = new Insets(6, 6, 6, 6);

        for (int i = 0; i < ANCHOR_FLAGS.length; i++) {
            if ((flags & ANCHOR_FLAGS[i]) != 0) gBC.anchor = ANCHORS[i];
        }

        if ((flags & NONE) != 0) gBC.fill = GridBagConstraints.NONE;
        if ((flags & HOR) != 0) gBC.fill = GridBagConstraints.HORIZONTAL;
        if ((flags & BOTH) != 0) gBC.fill = GridBagConstraints.BOTH;
        if ((flags & XONE) != 0) gBC.gridwidth = 1;
        if ((flags & XREMAIN) != 0) gBC.gridwidth = GridBagConstraints.REMAINDER;
        if ((flags & YONE) != 0) gBC.gridheight = 1;
        if ((flags & YREMAIN) != 0) gBC.gridheight = GridBagConstraints.REMAINDER;
        if ((flags & XZERO) != 0) gBC.weightx = 0.0;
        if ((flags & XUNO) != 0) gBC.weightx = 1.0;
        if ((flags & YZERO) != 0) gBC.weighty = 0.0;
        if ((flags & YUNO) != 0) gBC.weighty = 1.0;
    }

    private void setShape(GridBagConstraints gBC, int anchor, int fill, int gridwidth, int gridheight,
                          double weightx, double weighty) {
        gBC.anchor = anchor;
        gBC.fill = fill;
        gBC.gridwidth = gridwidth;
        gBC.gridheight = gridheight;
        gBC.weightx = weightx;
        gBC.weighty = weighty;
    }

    /** A component alone on its row, stretched horizontally. */
    public void makeAloneConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                 GridBagConstraints.REMAINDER, 1, 1.0, 0.0);
    }

    /** A check box alone on its row. */
    public void makeCheckBoxConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                 GridBagConstraints.REMAINDER, 1, 1.0, 0.0);
    }

    /** A separator on a new row of its own; moves the cell there. */
    public void makeSeparatorConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                 GridBagConstraints.REMAINDER, 1, 1.0, 0.0);
        gBC.insets = new Insets(0, 6, 6, 6);
        adjustConstraints(gBC, RESETX | DOWN);
    }

    /** A label in front of a field. */
    public void makeLabelConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.WEST, GridBagConstraints.NONE, 1, 1, 0.0, 0.0);
    }

    /**
     * A field after its label.
     * @param toRowEnd the field takes the rest of the row
     * @param stretch the field takes the spare width
     */
    public void makeFieldConstraints(GridBagConstraints gBC, boolean toRowEnd, boolean stretch) {
        setShape(gBC, GridBagConstraints.WEST,
                 stretch ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
                 toRowEnd ? GridBagConstraints.REMAINDER : 1, 1, stretch ? 1.0 : 0.0, 0.0);
    }

    /** A Browse button at the end of a field row. */
    public void makeBrowseConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.WEST, GridBagConstraints.NONE,
                 GridBagConstraints.REMAINDER, 1, 0.0, 0.0);
    }

    /** A button (or a small component) in a row; lastInRow ends the row. */
    public void makeButtonConstraints(GridBagConstraints gBC, boolean lastInRow) {
        setShape(gBC, GridBagConstraints.WEST, GridBagConstraints.NONE,
                 lastInRow ? GridBagConstraints.REMAINDER : 1, 1, 0.0, 0.0);
    }

    /** A component taking all the room left. */
    public void makeMaxConstraints(GridBagConstraints gBC) {
        setShape(gBC, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                 GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0);
    }

    public void addElement(Component comp, GridBagLayout gBL, GridBagConstraints gBC) {
        addElement(this, comp, gBL, gBC);
    }

    public void addElement(Container container, Component comp, GridBagLayout gBL, GridBagConstraints gBC) {
        gBL.setConstraints(comp, gBC);
        container.add(comp);
    }

    public void addElement(Container container, int index, Component comp, GridBagLayout gBL,
                           GridBagConstraints gBC) {
        gBL.setConstraints(comp, gBC);
        container.add(comp, index);
    }

    // ===== widgets

    public JLabel makeLabel(String textKey) {
        JLabel label = new JLabel(msg(textKey));
        DistManUtils.setDefaultFont(false, label);
        return label;
    }

    public DMLabel makeDMLabel(String textKey) {
        return new DMLabel(msg(textKey));
    }

    /**
     * Makes a button of the given type: "standard" (dialog buttons such as OK and Cancel,
     * of a common minimum width), "browse" or "add".
     */
    public DMButton makeSpecialButton(String type, String textKey) {
        DMButton button = new DMButton(msg(textKey));
        if ("standard".equals(type)) {
            Dimension size = button.getPreferredSize();
            size.width = Math.max(size.width, 80);
            button.setPreferredSize(size);
        }
        return button;
    }

    /** Names a component, for the component tree of the dialog. */
    public void setComponent(String name, Component comp) {
        comp.setName(name);
    }

    // ===== file path group: label, field and Browse button

    public class FilePathGroup {
        public JLabel labelFilePath;
        public JTextField fieldFilePath;
        public DMButton buttonBrowse;
        public BrowseButtonListener browseButtonListener;

        public void setEnabled(boolean enabled) {
            labelFilePath.setEnabled(enabled);
            fieldFilePath.setEnabled(enabled);
            buttonBrowse.setEnabled(enabled);
        }
    }

    /** Fills the path field (and an optional second field) from the file chooser. */
    public class BrowseButtonListener implements ActionListener {
        private JTextField pathField;
        private JTextField pathFieldExtra;
        private String titleKey;
        private int mode;

        public BrowseButtonListener(JTextField pathField, String titleKey, int mode) {
            this.pathField = pathField;
            this.titleKey = titleKey;
            this.mode = mode;
        }

        public void setPathFieldExtra(JTextField pathFieldExtra) {
            this.pathFieldExtra = pathFieldExtra;
        }

        public void actionPerformed(ActionEvent evt) {
            String path = calculateRealDirName(DistManUtils.replaceTilde(pathField.getText().trim()));
            path = launchFileChooser(path, titleKey, "AdvancedInstallPanel.selectButton",
                                     "AdvancedInstallPanel.selectButton", mode);
            if (path != null) {
                pathField.setText(path);
                if (pathFieldExtra != null) pathFieldExtra.setText(path);
            }
        }
    }

    /**
     * Adds a row with a label, a path field and a Browse button.
     * @param mode the file selection mode of the file chooser (JFileChooser.FILES_ONLY, ...)
     */
    public FilePathGroup addGroupFilePath(GridBagLayout gBL, GridBagConstraints gBC, String labelKey,
                                          ActionListener enterHandler, int mode) {
        FilePathGroup group = new FilePathGroup();

        group.labelFilePath = makeLabel(labelKey);
        makeLabelConstraints(gBC);
        adjustConstraints(gBC, INDENT2 | RESETX | DOWN);
        addElement(group.labelFilePath, gBL, gBC);

        group.fieldFilePath = new JTextField(10);
        group.fieldFilePath.addActionListener(enterHandler);
        group.labelFilePath.setLabelFor(group.fieldFilePath);
        makeFieldConstraints(gBC, false, true);
        adjustConstraints(gBC, NOINDENT | RIGHT);
        addElement(group.fieldFilePath, gBL, gBC);

        group.buttonBrowse = makeSpecialButton("browse", "AdvancedInstallPanel.browseButton");
        group.browseButtonListener = new BrowseButtonListener(group.fieldFilePath, labelKey, mode);
        group.buttonBrowse.addActionListener(group.browseButtonListener);
        makeBrowseConstraints(gBC);
        adjustConstraints(gBC, NOINDENT | RIGHT);
        addElement(group.buttonBrowse, gBL, gBC);

        return group;
    }

    // ===== exit behaviour group: exit now, exit after N seconds, or stay on a script error

    public class ExitBehaviourGroup {
        public JLabel labelExit;
        public JRadioButton radioExitNow;
        public JRadioButton radioExitAfter;
        public JTextField fieldSeconds;
        public JRadioButton radioStay;
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            labelExit.setEnabled(enabled);
            radioExitNow.setEnabled(enabled);
            radioExitAfter.setEnabled(enabled);
            radioStay.setEnabled(enabled);
            fieldSeconds.setEnabled(enabled && radioExitAfter.isSelected());
        }

        /** The chosen seconds (0 exit now, -1 stay), or null if the seconds field is not valid. */
        protected Integer getSeconds() {
            if (radioExitNow.isSelected()) return Integer.valueOf(0);
            if (radioStay.isSelected()) return Integer.valueOf(-1);
            try {
                int seconds = Integer.parseInt(fieldSeconds.getText().trim());
                return seconds >= 0 ? Integer.valueOf(seconds) : null;
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
    }

    public ExitBehaviourGroup addGroupExitBehaviour(GridBagLayout gBL, GridBagConstraints gBC) {
        final ExitBehaviourGroup group = new ExitBehaviourGroup();
        ActionListener refresher = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                group.setEnabled(group.enabled);
            }
        };
        ButtonGroup buttons = new ButtonGroup();

        group.labelExit = makeLabel("AdvancedInstallPanel.exitBehaviourText");
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, INDENT1 | RESETX | DOWN);
        addElement(group.labelExit, gBL, gBC);

        group.radioExitNow = new JRadioButton(msg("AdvancedInstallPanel.exitNowText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, INDENT2 | RESETX | DOWN);
        gBC.insets.top = gBC.insets.bottom = 0;
        addElement(group.radioExitNow, gBL, gBC);

        // the "exit after" radio button and its seconds field share a row
        DMPanel afterPanel = new DMPanel();
        GridBagLayout afterGBL = new GridBagLayout();
        afterPanel.setLayout(afterGBL);
        adjustConstraints(gBC, DOWN);
        addElement(afterPanel, gBL, gBC);
        GridBagConstraints afterGBC = makeConstraints();
        afterGBC.insets = new Insets(0, 0, 0, 0);
        group.radioExitAfter = new JRadioButton(msg("AdvancedInstallPanel.exitAfterText"));
        makeLabelConstraints(afterGBC);
        addElement(afterPanel, group.radioExitAfter, afterGBL, afterGBC);
        group.fieldSeconds = new JTextField(5);
        makeFieldConstraints(afterGBC, true, false);
        adjustConstraints(afterGBC, RIGHT | XUNO);
        afterGBC.insets = new Insets(0, 6, 0, 0);
        addElement(afterPanel, group.fieldSeconds, afterGBL, afterGBC);

        group.radioStay = new JRadioButton(msg("AdvancedInstallPanel.exitStayText"));
        adjustConstraints(gBC, DOWN);
        addElement(group.radioStay, gBL, gBC);

        JRadioButton[] radios = { group.radioExitNow, group.radioExitAfter, group.radioStay };
        for (int i = 0; i < radios.length; i++) {
            buttons.add(radios[i]);
            radios[i].addActionListener(refresher);
        }
        return group;
    }

    /** Shows the current exit behaviour of the installer access in the group. */
    public void setExitBehaviourGroupValues(ExitBehaviourGroup group) {
        int seconds = installerAccess.getScriptErrorSeconds();
        group.radioExitNow.setSelected(seconds == 0);
        group.radioExitAfter.setSelected(seconds > 0);
        group.radioStay.setSelected(seconds < 0);
        group.fieldSeconds.setText(seconds > 0 ? Integer.toString(seconds) : "");
        group.setEnabled(group.enabled);
    }

    /** @return the error text, or null if the group is disabled or its values are fine */
    public String checkExitBehaviourGroupValues(ExitBehaviourGroup group) {
        if (!group.enabled || group.getSeconds() != null) return null;
        return msg("AdvancedInstallPanel.exitSecondsError", group.fieldSeconds.getText().trim());
    }

    /** Hands the exit behaviour of the group to the installer access. */
    public void saveExitBehaviourGroupValues(ExitBehaviourGroup group) {
        Integer seconds = group.getSeconds();
        if (seconds == null) return;
        DebugLog.println("AIPT> script error seconds: " + seconds);
        try {
            installerAccess.setScriptErrorSeconds(seconds.intValue());
        } catch (IllegalAccessException iae) {
            DebugLog.println("AIPT> cannot set script error seconds: " + iae);
        }
        installerAccess.setScriptErrorExit(seconds.intValue() != -1);
    }

    // ===== file names and paths

    /**
     * Checks a file name, or a whole path, for characters Windows does not allow.
     * @return the error text, or null
     */
    public String checkFileName(String fileName, boolean isPath) {
        if (!DistManUtils.isAnyWindows()) return null;
        String illegalChars = isPath ? InstallerClientGlobals.ILLEGAL_WINDOWS_FILEPATH_CHARS
                                     : InstallerClientGlobals.ILLEGAL_WINDOWS_FILENAME_CHARS;
        String name = fileName.trim();
        String checked = (isPath && name.length() > 1 && name.charAt(1) == ':') ? name.substring(2) : name;
        for (int i = 0; i < illegalChars.length(); i++) {
            if (checked.indexOf(illegalChars.charAt(i)) != -1) {
                return DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.incorrectFilename", name, illegalChars);
            }
        }
        return null;
    }

    /**
     * Offers to turn a relative path into an absolute one.
     * @return null if the path is absolute, the absolute path if the user agrees,
     *         InstallerClientGlobals.RELATIVE_PATH_CANCEL if not
     */
    public String adjustRelativePaths(String warningKey, String path) {
        if (path == null || !DistManUtils.isRelativePath(path)) return null;
        String absolutePath = new File(path).getAbsolutePath();
        String warning = DistManUtils.msg(resourceBundle, warningKey, path, absolutePath);
        if (DistManDialog.confirmDialog(parentPanel, warning, "ok_cancel") != 0) {
            return InstallerClientGlobals.RELATIVE_PATH_CANCEL;
        }
        return absolutePath;
    }

    public String launchFileChooser(String path, String titleKey, String tipKey, String buttonKey) {
        return launchFileChooser(path, titleKey, tipKey, buttonKey, JFileChooser.FILES_AND_DIRECTORIES);
    }

    /**
     * Lets the user choose a file.
     * @param mode the file selection mode (JFileChooser.FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES)
     * @return the absolute path of the chosen file, or null
     */
    public String launchFileChooser(String path, String titleKey, String tipKey, String buttonKey, int mode) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(mode);
        chooser.setDialogTitle(msg(titleKey));
        chooser.setApproveButtonToolTipText(msg(tipKey));
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.isDirectory()) {
                chooser.setCurrentDirectory(file);
            } else {
                chooser.setSelectedFile(file);
            }
        }
        if (chooser.showDialog(parentPanel, msg(buttonKey)) != JFileChooser.APPROVE_OPTION
            || chooser.getSelectedFile() == null) {
            return null;
        }
        return chooser.getSelectedFile().getAbsolutePath();
    }

    /** The path itself if it exists, else its nearest existing parent, else the working directory. */
    public String calculateRealDirName(String path) {
        File file = (path == null || path.trim().equals("")) ? null : new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? System.getProperty("user.dir") : file.getPath();
    }

    /** Shows an error and returns true if the file name names a directory. */
    public boolean checkNewFileIsDir(String fileName) {
        if (fileName == null || fileName.equals("") || !new File(fileName).isDirectory()) return false;
        DistManDialog.errorMessage(parentPanel, msg("AdvancedInstallPanel.errorNotFile", fileName));
        return true;
    }

    /** The trimmed text of the field, or null if it is empty. */
    public String grabFieldText(JTextField field) {
        String text = field.getText();
        if (text == null) return null;
        text = text.trim();
        return text.equals("") ? null : text;
    }

    public void replaceTildeInText(JTextField field) {
        field.setText(DistManUtils.replaceTilde(field.getText()));
    }

    public boolean stringEquals(String a, String b) {
        return DistManUtils.safeEquals(a, b);
    }

    public void busyCursor() {
        parentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void defaultCursor() {
        parentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
