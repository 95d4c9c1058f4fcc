package com.wm.distman.install;

/**
 * Exception thrown if an error is encountered during provisioning.
 */
public class ProvisioningException extends Exception {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a <code>ProvisioningException</code>.
	 */
	public ProvisioningException(){
		super();
	}
	
	/**
	 * Creates a <code>ProvisioningException</code> with the specified message.
	 * @param message the message
	 */
	public ProvisioningException(String message){
		super(message);
	}

	/**
	 * Creates a <code>ProvisioningException</code> with the specified cause.
	 * @param throwable the Throwable cause
	 */
	public ProvisioningException(Throwable throwable){
		super(throwable);
	}

	/**
	 * Creates a <code>ProvisioningException</code> with the specified message and cause.
	 * @param message the message
	 * @param throwable the Throwable cause
	 */
	public ProvisioningException(String message, Throwable throwable){
		super(message, throwable);
	}
	
	/**
	 * Convenience method to construct a useful description of the exception.
	 * @return non null description
	 */
	public String toString(){
		Throwable cause = getCause();
		String s = super.toString();
		if(cause == null)
			if(s != null)
				return s;
			else
				return "Null message used for ProvisioningException";
		// With a cause, its own text is appended, e.g.
		// "com.wm.distman.install.ProvisioningException: copy failed Caused by throwable :
		// java.io.IOException: disk full".
		if(s != null)
			return s + " Caused by throwable : " + cause.toString();
		else
			return "Null message used for ProvisioningException";
	}
}
