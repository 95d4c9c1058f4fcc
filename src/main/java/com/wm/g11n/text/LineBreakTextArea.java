package com.wm.g11n.text;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JTextArea;

/**
 * A JTextArea whose overrides here pass straight to the superclass or do nothing. Wrapping follows
 * JTextArea's own setLineWrap and setWrapStyleWord settings.
 */
public class LineBreakTextArea extends JTextArea {

	public boolean isOpaque() { return super.isOpaque(); }
	
	/**
	 * The argument is ignored, and getWrapping always answers true whatever was passed.
	 */
	public void setWrapping(boolean p_bWrapping) { }
	public boolean getWrapping() { return true; }
	
	public void setWrapStyleWord(boolean p_bWrapWord) { super.setWrapStyleWord(p_bWrapWord); }
	public boolean getWrapStyleWord() { return super.getWrapStyleWord(); }

	public void setLineWrap(boolean wrap) { super.setLineWrap(wrap); }

	public void setOpaque(boolean opaque) { super.setOpaque(opaque); }

	/**
	 * Resizes this component so that it has width <code>width</code> and height <code>height</code>.
	 *
	 * @param      width   the new width of this component in pixels.
	 * @param      height  the new height of this component in pixels.
	 * @see        java.awt.Component#getSize
	 */
	public void setSize(int width, int height) { super.setSize(width, height); }

	/**
	 * Resizes this component so that it has width <code>width</code> and height <code>height</code>.
	 *
	 * @param      d   - the dimension specifying the new size
	 *             of this component.
	 * @see        java.awt.Component#setSize
	 */
	public void setSize(Dimension d) { super.setSize(d.width, d.height); }
	
	/**
	 * Returns true if the minimum size has been set explicitly with
	 * setMinimumSize().
	 */
	public boolean isMinimumSizeSet() { return super.isMinimumSizeSet(); }

	public void setMinimumSize(Dimension minimumSize) { super.setMinimumSize(minimumSize); }

	public Dimension getMinimumSize() { return super.getMinimumSize(); }
  
  public void setPreferredSize(Dimension preferredSize) { super.setPreferredSize(preferredSize); }
  
  public Dimension getPreferredSize() { return super.getPreferredSize(); }
	
	public int getRows() { return super.getRows(); }

	/**
	 * The argument is ignored, and getForceTrimLongStrings always answers false.
	 */
	public void setForceTrimLongStrings(boolean p_ForceTrim) { }

  /** Sets the locale that is used to break lines */
  public void setLocale(Locale p_Locale) { super.setLocale(p_Locale); }

	public boolean getForceTrimLongStrings() { return false; }

  public void setFont(Font font) { super.setFont(font); }

	public void resetWidth() {  }


}
