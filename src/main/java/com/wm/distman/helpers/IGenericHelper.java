package com.wm.distman.helpers;

/**
 * <p>regroup base methods all helpers must implement</p>
 */
public interface IGenericHelper
{
    /**
     * <p>set the application id that might be required by some operations</p>
     * @param name is the application name
     */
    public void init(String name);
}
