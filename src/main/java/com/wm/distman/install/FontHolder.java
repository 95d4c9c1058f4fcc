package com.wm.distman.install;

import java.awt.Font;

/**
 * Holds a font instance for an element on the screen.
 *
 */
public class FontHolder {

	/**
	 * Font for the item.
	 */
	public Font font;

	/**
	 * Constructor.
	 */
	public FontHolder(Font f) {
		// The field is public, so it can also change without the setter.
		font = f;
	}

	/**
	 * Set the font.
	 */
	public void setFont(Font f) {
		font = f;
	}

	/**
	 * Get the font.
	 */
	public Font getFont() {
		return font;
	}

}
