package com.quamemex.bustayo.event;

/**
 * Posted when a place is picked in a dialog; msg tells which field it is for.
 */
public class ItemSelectedEvent {
	public Object object;
	public String msg;

	public ItemSelectedEvent(Object object, String msg) {
		this.object = object;
		this.msg = msg;
	}
}
