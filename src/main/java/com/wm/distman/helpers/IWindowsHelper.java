package com.wm.distman.helpers;

/**
 * <p>regroups operation on windows specific methods</p>
 */
public interface IWindowsHelper extends IGenericHelper
{
    /**
     * <p>return the installation location of the windows directory</p>
     * @return windowsLocation is the windows directory
     */
    public String getWindowsDirectory();
    
    /**
     * <p>return the dos 8.3 path name for the long path name</p>
     * @param longPath is the long path from which to produce the dos 8.3 path
     * name
     * @return shortPath is the dos 8.3 equivalent of the long path name
     */
    public String getShortPathName(String longPath);
    
    /**
     * <p>Determines whether the user is a member of the Administrators group
     * for the local computer.</p>
     * @return true for the user to be an administrator, false otherwise
     */
    public boolean isUserAnAdmin();
}
