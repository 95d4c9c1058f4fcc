/*
 * Builds IFileHelper objects through GenericFactory, using implClassPath as the implementation
 * class and the File as the only constructor argument.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;
import com.wm.distman.helpers.IFileHelperFactory;

import java.io.File;

/**
 * Factory for getting your hands on a IFileHelper object.
 */
class FileHelperFactory extends GenericFactory implements IFileHelperFactory {

	FileHelperFactory()  {
		super();
		this.implClassPath = "com.wm.distman.helpers.FileHelper";
	}
	
	/* (non-Javadoc)
	 * @see com.wm.distman.helpers.IFileHelperFactory#createFileHelper(java.io.File)
	 */
	public IFileHelper createFileHelper(File file) {
		// A null file yields null instead of a helper.
		if (file == null) {
			return null;
		}
		// The argument type is the file's runtime class, not File itself.
		Class[] argClasses = {file.getClass()};
		Object[] args = {file};
		return (IFileHelper) createGenericHelper(argClasses, args);
	}
}
