/*
 * An English resource bundle for the installer that holds fixed title and error strings plus four
 * font entries. getFont builds the font values once, when the class loads and the static contents
 * table is set up. The mode in effect at that moment decides the fonts.
 */
package com.wm.distman.install;

import java.awt.Font;
import java.util.ListResourceBundle;

/**
 *
 * @exclude
 */
public class InstallerMessages extends ListResourceBundle
{
    /**
     * In graphical mode, returns a SansSerif font of 12 or 14 points, bold or plain by key, and
     * null for any other key. When installerAccess is null or the install runs on the console, it
     * returns a holder with no font.
     */
    static public FontHolder getFont(String key) {
    	if (DistMan.installerAccess != null &&
    		!DistMan.installerAccess.isConsoleInstall()) {
    		if(key.equals("DistMan.defaultBoldFont"))   {
    			return new FontHolder(new Font("SansSerif", Font.BOLD, 12));  			
    		} else if(key.equals("DistMan.defaultFont")) {
    			return new FontHolder(new Font("SansSerif", Font.PLAIN, 12));   			
    		} else if(key.equals("DistMan.bannerFont")) {
    			return new FontHolder(new Font("SansSerif", Font.PLAIN, 14));    			
    		} else if(key.equals("DistMan.bannerBoldFont")) {
    			return new FontHolder(new Font("SansSerif", Font.BOLD, 14));
    		}
    		
    		return null;
    	}
    		
		return new FontHolder(null);    		
    }
    
    
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Installer strings for internationalization
     */
    public final static Object[][] contents = {
        {"DistMan.installMainTitle",
             "Software AG Installer"},
        {"DistMan.uninstallMainTitle",
             "Software AG Uninstaller"},
        {"DistManUtils.missingResourceError",
             "Missing {0}"},
        {"DistMan.bannerFont", getFont("DistMan.bannerFont")},
        {"DistMan.bannerBoldFont", getFont("DistMan.bannerBoldFont")},
        {"DistMan.defaultFont",  getFont("DistMan.defaultFont")},
        {"DistMan.defaultBoldFont",  getFont("DistMan.defaultBoldFont")},
    };
}
