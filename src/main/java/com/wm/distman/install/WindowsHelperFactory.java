/*
 * Creates IWindowsHelper objects through the inherited createGenericHelper, after the constructor
 * sets implClassPath to the helper implementation's class name.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IWindowsHelper;
import com.wm.distman.helpers.IWindowsHelperFactory;

class WindowsHelperFactory extends GenericFactory implements IWindowsHelperFactory {


	// constructor
	WindowsHelperFactory() {
		super();
		// initialize the implementation class path
		implClassPath = "com.wm.distman.helpers.WindowsHelper";
	}
		
	public IWindowsHelper createWindowsHelper() {
		// The cast throws ClassCastException if the created object does not implement
		// IWindowsHelper.
		return (IWindowsHelper) createGenericHelper(null, null);
	}
}
