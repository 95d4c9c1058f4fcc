package com.wm.distman.helpers;

/**
 * <p>regroups operations on the network such as listing active ports, etc.</p>
 */
public interface INetworkHelperFactory
{
    /**
     * <p>create the INetworkHelper object</p>
     * @return the INetworkHelper object
     */
    public INetworkHelper createNetworkHelper();
}
