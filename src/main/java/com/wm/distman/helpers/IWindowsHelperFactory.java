package com.wm.distman.helpers;

/**
 * <p>regroups operation on windows specific methods</p>
 */
public interface IWindowsHelperFactory
{
    /**
     * <p>create the IWindowsHelper object</p>
     * @return windowsHelper is the IWindowsHelper object
     */
    public IWindowsHelper createWindowsHelper();
}
