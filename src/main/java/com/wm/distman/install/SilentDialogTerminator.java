/*
 * Ends the installer with Cleanup.exit(1) when a visible modal dialog stays open too long. run
 * checks once per second and counts only consecutive seconds in which a dialog is found. activate
 * is a separate path run on the caller's thread that exits after delaySeconds seconds whatever is
 * on screen. Both paths share the delay and the counter through synchronized accessors, so the
 * delay can be changed while either is waiting.
 */
package com.wm.distman.install;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

public class SilentDialogTerminator extends Thread {
	/**
	 * In activate, a delay of 0 skips the wait and exits at once.
	 */
	public static final int BEHAVIOUR_EXIT_IMMEDIATELY = 0;
	/**
	 * activate returns straight away for this value; in run, any negative delay skips the loop and
	 * exits immediately.
	 */
	public static final int BEHAVIOUR_DISPLAY_ERROR_NO_DELAY = -1;
	private int delaySeconds;
	private int delayCount;

	public SilentDialogTerminator(int delaySeconds) {
		super("Silent Dialog Terminator");
		this.delaySeconds = delaySeconds;
	}
	public synchronized int getDelaySeconds() {
		return delaySeconds;
	}
	public synchronized void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}
	public synchronized int getCountSeconds() {
		return delayCount;
	}
	public synchronized void setCountSeconds(int delayCount) {
		this.delayCount = delayCount;
	}
	public void run() {
		setCountSeconds(0);
		Dialog modalDialog = null;
		// The counter resets on any second with no dialog, so a delay of 2 needs three consecutive
		// checks that find one.
		while(getCountSeconds() <= getDelaySeconds()) {
			try {
				Thread.sleep(1000);
			} catch(InterruptedException ie) {}
			modalDialog = foundModalDialog();
			if(modalDialog != null) {
				// We'll only count if we find a modal dialog
				setCountSeconds(getCountSeconds() + 1);
			} else {
				// Just reset the counter
				setCountSeconds(0);
			}
		}
		// modalDialog holds the result of the last check and is disposed before the exit.
		if(modalDialog != null) {
			DebugLog.println("SDT> dispose of dialog");
			modalDialog.dispose();
		}
		DebugLog.println("SDT> terminate installer because of dialog box");
		Cleanup.exit(1);
	}
	/**
	 * Returns the first visible modal Dialog among the windows owned by each frame, or null; only
	 * frame-owned windows are searched.
	 */
	private Dialog foundModalDialog() {
		Frame [] topFrames = java.awt.Frame.getFrames();
		if(topFrames == null)
			return null;
		for(int i=0; i < topFrames.length; i++) {
			Window [] windows = topFrames[i].getOwnedWindows();
			if(windows != null) {
				for(int j=0; j < windows.length; j++) {
					Dialog d = null;
					if (windows[j] instanceof JDialog)
						d = (Dialog) windows[j];
					if (windows[j] instanceof Dialog)
						d = (Dialog) windows[j];
					if(d != null && d.isVisible()) {
						if(d.isModal()) {
							DebugLog.println("SDT> found modal dialog box");
							return d;
						}
					}
				}
			}
		}
		return null;
	}

	public void activate() {
		if(getDelaySeconds() == BEHAVIOUR_DISPLAY_ERROR_NO_DELAY)
			return;
		// If the delay becomes negative while waiting, the method returns without exiting.
		while(getCountSeconds() < getDelaySeconds()) {
			try {
				Thread.sleep(1000);
			} catch(InterruptedException ie) {}
			// Listen for runtime changes to this value
			if(getDelaySeconds() < 0) {
				// Give up.
				return;
			}

			setCountSeconds(getCountSeconds() + 1);
		}
		Cleanup.exit(1);
	}
}
