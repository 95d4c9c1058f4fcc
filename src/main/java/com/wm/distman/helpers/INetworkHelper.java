package com.wm.distman.helpers;

/**
 * <p>regroups operations on the network such as listing active ports, etc.</p>
 */
public interface INetworkHelper extends IGenericHelper
{
    /**
     * <p>list all the active ports on the machine filter on the transport
     * specified</p>
     * @param tcp true to list TCP ports
     * @param udp true to list UDP ports
     * @return the list of active ports
     */
    public int[] listActivePorts(boolean tcp, boolean udp) 
            throws NetworkHelperException;

    /**
     * <p>returns only the TCP/IP ports actually in use</p>
     * @return the list of active ports
     */
    public int[] listActivePorts() 
            throws NetworkHelperException;
}
