/*
 * Connection that lists products as a raw List, which can throw ProvisioningException, and can be
 * closed.
 */
package com.wm.distman.install;

import java.util.List;

public interface IProvisioningSourceConnection {

    public List getProductsList() throws ProvisioningException;

    public void close();
}
