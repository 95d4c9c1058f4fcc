/*
 * Creates an IRCHelper from the given argument array through createGenericHelper, then hands it
 * DistMan's installer access; returns null if no helper was created.
 */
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
		// The array's own class is the single parameter type, so creation is asked for with a
		// String[] argument.
		Class<?>[] parameterTypes = {args.getClass()};
		Object[] objs = {args};
		IRCHelper rcHelper = (IRCHelper) createGenericHelper(parameterTypes, objs);
		if (rcHelper == null)
				return null;
		else
			rcHelper.setInstallerAccess(DistMan.installerAccess);

		return rcHelper;		
	}
}
