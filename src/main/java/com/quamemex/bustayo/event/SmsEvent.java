/*
 * Wraps a single PIN string, given to the constructor, in one object.
 */
package com.quamemex.bustayo.event;

public class SmsEvent {
	public String pin;
	
	public SmsEvent(String pin) {
		this.pin = pin;
	}
}
