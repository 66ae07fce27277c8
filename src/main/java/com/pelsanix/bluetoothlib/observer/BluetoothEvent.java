/*
 * Wraps an int event kind; the constructor accepts any value, not only START or STOP.
 */
package com.pelsanix.bluetoothlib.observer;

public class BluetoothEvent {

	public static final int START = 1;
	public static final int STOP = 2;
	
	public int type;
	
	public BluetoothEvent(int type) {
		this.type = type;
	}
}
