package com.wm.distman.helpers;

import com.wm.distman.install.IInstallerAccess;

import java.io.File;

/**
 * <p>regroups operations for the init scripts</p>
 */
public interface IRCHelper extends IGenericHelper
{
    /**
     * <p>set the key value pairs to use</p>
     * @param pairs is the key/value pair list (key1,value1,key2,value2,etc..)
     */
    public void setKeyValuePairs(String[] pairs);

    /**
     * <p>retrieve the key/value pairs</p>
     * @return the key/value pair list
     */
    public String[] getKeyValuePairs(); 
    
    /**
     * <p>set the installer access object</p>
     * @param installerAccess is the installer access object
     */
    public void setInstallerAccess(IInstallerAccess installerAccess);
    
    /**
     * <p>retrieve the installer access object</p>
     * @return the installer access object
     */
    public IInstallerAccess getInstallerAccess(); 
    
    /**
     * <p>Get the name of the default RC init scripts directory for a 
     * system</p>
     * @return The name of the default RC Init directory
     */
    public String getDefaultInitRCDir();
    
    /**
     * <p>Get the name of the default RC start scripts directory for a 
     * system</p>
     * @return The name of the default RC Start directory
     */
    public String getDefaultStartRCDir();

    /**
     * <p>Get the name of the default RC stop scripts directory for a system</p>
     * @return The name of the default RC Stop directory
     */
    public String getDefaultStopRCDir();

    /**
     * <p>Check arguments passed to function and call arguments based
     * installation function for the system for which we are installing</p>
     * @param sourceFile source file to use to create the RC script
     * @param destDirInit already converted destination init directory
     * @param destDirStart already converted destination start directory
     * @param destDirStop already converted destination stop directory
     */
    public void createRCScript(File sourceFile, File destDirInit, 
                               File destDirStart, File destDirStop);

    /**
     * <p>Check arguments passed to function and call arguments based
     * installation function for the system for which we are installing 
     * removing</p>
     * @param sourceFile source file to use to create the RC script
     * @param destDirInit already converted destination init directory, if any
     * @param destDirStart already converted destination start directory, if
     * any
     */
    public void removeRCScript(
        File sourceFile, File destDirInit, File destDirStart);
}
