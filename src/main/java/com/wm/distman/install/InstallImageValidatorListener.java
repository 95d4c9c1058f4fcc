/*
 * Receives progress text and a percentage from the validator that validateImage creates.
 */
package com.wm.distman.install;

public interface InstallImageValidatorListener
{

	void setValidateText (String text, int percent);

} // end InstallImageValidatorListener
