/*
 * Settings row: an id, a name, and flags marking option rows and title rows.
 */
package com.drararia.klikr.bean;

public class SettingItem
{
	public int		id;
	public String	name;
	public boolean	isOption	= false;
	public boolean	isTitle		= false;
}
