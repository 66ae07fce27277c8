package com.pelsanix.bluetoothlib.xlib;

/**
 * Range given by location and length
 */
public class XRange {

	/**
	 * Both default to 0, so a new XRange is empty and starts at location 0.
	 */
	public int location = 0;
	public int length = 0;
}
