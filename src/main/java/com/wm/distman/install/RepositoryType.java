package com.wm.distman.install;

/**
* Enum that identifies various types of repositories.
*
*/
public enum RepositoryType {
	/**
	 * Reordering these constants changes their ordinal() and values() order.
	 */
	Sandbox,
	CommandCentral,
	/** Repository represents a local location **/
	Local,
	/** Repository location type is unknown **/
	Unknown;	
}
