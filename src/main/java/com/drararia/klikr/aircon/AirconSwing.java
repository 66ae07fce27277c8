/*
 * Swing entry: an id, a display name, and one command fragment.
 */
package com.drararia.klikr.aircon;

public class AirconSwing
{
	public int		id;
	public String	name;
	public String	cmd;
}
