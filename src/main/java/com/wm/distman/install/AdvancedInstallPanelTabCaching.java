/*
 * Maintains an editable list of cache paths. init loads the existing value from cla into
 * pathsVector, populateGUI builds an entry row plus a scrolling pathsPanel with one row per path,
 * and commitChanges writes the list back to cla. pathsVector and the remove-button, type-label and
 * path-label vectors stay index-aligned with the rows, and every insertion goes in at row 0 so
 * newer paths appear on top. One ButtonEventHandler serves the browse button, the add button,
 * Enter in the text field and every remove button, and testPath sorts each path into missing,
 * directory, image or other file for its type label.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** AdvancedInstallPanelTabCaching
  *
  * This class supports the caching tab of the AdvancedInstallPanel
  *
  */
public class AdvancedInstallPanelTabCaching extends AdvancedInstallPanelTab {
    
    /**
     * Index i is the path shown on row i of pathsPanel; commitChanges serializes the paths in that
     * order.
     */
    private Vector pathsVector;              // Contains Strings

    private JLabel fileLabel;
    private JTextField fileField;
    private DMButton fileBrowseButton;
    private DMButton fileAddButton;

    private JPanel pathsPanel;
    private JScrollPane scrollPane;
    private GridBagLayout pathsGBL;
    private GridBagConstraints pathsGBC;
    /**
     * Filler placed in the row below the last path; adjustDummyPanel creates it lazily.
     */
    private JPanel dummyPanel;

    /**
     * These three vectors hold each row's components at the same index as pathsVector, so a remove
     * button's position gives the row to delete.
     */
    private Vector removeButtonsVector;      // Contains DMButtons
    private Vector imageLabelsVector;        // Contains JLabels
    private Vector imagePathsVector;         // Contains JLabels

    private ButtonEventHandler buttonHandler;

    private ActionListener enterHandler;

    /**
     * Result codes of testPath, used to choose each row's type label and to reject missing paths
     * on add.
     */
    private static final int NOT_EXIST = 0;
    private static final int DIR       = 1;
    private static final int IMAGE     = 2;
    private static final int FILE      = 3;
    
    public AdvancedInstallPanelTabCaching 
        (JPanel parentPanel, Hashtable disableHash, ActionListener enterHandler){
        
        this.disableHash = disableHash;
	this.parentPanel = parentPanel;
        
        this.enterHandler = enterHandler;

    }

    /**
     * A null value from cla means no paths; otherwise the scalar is split through scalarToArray,
     * the reverse of what commitChanges does with arrayToScalar. The component vectors start empty
     * because rows are only built in populateGUI, which therefore needs init to have run first.
     */
    public void init () {
        String claExisting = cla.getCacheImages();
        if (claExisting != null) {
            pathsVector =
                DistManUtils.arrayToVector(DistManUtils.scalarToArray(claExisting)); 
        } else {
            pathsVector = new Vector ();
        }
        removeButtonsVector = new Vector ();
        imageLabelsVector = new Vector ();
        imagePathsVector = new Vector ();
    }
    
    public void populateGUI () {

        // The handler is created here, so every listener registered below and in addScrollElement
        // shares this one instance.
        buttonHandler = new ButtonEventHandler(parentPanel);
        
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = makeConstraints();
        this.setLayout(gBL);
        
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;

        DMLabel topText = 
	    new DMLabel (msg("AdvancedInstallPanel.cachedTopText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX);
        gBC.insets = new Insets(12,6,6,6);
        addElement(topText, gBL, gBC);

        DMLabel top2Text = 
	    new DMLabel (msg("AdvancedInstallPanel.cachedTop2Text"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        gBC.insets = new Insets(6,6,6,6);
        addElement(top2Text, gBL, gBC);

        fileLabel = 
            makeLabel("AdvancedInstallPanel.cachedFileLabel");
        makeConstraints(gBC, W | YZERO | XZERO | YONE | XONE | NONE);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(fileLabel, gBL, gBC);
        
        // Registering the handler on the field makes Enter act like the add button.
        fileField = new JTextField (10);
        makeFieldConstraints(gBC,false,true);
        fileField.addActionListener(buttonHandler);
        adjustConstraints(gBC, RIGHT);
        addElement(fileField, gBL, gBC);
        
        fileBrowseButton =
            makeSpecialButton("browse", 
                              "AdvancedInstallPanel.browseButton");
        fileBrowseButton.addActionListener(buttonHandler);
        makeConstraints(gBC, W | YZERO | XZERO | YONE | XONE | NONE);
        makeLabelConstraints(gBC);
        adjustConstraints(gBC, RIGHT);
        addElement(fileBrowseButton, gBL, gBC);

        fileAddButton =
            makeSpecialButton("add", 
                              "AdvancedInstallPanel.cachedAddLabel");
        fileAddButton.addActionListener(buttonHandler);
        makeConstraints(gBC, W | YZERO | XZERO | YONE | XREMAIN | NONE);
        adjustConstraints(gBC, RIGHT);
        addElement(fileAddButton, gBL, gBC);

        pathsPanel = new DMPanel();
        pathsGBL = new GridBagLayout ();
        pathsGBC = makeConstraints();
        pathsPanel.setLayout(pathsGBL);

        // pathsPanel scrolls inside the pane, which takes the remaining space of the tab.
        scrollPane = new JScrollPane(pathsPanel);
        scrollPane.setBorder(null);
        makeMaxConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(scrollPane, gBL, gBC);

        // With no paths, the scroll panel stays empty and no filler is added until the first
        // addScrollElement.
        if (pathsVector.size() == 0) {
            return;
        }
        
        DebugLog.println
            ("AIPTC> number of existingImages: " + pathsVector.size());
        // Walking from last to first while always inserting at row 0 reproduces the stored order:
        // for [A, B, C], C is added, then B above it, then A, leaving A, B, C. append is false
        // because the paths are already in pathsVector.
        for (int i = pathsVector.size() - 1; i >= 0; i--) {
            String existingImage =  (String) pathsVector.elementAt(i);
            DebugLog.println("AIPTC> add " + existingImage);
            addScrollElement(0, existingImage, false, false );
        }
    }
    
    
    /** addScrollElement
      *
      * Add scroll element.
      *
      * @param pos Add at row
      * @param path Directory/file/image path for the element
      * @param append Also add to pathsVector
      * @param validate Validate GUI after adding
      */
    private void addScrollElement (int pos, String path, boolean append,
                                   boolean validate) {
        
        // The filler is taken out first so only path rows get shifted, and it is re-added at the
        // bottom once the vectors are updated.
        adjustDummyPanel(true);
        DebugLog.println("AIPTC> add path " + path);
        DMButton removeButton = 
	    new DMButton (msg("AdvancedInstallPanel.cachedRemoveLabel"));
        removeButton.addActionListener(buttonHandler);

	// Defaults to the not-exist label; NOT_EXIST matches no case below, so it keeps this text.
	String typeString = msg("AdvancedInstallPanel.cachedNotExistLabel");
        switch(testPath (path)) {
  	  case DIR :
	    typeString = msg("AdvancedInstallPanel.cachedDirectoryLabel");
  	    break;
	  case IMAGE :
	    typeString = msg("AdvancedInstallPanel.cachedImageFileLabel");
	    break;
	  case FILE : 
	    typeString = msg("AdvancedInstallPanel.cachedTextFileLabel");
	    break;
	}

        JLabel typeLabel = new JLabel (typeString);
        JLabel pathLabel = new JLabel (path);

        // make room for a new component
        moveUpOrDown(0,false);
        
        // add removeButton
        if (pathsGBC == null) pathsGBC = makeConstraints();
        // The preceding moveUpOrDown always frees row 0, which matches pos because every caller
        // here passes 0. The button, type label and path label go in columns 0, 1 and 2.
        makeConstraints(pathsGBC, NW | YZERO | XZERO | YONE | XONE | NONE);
        pathsGBC.insets = new Insets(2,0,6,12);
        pathsGBC.gridx = 0;
        pathsGBC.gridy = pos;
        addElement(pathsPanel, 0, removeButton, pathsGBL, pathsGBC);

        // add typeLabel
        makeConstraints(pathsGBC, W | YZERO | XZERO | YONE | XONE | NONE);
        pathsGBC.insets = new Insets(2,12,6,12);
        pathsGBC.gridx = 1;
        pathsGBC.gridy = pos;
        addElement(pathsPanel, 1, typeLabel, pathsGBL, pathsGBC);

        // add pathLabel
        makeConstraints(pathsGBC, W | YZERO | XUNO | YONE | XREMAIN | NONE);
        pathsGBC.insets = new Insets(2,12,6,0);
        pathsGBC.gridx = 2;
        pathsGBC.gridy = pos;
        addElement(pathsPanel, 2, pathLabel, pathsGBL, pathsGBC);

        // Inserting at pos keeps the vectors aligned with the rows; the entry previously at pos
        // moves to pos+1.
        removeButtonsVector.add(pos,removeButton);
        imageLabelsVector.add(pos,typeLabel);
        imagePathsVector.add(pos,pathLabel);

        // Startup rows skip this because init already filled pathsVector; user adds set append so
        // the path is stored and later committed.
        if (append) {
            pathsVector.add(pos,path);
        }
        
        // Must follow the pathsVector update, because the filler's row is taken from
        // pathsVector.size().
        adjustDummyPanel(false);
        if (validate) {
            validate();
            this.repaint();
        }

        DebugLog.println("AIPTC> finished adding scroll element");
    }
    
    
    /** removeScrollElement
      *
      * Remove scroll element.
      *
      * @param pos Row to remove
      */
    private void removeScrollElement (int pos) {
        
        adjustDummyPanel(true);
        // Shifts every row from pos onward up by one; the removed row's own components are moved
        // too, but they are taken out of the panel just below.
        moveUpOrDown(pos,true);

        DMButton removeButton = (DMButton) removeButtonsVector.elementAt(pos);
        removeButtonsVector.removeElementAt(pos);
        pathsPanel.remove(removeButton);

        JLabel typeLabel = (JLabel) imageLabelsVector.elementAt(pos);
        imageLabelsVector.removeElementAt(pos);
        pathsPanel.remove(typeLabel);

        JLabel pathLabel = (JLabel) imagePathsVector.elementAt(pos);
        imagePathsVector.removeElementAt(pos);
        pathsPanel.remove(pathLabel);

        // pathsVector shrinks before the filler is re-added, so the filler lands on the row just
        // below the new last path.
        pathsVector.removeElementAt(pos);
        
        adjustDummyPanel(false);
        this.validate();
        this.repaint();

	// Focus moves to the row now at pos, or to the last row when the removed row was last: with 3
	// rows, removing row 2 leaves 2 rows and focuses index 1.
	if (pathsVector.size() != 0) { // If more buttons to remove, focus on next
	    if (pos >= removeButtonsVector.size()) {
		removeButton = (DMButton) removeButtonsVector.lastElement();
	    } else {
		removeButton = (DMButton) removeButtonsVector.elementAt (pos);
	    }
	    removeButton.requestFocus();
	}
        
        DebugLog.println("AIPTC> finished removing scroll element");

    }
    
    
    /** adjustDummyPanel
      *
      * After a panel rearranging, switch dummyPanel on/off as needed
      *
      * @param remove Do a dummy panel removal
      */
    private void adjustDummyPanel (boolean remove) {
        
        // The first call only creates the filler; with remove true there is nothing to take out
        // yet. Container.remove ignores a component that is not a child, so later removals need no
        // check.
        if (dummyPanel == null) {
            dummyPanel = new JPanel ();
            if (remove) return;
        }
        
        if (remove) {
            pathsPanel.remove(dummyPanel);
            return;
        }
        
        // gridy is pathsVector.size(), the row just below the last path. Weights of 1.0 with
        // REMAINDER sizes let the filler take the spare space, keeping path rows at the top.
        GridBagConstraints gBC = new GridBagConstraints ();
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridx = 0;
        gBC.gridy = pathsVector.size();
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = GridBagConstraints.REMAINDER;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        
        pathsGBL.setConstraints(dummyPanel, gBC);
        
        pathsPanel.add(dummyPanel);
        
    }
    
    
    /** moveUpOrDown
      *
      * Redoes the row constraints of the removeButton, typeLabel and
      * pathLabel components at or after row pos.
      *
      * This method is called when a) a path is added, or b) when a path is
      * removed, to make room or contract as necessary.
      *
      * @param pos    Row within this.pathsGBL to be adjusted
      * @param up     If true move components up, otherwise down
      */
    private void moveUpOrDown (int pos, boolean up) {
        
        DebugLog.println
            ("AIPTC> before moveUpOrDown: up?" + up  +" pos: " + pos);
        DistManGUIUtils.debugComponentTree(this);
        
        int compCount = pathsPanel.getComponentCount();
        if (compCount == 0) return;
        
        // Each row holds a remove button, a type label and a path label;
        // every DMButton after the first component starts a new row.
        int row = 0;
        // Rows are counted by child order, not by gridy: each DMButton after the first child
        // starts a new row. With a button, type label and path label per row, children 0-2 are row
        // 0 and children 3-5 are row 1.
        for (int compIndex = 0; compIndex < compCount; compIndex++) {
            Component c = pathsPanel.getComponent(compIndex);
            if(compIndex != 0) {
              if(c instanceof DMButton) {
                row++;
              }
            }
            // Every component in a row at or after pos is shifted; moving up stops at gridy 0, so
            // no row gets a negative position.
            if (row >= pos) {
                GridBagConstraints gBC = pathsGBL.getConstraints(c);
                if (up) { // Move up a row
                    if (gBC.gridy > 0) {
                        gBC.gridy--;
                    }
                } else { // Move down a row
                    gBC.gridy++;
                }
                pathsGBL.setConstraints(c, gBC);
            }
        }
        
        DebugLog.println
            ("AIPTC> after moveUpOrDown: up?" + up + " pos: " + pos);
        DistManGUIUtils.debugComponentTree(this);
        
    }
    
    
    /** setVerticalConstraints 
      *
      * After pathsVector and pathsPanel have been adjusted, 
      * make sure the weighty is set for the last row,
      * all other rows must have a weighty of 0.0.
      */
    private void setVerticalConstraints () {
        
        int compCount = pathsPanel.getComponentCount();
        int numRows = pathsVector.size();
        if (compCount == 0) return;
        
        // Each row holds a remove button, a type label and a path label
        int row = 0;
        for (int compIndex = 0; compIndex < compCount; compIndex++) {
            Component c = pathsPanel.getComponent(compIndex);
            if (c instanceof JPanel) continue; // Skip dummyPanel, no change.
            if(compIndex != 0) {
              if(c instanceof DMButton) {
                row++;
              }
            }
            GridBagConstraints gBC = pathsGBL.getConstraints(c);
            if (row == numRows - 1) { // Last row
                gBC.weighty = 1.0;
                gBC.gridheight = GridBagConstraints.REMAINDER;
            } else {
                gBC.weighty = 0.0;
                gBC.gridheight = 1;
            }
            pathsGBL.setConstraints(c, gBC);
        }
        
    }

    

    /**
     * One listener for all controls, dispatching on the identity of the event source.
     */
    protected class ButtonEventHandler implements ActionListener {
        
        protected JPanel topPanel;
        
        public ButtonEventHandler (JPanel topPanel) {
            this.topPanel = topPanel;
        }

        public void actionPerformed(ActionEvent evt) {
            
            Object source = evt.getSource();
            
            if (source == fileBrowseButton) {
                
                // If the typed path does not exist, the chooser opens at its parent instead;
                // File.getParent gives null when the text has no parent part.
                String fieldText = fileField.getText();
                File fieldFile = new File (fieldText);
                if (!fieldFile.exists()) {
                    fieldText = fieldFile.getParent();
                }
                String fileChooserText =
                    launchFileChooser (fieldText,
                                       "AdvancedInstallPanel.cachedBrowseTitle",
                                       "AdvancedInstallPanel.cachedBrowseSelect",
                                       "AdvancedInstallPanel.cachedBrowseSelect");
                // A null result leaves the field unchanged.
                if (fileChooserText != null) {
                    fileField.setText(fileChooserText);
                }
                
            } else if (source == fileAddButton || source == fileField) {
                
                // Ensure there is no tilde
                fileField.setText(DistManUtils.replaceTilde(fileField.getText()));
                // Read back after the tilde replacement so the checks below use the replaced text.
                String fieldText = fileField.getText();
                
                // Ensure text is there
                if (fieldText == null || fieldText.equals("")) {
                    DistManGUIUtils.displayWarning
                        (msg("AdvancedInstallPanel.cachedEmptyWarning"));
                    return;
                }
                
                // Ensure no duplicates
                if (pathsVector.contains(fieldText.trim())) {
                    DistManGUIUtils.displayWarning
                        (msg("AdvancedInstallPanel.cachedDuplicateWarning",
                                            fieldText));
                    return;
                }
                
                // Ensure file exists
                int type = testPath(fieldText.trim());
                if (type == NOT_EXIST) {
                    DistManGUIUtils.displayWarning
                        (msg("AdvancedInstallPanel.cachedNotExistWarning",
                                            fieldText));
                    return;
                }
                
                // Looks good, add element
                addScrollElement(0, fieldText.trim(), true, true);
                
                
            } else {
                
                // Must be one of the remove buttons
                Enumeration elements = removeButtonsVector.elements();
                // The clicked button's index in removeButtonsVector is the row to remove, found by
                // counting during the enumeration.
                int removeCounter = 0;
                while (elements.hasMoreElements()) {
                    DMButton removeButton = (DMButton) elements.nextElement();
                    if (source == removeButton) removeScrollElement(removeCounter);
                    removeCounter++;
                }
                
            }
        }
    }



    public boolean okToContinue () { return true; }

    /**
     * An empty list is stored as null, matching the null case that init reads; otherwise the paths
     * are joined in row order through arrayToScalar.
     */
    public void commitChanges () {
        if (pathsVector.size() == 0) {
            cla.setCacheImages(null);
        } else {
            String cacheImages = DistManUtils.arrayToScalar(DistManUtils.vectorToArray(pathsVector));
            DebugLog.println("AIPTC> set to " + cacheImages);
            cla.setCacheImages(cacheImages);
        }
    }

    private int testPath(String path) {

	DebugLog.println("AIPTC> testPath " + path);
        if (path == null) {
	    return NOT_EXIST;
        }
        File file = new File (path);

	// The check of C:\ only writes to the debug log and does not affect the result.
	File testFile = new File ("C:\\");

	if (testFile.exists()) {
	  DebugLog.println("AIPTC> c:\\ exists");
	} else {
	  DebugLog.println("AIPTC> c:\\ does not exist");
	}
	DebugLog.println("AIPTC> file path is: " + file.getAbsolutePath());

	if (!file.exists()) {
	    DebugLog.println("AIPTC> does not exist\n");
	    return NOT_EXIST;
        }
        if (file.isDirectory()) {
	    return DIR;
        }

        // test if file is a valid image or text file
        InstallImageReader installImageReader = 
            new InstallImageReader(file);

        // An image is recognized only when testImage returns null; any other response, or an
        // IOException while opening or testing, classifies the path as an ordinary file.
        String responseString = null;
        try {
            installImageReader.openImage();
        
            responseString = installImageReader.testImage(true, false, false);
        } catch (IOException io) {
            responseString = "error";
        }

	if (responseString == null) {
	    return IMAGE;
        }

	return FILE;
    }
}
