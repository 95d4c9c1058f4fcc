package com.wm.distman.helpers;

/**
 * <p>regroups operation on the services</p>
 */
public interface IServiceHelperFactory
{
    /**
     * <p>retrieve the service helper object</p>
     * @return serviceHelper is the IServiceHelper object
     */
    public IServiceHelper createServiceHelper();
}
