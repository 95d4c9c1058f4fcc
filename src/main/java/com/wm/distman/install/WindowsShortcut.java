package com.wm.distman.install;

import java.io.File;

/** 
* Describes a Windows shortcut.
*/
public class WindowsShortcut {
	public String shortcutName;												//name of shortcut
	public int csidl;																	//constant special item ID list
	public String args;																//command line arguments passed to the executable (target)
	public String description;												//description for shortcut
	public int iconID;																//id of icon in iconPathFile
	public File targetPathFile;												//exe pointed to by shortcut
	public File folderPathFile;												//directory where shortcut goes
	public File iconPathFile;													//file that icon is stored in
	public File workingDirFile;												//working directory when shortcut is executed

	public WindowsShortcut(String shortcutName, File targetPathFile) {
		this(shortcutName, targetPathFile, null);
	}

	public WindowsShortcut(	String shortcutName, 
													File targetPathFile, 
													File folderPathFile)
	{
		// With no icon given, the icon file is null and the icon ID is 0.
		this(shortcutName, targetPathFile, folderPathFile, null, 0);
	}

	public WindowsShortcut(	String shortcutName, 
													File targetPathFile, 
													File folderPathFile, 
													File iconPathFile, 
													int iconID)
	{
		// Every shorter constructor ends here. They leave args, working directory and description
		// null and set csidl to 23.
		this(shortcutName, targetPathFile, folderPathFile, iconPathFile, iconID, null, null, null, 23);
	}

	public WindowsShortcut(	String shortcutName, 
													File targetPathFile, 
													File folderPathFile, 
													File iconPathFile, 
													int iconID, 
													String args, 
													File workingDirFile, 
													String description, 
													int csidl)
	{
		// No argument is checked, so any field may be null. toString prints a null file as "null".
		this.shortcutName = shortcutName;
		this.targetPathFile = targetPathFile;
		this.folderPathFile = folderPathFile;
		this.iconPathFile = iconPathFile;
		this.iconID = iconID;
		this.args = args;
		this.workingDirFile = workingDirFile;
		this.description = description;
		this.csidl = csidl;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("shortcutName=").append(shortcutName);
		sb.append(",targetPathFile=").append(targetPathFile == null ? "null" : targetPathFile.getAbsolutePath());
		// The folder is printed with getPath, so a relative folder stays relative. The other paths
		// are printed in absolute form.
		sb.append(",folderPathFile=").append(folderPathFile == null ? "null" : folderPathFile.getPath());
		sb.append(",iconPathFile=").append(iconPathFile == null ? "null" : iconPathFile.getAbsolutePath());
		sb.append(",iconID=").append(Integer.toString(iconID));
		sb.append(",args=").append(args);
		sb.append(",workingDirFile=").append(workingDirFile == null ? "null" : workingDirFile.getAbsolutePath());
		sb.append(",description=").append(description);
		sb.append(",csidl=").append(Integer.toString(csidl));
		return sb.toString();
	}
}
