package com.wm.distman.helpers;

/**
 * <p>regroups operation on shortcuts (shellLink objects) in the start menu
 * of windows.</p>
 */
public interface IStartMenuHelperFactory
{
    /**
     * <p>retrieve the start menu helper object</p>
     * @return startMenuHelper is the IStartMenuHelper object
     */
    public IStartMenuHelper createStartMenuHelper();
}
