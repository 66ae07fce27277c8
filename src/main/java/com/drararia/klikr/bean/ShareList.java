/*
 * Wraps a list of RoomShareInfo entries under list.
 */
package com.drararia.klikr.bean;

import java.util.List;

public class ShareList
{
	public List<RoomShareInfo>	list;
}
