/*
 * Callback that receives GenericUpdateEvent notices so a listener can refresh what it shows.
 */
package com.wm.distman.install;

public interface GenericUpdateListener {
	public void actionPerformed(GenericUpdateEvent e);

}
