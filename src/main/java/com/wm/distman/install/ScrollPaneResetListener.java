/*
 * Scrolls a JViewport back to its top-left corner once, on the first change event that shows it
 * scrolled down with a non-empty view. It then stays inactive until setResetScrollBar(true)
 * re-arms it.
 */
package com.wm.distman.install;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScrollPaneResetListener implements ChangeListener {

	boolean resetScrollBar = true;
	
	public ScrollPaneResetListener() {

	}
	
	public boolean getResetScrollBar () {
		return resetScrollBar;
	}
	
	public void setResetScrollBar(boolean resetScrollBar) {
		this.resetScrollBar = resetScrollBar;
	}
	
	public void stateChanged(ChangeEvent e) {
		if (!resetScrollBar)
			return;
		
		JViewport jVP = (JViewport)e.getSource();
		Point p = jVP.getViewPosition();
		Rectangle r = jVP.getViewRect();

		if ((p.y == 0) || (r.height == 0) || (p.y != r.y) || (!resetScrollBar)) {
			return;
		}
		
		// Cleared before setViewPosition, so the change event that call fires returns early.
		resetScrollBar = false;
		jVP.setViewPosition(new Point (0, 0));
	}

}
