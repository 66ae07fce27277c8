/*
 * Mode entry: an id, a display name, and command fragments for getTotalCmd.
 */
package com.drararia.klikr.aircon;

public class AirconMode
{
	public int		id;
	public String	name;
	public String[] cmd;
}
