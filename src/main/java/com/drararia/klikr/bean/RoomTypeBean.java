/*
 * Room type entry: id, image URL, name, type and default flag.
 */
package com.drararia.klikr.bean;

public class RoomTypeBean
{
	public int		type_id;
	public String	img_url;
	public String	type_name;
	public int		type	= 0;
	public int      isDefault;

}
