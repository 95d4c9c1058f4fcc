package com.wm.distman.install;

/**
 * Class for handling display of Installer Errors
 *
 */
public class InstallerError {   
	
	/* Level ERROR */
	public static final int ERROR =  0;
	
	/* Level WARNING */
	public static final int WARNING =  1;
	
	/* Level INFORMATION */
	public static final int INFORMATION =  2;

	/* Product/component name */
	private String product;
	
	/* Error level */
	private int level;
	
	/* Error message */
	private String message;

	/**
	 * Constructs an installer error.
	 * 
	 * @param product the product or component name.
	 * @param level ERROR/WARNING/INFORMATION constants are from theabove
	 * @param message the message.
	 */
	public InstallerError(String product, int level, String message){
		// level is stored as given and is not checked against ERROR, WARNING or INFORMATION. There
		// are no setters, so an instance does not change after construction.
		this.product = product;
		this.level = level;
		this.message = message;
	}

	/**
	 * @return the product name
	 */
	public String getProductName() {
		return product;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
