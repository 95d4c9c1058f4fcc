/*
 * Runs the Images tab of the advanced options dialog, where a check box turns image use on and two
 * radio buttons choose between installing from an existing install image and creating a new one,
 * each with its own path row. init reads the current mode and file from the installer access, the
 * command line args or a script's properties. populateGUI lays out the widgets and fills them from
 * that state. okToContinue checks the chosen file and keeps the opened reader, and commitChanges
 * hands mode, file and reader back, so init must come before populateGUI and okToContinue before
 * commitChanges.
 */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * Images tab for AdvancedInstallPanel: install from an install image,
 * or create an install image with the downloads.
 */
public class AdvancedInstallPanelTabImages extends AdvancedInstallPanelTab {

    /**
     * Supplied by the dialog and attached to both path fields by addGroupFilePath, so pressing
     * Enter in either field reaches the dialog.
     */
    protected ActionListener enterHandler;

    // GUI widgets
    protected JCheckBox boxUseImage;
    protected JRadioButton radioReadImage;
    protected FilePathGroup readFileFields;
    protected JRadioButton radioWriteImage;
    protected FilePathGroup writeFileFields;

    // state when the tab is (re)initialised
    private String argImageFile;
    private boolean argImageWrite;

    // the reader of the image checked by okToContinue
    private InstallImageReader installImageReader;

    /**
     * The disable table is shared with the other tabs; disableElements writes the "imageWrite"
     * entry into it.
     */
    public AdvancedInstallPanelTabImages(JPanel parentPanel, Hashtable disableHash, ActionListener enterHandler) {
        this.disableHash = disableHash;
        this.parentPanel = parentPanel;
        this.enterHandler = enterHandler;
    }

    public void init() {
        InstallImageWriter writer = installerAccess.getInstallImageWriter();
        // Create mode counts only when a writer is present, so its file can be read on the next
        // line without a null check.
        argImageWrite = installerAccess.isImageWriterInstall() && writer != null;
        argImageFile = argImageWrite ? writer.getImageFile().getPath() : cla.getImageFile();
        // when a script is edited (read and written), the image may come from the script
        if (argImageFile == null && installerAccess.isSilentInstall() && installerAccess.isScriptInstall()) {
            SilentInstallManager sim = installerAccess.getSilentInstallManager();
            Properties silentProperties = sim == null ? null : sim.getSilentProperties();
            if (silentProperties != null) {
                // A script's "imageFile" property is an image to install from, so create mode is
                // cleared; without the property the file stays null.
                argImageFile = silentProperties.getProperty("imageFile");
                argImageWrite = false;
            }
        }
        DebugLog.println("AIPTI> image file: " + argImageFile + " create: " + argImageWrite);
    }

    public void populateGUI() {
        // the tab may be built again (see AdvancedInstallPanelTabScripts.commitChanges)
        removeAll();
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = makeConstraints();
        setLayout(gBL);

        // description
        gBC.insets = new Insets(12, 12, 12, 12);
        // The insets of 12 set just above carry over to the check box too, because
        // makeCheckBoxConstraints keeps the insets; makeSeparatorConstraints then sets its own.
        DMLabel descriptionLabel = new DMLabel(msg("AdvancedInstallPanel.imageDescriptionText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX);
        addElement(descriptionLabel, gBL, gBC);

        // main check box and separator
        boxUseImage = new JCheckBox(msg("AdvancedInstallPanel.imageText"));
        makeCheckBoxConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(boxUseImage, gBL, gBC);
        makeSeparatorConstraints(gBC);
        addElement(new JSeparator(), gBL, gBC);

        // install from an image
        radioReadImage = new JRadioButton(msg("AdvancedInstallPanel.readImageText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, INDENT1 | RESETX | DOWN);
        // A zero bottom inset keeps each radio button close to the path row that belongs to it.
        gBC.insets.bottom = 0;
        addElement(radioReadImage, gBL, gBC);
        // addGroupFilePath starts its own row and leaves the cell on the Browse button, so the
        // next RESETX | DOWN starts a fresh row.
        readFileFields = addGroupFilePath(gBL, gBC, "AdvancedInstallPanel.imageLabel", enterHandler,
                                          JFileChooser.FILES_ONLY);

        // create an image
        radioWriteImage = new JRadioButton(msg("AdvancedInstallPanel.writeImageText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, INDENT1 | RESETX | DOWN);
        gBC.insets.bottom = 0;
        addElement(radioWriteImage, gBL, gBC);
        writeFileFields = addGroupFilePath(gBL, gBC, "AdvancedInstallPanel.imageLabel", enterHandler,
                                           JFileChooser.FILES_ONLY);

        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(radioReadImage);
        modeGroup.add(radioWriteImage);

        // filler
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        gBC.insets = new Insets(0, 0, 0, 0);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(new DMPanel(), gBL, gBC);

        // initial values
        boxUseImage.setSelected(argImageFile != null);
        radioWriteImage.setSelected(argImageWrite);
        radioReadImage.setSelected(!argImageWrite);
        if (argImageFile != null) {
            (argImageWrite ? writeFileFields : readFileFields).fieldFilePath.setText(argImageFile);
        }

        // Any toggle of the check box or radio buttons refreshes which rows are enabled.
        ActionListener refresher = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disableElements();
            }
        };
        boxUseImage.addActionListener(refresher);
        radioReadImage.addActionListener(refresher);
        radioWriteImage.addActionListener(refresher);

        disableElements();
        revalidate();
        repaint();
    }

    public void disableElements() {
        boolean useImage = boxUseImage.isSelected();
        radioReadImage.setEnabled(useImage);
        radioWriteImage.setEnabled(useImage);
        // Only the path row of the selected mode is enabled, and neither is while the check box is
        // clear.
        readFileFields.setEnabled(useImage && radioReadImage.isSelected());
        writeFileFields.setEnabled(useImage && radioWriteImage.isSelected());
        // the Scripts tab accepts image creation scripts only while an image is to be created
        setDisabled("imageWrite", !(useImage && radioWriteImage.isSelected()));
    }

    /**
     * The image file named on this tab.
     * @param write true for the image to create, false for the image to install from
     * @return the file, or null if the tab is not set to that mode or names no file
     */
    public File getImageFile(boolean write) {
        // Example: with the read button selected, getImageFile(true) returns null even if the
        // create field holds text.
        if (!boxUseImage.isSelected() || radioWriteImage.isSelected() != write) return null;
        String fileName = grabFieldText((write ? writeFileFields : readFileFields).fieldFilePath);
        return fileName == null ? null : new File(fileName);
    }

    public boolean okToContinue() {
        // Cleared first so that a reader from an earlier successful check is not handed on after a
        // later failure or a change of mode.
        installImageReader = null;
        if (!boxUseImage.isSelected()) return true;

        boolean write = radioWriteImage.isSelected();
        // The tilde is replaced in the field itself, so the expanded path is both the one checked
        // and the one committed.
        replaceTildeInText((write ? writeFileFields : readFileFields).fieldFilePath);
        File imageFile = getImageFile(write);
        String errorMessage;
        if (imageFile == null) {
            errorMessage = msg("AdvancedInstallPanel.imageIsBlank");
        } else if (write) {
            errorMessage = checkImageWrite(imageFile);
        } else {
            // simple tests (name, zip file, entries), then the platform
            installImageReader = new InstallImageReader(imageFile);
            errorMessage = installImageReader.testImage(true, false, false);
            if (errorMessage == null) {
                errorMessage = installImageReader.testImage(false, false, false);
            }
            // A reader that failed either test is closed and dropped, so commitChanges hands on
            // null.
            if (errorMessage != null) {
                try {
                    installImageReader.closeImage();
                } catch (IOException ioe) {
                    DebugLog.println("AIPTI> cannot close image: " + ioe);
                }
                installImageReader = null;
            }
        }

        if (errorMessage != null) {
            DistManDialog.errorMessage(parentPanel, errorMessage);
            return false;
        }
        return true;
    }

    // name, not a directory, can be written
    private String checkImageWrite(File imageFile) {
        String errorMessage = new InstallImageCommon().testImage(imageFile);
        if (errorMessage != null) return errorMessage;
        // state bits: 0x20 directory, 4 not writable
        int fileState = DistManUtils.fileTest(imageFile, true, false, false, true, false);
        String path = imageFile.getAbsolutePath();
        // The directory test comes before the writability test, so a directory path reports the
        // "not a file" error.
        if ((fileState & 0x20) != 0) return msg("AdvancedInstallPanel.errorNotFile", path);
        if ((fileState & 4) != 0) return msg("AdvancedInstallPanel.imageIsUnwritableError", path);
        return null;
    }

    public void commitChanges() {
        // Read and create are exclusive, and both are false while the check box is clear, which
        // makes getImageFile return null.
        boolean write = boxUseImage.isSelected() && radioWriteImage.isSelected();
        boolean read = boxUseImage.isSelected() && !write;
        File imageFile = getImageFile(write);
        String imagePath = imageFile == null ? null : imageFile.getAbsolutePath();
        DebugLog.println("AIPTI> image file: " + imagePath + " install from: " + read + " create: " + write);

        // the image file of the command line args is the one to install from
        cla.setImageFile(read ? imagePath : null);
        try {
            // If one setter throws, the setters after it are skipped, and the exception is only
            // logged.
            installerAccess.setImageReaderInstall(read);
            installerAccess.setInstallImageReader(read ? installImageReader : null);
            installerAccess.setImageWriterInstall(write);
            installerAccess.setInstallImageWriter(write ? new InstallImageWriter(imageFile) : null);
        } catch (IllegalAccessException iae) {
            DebugLog.println("AIPTI> cannot set image mode: " + iae);
        }
    }
}
