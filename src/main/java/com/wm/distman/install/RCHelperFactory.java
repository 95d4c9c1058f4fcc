package com.wm.distman.install;

import com.wm.distman.helpers.IRCHelper;
import com.wm.distman.helpers.IRCHelperFactory;

class RCHelperFactory extends GenericFactory implements IRCHelperFactory
{
    RCHelperFactory()
    {
    	super();
    	implClassPath="com.wm.distman.helpers.RCHelper";
    }
	public IRCHelper createRCHelper(String[] args) {
		Class<?>[] parameterTypes = {args.getClass()};
		Object[] objs = {args};
		IRCHelper clsRef = (IRCHelper) createGenericHelper(parameterTypes, objs);
		if (clsRef == null)
				return null;
		else
			clsRef.setInstallerAccess(DistMan.installerAccess);

		return clsRef;		
	}
}
