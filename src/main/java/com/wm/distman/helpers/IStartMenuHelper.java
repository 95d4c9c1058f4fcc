package com.wm.distman.helpers;

/**
 * <p>regroups operation on shortcuts (shellLink objects) in the start menu
 * of windows</p>
 */
public interface IStartMenuHelper extends IGenericHelper
{
}
