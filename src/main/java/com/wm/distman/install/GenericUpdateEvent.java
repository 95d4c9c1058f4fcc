package com.wm.distman.install;

/** The generic update event object. Used for indicating that something has
	changed and the gui can be updated.*/

public class GenericUpdateEvent {

	public Object object = null;
	public String type = null;
	public int stepsValue = -1;
	public int stepsMax = -1;
	public long largeValue = -1;
	public long largeMax = -1;


	/**
	 * Each constructor sets only one pair: the int steps or the long values. The other pair stays
	 * -1 and object stays null.
	 */
	public GenericUpdateEvent(String type, int stepsValue, int stepsMax) {
		this.type = type;
		this.stepsValue = stepsValue;
		this.stepsMax = stepsMax;

	}

	public GenericUpdateEvent(String type, long largeValue, long largeMax) {
		this.type = type;
		this.largeValue = largeValue;
		this.largeMax = largeMax;

	}

}
