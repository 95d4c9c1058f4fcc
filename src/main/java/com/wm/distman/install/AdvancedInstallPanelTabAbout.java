package com.wm.distman.install;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvancedInstallPanelTabAbout extends AdvancedInstallPanelTab {
    
    public AdvancedInstallPanelTabAbout (JPanel parentPanel, 
                                         Hashtable disableHash,
                                         ActionListener enterHandler) {
        this.disableHash = disableHash;
	this.parentPanel = parentPanel;
    }

    public void init () { }
    
    public void populateGUI () {
        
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
        gBC.insets = new Insets(0,6,12,6);

        String versionString =
            DistMan.installerAccess.getInstallerVersion(true);
        // Drops the leading "Version " prefix, whose length is 8, so "Version X" becomes "X"
        // before the parts are extracted.
        if (versionString.startsWith("Version ")) {
            versionString = versionString.substring(8);
        }
        // vInfo needs at least five entries, which are joined with dots, so {"6","1","0","0","42"}
        // yields the build text 6.1.0.0.42.
        String[] vInfo =
            DistManUtils.extractVersionStrings(versionString);
        StringBuffer vSB = new StringBuffer ();
        vSB.append(vInfo[0]).append(".").append(vInfo[1]).append(".");
        vSB.append(vInfo[2]).append(".").append(vInfo[3]).append(".");
        vSB.append(vInfo[4]);

        String installerLabel;
        if (installerAccess.isInstaller()) {
            installerLabel = msg("AdvancedInstallPanel.aboutText1");
        } else {
            installerLabel = msg("AdvancedInstallPanel.aboutText4");
        }
        String releaseName = msg("DistMan.releaseLabel");
        String releaseLabel = 
            msg("AdvancedInstallPanel.aboutText1Release",releaseName);
        String buildLabel =
            msg("AdvancedInstallPanel.aboutText1Build",vSB.toString());

        DMLabel text1Label = new DMLabel (installerLabel);
        // The first label takes only RESETX so it stays on row 0; each later row adds DOWN to step
        // below the previous one.
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX);
        addElement(text1Label, gBL, gBC);
        DMLabel text1LabelRelease = new DMLabel (releaseLabel);
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(text1LabelRelease, gBL, gBC);
        DMLabel text1LabelBuild = new DMLabel (buildLabel);
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(text1LabelBuild, gBL, gBC);

        // Fall back through the known version properties
        String javaVersion = System.getProperty("java.fullversion");
        // An empty string is treated like a missing property, so the search goes java.fullversion,
        // then java.runtime.version, then the standard java.version.
        if (javaVersion == null || javaVersion.equals("")) {
            javaVersion = System.getProperty("java.runtime.version");
        }
        if (javaVersion == null || javaVersion.equals("")) {
            javaVersion = System.getProperty("java.version");
        }
        DMLabel jvmVersionLabel = 
            new DMLabel (DistManUtils.msg(resourceBundle,
                                          "AdvancedInstallPanel.aboutText2",
                                           javaVersion));
        // From here on, the constraints left by the build label are reused without
        // makeAloneConstraints and only moved to a new row.
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(jvmVersionLabel, gBL, gBC);

        DMLabel jvmHomeLabel = 
            new DMLabel (DistManUtils.msg(resourceBundle,
                                          "AdvancedInstallPanel.aboutText3",
                                           System.getProperty("java.home")));
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(jvmHomeLabel, gBL, gBC);

        DMLabel copyrightLabel1 = makeDMLabel("DistMan.copyright1");
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(copyrightLabel1, gBL, gBC);

        DMLabel copyrightLabel2 = makeDMLabel("DistMan.copyright2");
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(copyrightLabel2, gBL, gBC);

        gBC.insets = new Insets(0,6,0,6);
        DMLabel copyrightLabel3 = makeDMLabel("DistMan.copyright3");
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(copyrightLabel3, gBL, gBC);

        addURLLabel(gBL,gBC,parentPanel,
                    "DistMan.copyrightURL","DistMan.copyrightBrowserText");

        gBC.insets = new Insets(0,6,0,6);
        DMLabel copyrightLabel4 = makeDMLabel("DistMan.copyright4");
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(copyrightLabel4, gBL, gBC);

        addURLLabel(gBL,gBC,parentPanel,
                    "DistMan.copyrightURL","DistMan.copyrightBrowserText");
        
        // The closing filler panel gets weights of 1.0 and fill BOTH so it absorbs all extra
        // space, keeping the labels packed at the top left.
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        gBC.insets = new Insets(0,0,0,0);
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(new DMPanel(), gBL, gBC);        
    }

    public boolean okToContinue () { return true; }
    
    public void commitChanges () { }
    
    /**
     * Adds one URL row below the current row: a clickable, focusable label when a browser can be
     * found, otherwise the raw URL text as a plain label.
     */
    private void addURLLabel (GridBagLayout gBL, GridBagConstraints gBC,
                              Component parentPanel,
                              String urlTextKey, String urlLabelTextKey) {
        
	if (BrowserLauncher.isBrowserInPath()) {
	    gBC.insets = new Insets(0,8,12,6);
	    JLabel urlLabel = makeLabel(urlLabelTextKey);
	    adjustConstraints(gBC, RESETX | DOWN);
	    addElement(urlLabel, gBL, gBC);

            // If the bundle text for urlTextKey is not a valid URL, the error is only logged and
            // both listeners are built with a null url.
            URL url = null;
            try {
                url = new URL
                    (DistManUtils.msg(installerAccess.getClientResourceBundle(),
                                      urlTextKey));
            } catch (MalformedURLException mue) {
                DebugLog.println("AIPTA> malformed URL Exception: " + mue);
            }
	    LabelURLMouseListener luml =
		new LabelURLMouseListener (installerAccess,
                                           parentPanel, url);
	    LabelURLKeyListener lukl =
		new LabelURLKeyListener (installerAccess, 
                                         parentPanel, url);

	    urlLabel.addMouseListener(luml);
	    // JLabel is not focusable by default; making it focusable lets the key listener receive
	    // key presses.
	    urlLabel.setFocusable(true);
	    urlLabel.addKeyListener(lukl);
	} else {
	    // Without a browser, the URL itself is shown, read through makeDMLabel from urlTextKey,
	    // with wider left and right insets than the link form.
	    gBC.insets = new Insets(0,12,12,12);
	    DMLabel urlLabel = makeDMLabel(urlTextKey);
	    adjustConstraints(gBC, RESETX | DOWN);
	    addElement(urlLabel, gBL, gBC);
	}
        
    }
    
}
