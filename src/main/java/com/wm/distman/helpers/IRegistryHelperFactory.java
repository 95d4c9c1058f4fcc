package com.wm.distman.helpers;

/**
 * <p>regroups operation on the windows registry</p>
 */
public interface IRegistryHelperFactory
{
    /**
     * <p>retrieve the registry helper object</p>
     *
     * @return registryHelper is the IRegistryHelper object
     */
    public IRegistryHelper createRegistryHelper();
}
