/*
 * A Bluetooth device's name and MAC address as strings.
 */
package com.drararia.klikr.bean;

public class BleDevice
{
	public String name;
	public String mac;
}
