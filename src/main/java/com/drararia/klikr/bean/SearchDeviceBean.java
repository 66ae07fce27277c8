/*
 * Named, numbered search result; lists sort by name ignoring case, so "ac" and "AC" compare equal.
 */
package com.drararia.klikr.bean;

public class SearchDeviceBean implements Comparable<SearchDeviceBean>
{
	public String	name;
	public int		id;

	@Override
	public int compareTo(SearchDeviceBean another)
	{

		return name.compareToIgnoreCase(another.name);
	}
}
