package com.wm.distman.install;

/**
 * An installer engine generates installer engine exceptions whenever
 * it encounters problems
 *
 */
public class InstallerEngineException extends Exception {

    /** @exclude */
	private static final long serialVersionUID = 1L;

	/**
	 * These constructors mirror those of Exception, so a cause can be wrapped, as
	 * InstallerEngineFactory does with IllegalAccessException.
	 */
	public InstallerEngineException() {
    }

    public InstallerEngineException(String message) {
        super(message);
    }

    public InstallerEngineException(String message,
                                    Throwable t) {
        super(message, t);
    }

    public InstallerEngineException(Throwable throwable) {
        super(throwable);
    }

}
