/*
 * Checks a chosen install image file and returns null when it passes, or a message when its path
 * is blank or, on Windows, its name holds any illegal filename character.
 */
package com.wm.distman.install;

import java.io.File;

public class InstallImageCommon extends GenericClientSide {

    public InstallImageCommon() {
	super();
    }

    public String testImage(File imageFile) {
	if (imageFile == null) return null;
	String imageFilename = imageFile.getAbsolutePath();
	if (imageFilename == null || imageFilename.equals("")) {
	    return msg("AdvancedInstallPanel.imageIsBlank");
	}
	
	if (DistManUtils.isAnyWindows()) {
	    // Only the trimmed last name is checked, so characters in parent directories are ignored.
	    String name = imageFile.getName().trim();
	    String illegalChars = InstallerClientGlobals.ILLEGAL_WINDOWS_FILENAME_CHARS;
	    for (int i = 0; i < illegalChars.length(); i++) {
		if (name.indexOf(illegalChars.charAt(i)) != -1) {
		    return msg("AdvancedInstallPanel.incorrectFilename", name, illegalChars);
		}
	    }
	}
	return null;
    }
}
