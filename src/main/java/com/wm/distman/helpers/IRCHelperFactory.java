package com.wm.distman.helpers;

/**
 * <p>regroups operations for the init scripts</p>
 */
public interface IRCHelperFactory
{
    /**
     * <p>Factory constructor for the RC Helper to return the corresponding
     * helper for the DataMap file given</p>
     * @param nameValuePairs The list of name/value pairs
     * @return The helper to use to install the RC files
     */
    public IRCHelper createRCHelper(String[] nameValuePairs);
}
