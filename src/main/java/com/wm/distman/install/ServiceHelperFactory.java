package com.wm.distman.install;

import com.wm.distman.helpers.IServiceHelper;
import com.wm.distman.helpers.IServiceHelperFactory;

/**
 * The helper class is loaded by name from implClassPath through GenericFactory.
 */
class ServiceHelperFactory extends GenericFactory implements IServiceHelperFactory
{
	/**
	 * The default constructor. The implementation class is set and can be initialized directly.
	 */
	ServiceHelperFactory()
	{
		implClassPath = "com.wm.distman.helpers.ServiceHelper";
	}
	/**
	 * Create an instance of a ServiceHelper object.
	 *@return The ServiceHelper object to use
	 *@throws UnsupportedOperationException when not running on Windows
	 */
	public IServiceHelper createServiceHelper()
	{
		// Service helper class only makes sense on Windows, so we can skip trying to instantiate
		// the ServiceHelper here when we don't need to.
		if(!DistManUtils.isWindows() && !DistManUtils.isWindows64())
			throw new UnsupportedOperationException();

		return (IServiceHelper) createGenericHelper(null, null);
	}
}
