/*
 * Creates the registry helper, but only on Windows, and wraps it in a second helper built from it
 * when the registryHelperWrapper feature is enabled.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IRegistryHelper;
import com.wm.distman.helpers.IRegistryHelperFactory;

class RegistryHelperFactory extends GenericFactory implements IRegistryHelperFactory
{
	RegistryHelperFactory()
	{
		super();
		implClassPath = "com.wm.distman.helpers.RegistryHelper";
	}
    public IRegistryHelper createRegistryHelper()
    {
        // Non-Windows hosts throw here, before any helper is created.
        if(!DistManUtils.isWindows() && !DistManUtils.isWindows64())
            throw new UnsupportedOperationException();

        IRegistryHelper rh = (IRegistryHelper)createGenericHelper(null, null);

        // With the feature on, a null rh skips the wrapper and null is returned.
        if(installerAccess.isFeatureEnabled("registryHelperWrapper")) {
            IRegistryHelper rhw = null;

            if (rh != null) {
                // temporarily switch the implementation class to build the wrapper around rh
                String tmp = implClassPath;
                implClassPath = "com.wm.distman.helpers.RegistryHelperWrapper";
                rhw = (IRegistryHelper)createGenericHelper(new Class<?>[]{IRegistryHelper.class}, new Object[]{rh});
                // Restores the class name so later calls create the plain helper again.
                implClassPath = tmp;
            }

            return rhw;
        } else {
            return rh;
        }
    }
}
