/*
 * Creates the Start Menu helper named by implClassPath through the generic factory, on Windows
 * only.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IStartMenuHelper;
import com.wm.distman.helpers.IStartMenuHelperFactory;

/** 
  * Makes Start Menu helpers; only supported on Windows.
  */
class StartMenuHelperFactory extends GenericFactory implements IStartMenuHelperFactory
{
    
    //-------------------------------------------------------------------------
    StartMenuHelperFactory () {
        // Implementation class used by createGenericHelper.
        this.implClassPath = "com.wm.distman.helpers.StartMenuHelper";
    }
    
    //-------------------------------------------------------------------------
    @Override
    public IStartMenuHelper createStartMenuHelper() {
        // Any other platform gets an UnsupportedOperationException instead of a helper.
        if (DistManUtils.isWindows() || DistManUtils.isWindows64()) {
            return (IStartMenuHelper) this.createGenericHelper(null, null);
        } 
      	throw new UnsupportedOperationException();
    }
}
