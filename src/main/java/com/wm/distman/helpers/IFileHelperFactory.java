package com.wm.distman.helpers;

import java.io.File;

/**
 * <p>regroups operations on a file object such as link, symbolic link, 
 * chmod, etc.</p>
 */
public interface IFileHelperFactory
{
    /**
     * <p>create the IFileHelper object</p>
     * @param file is the file to use
     * @return the IFileHelper object
     */
    public IFileHelper createFileHelper(File file);
}
