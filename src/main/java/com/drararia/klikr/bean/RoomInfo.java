/*
 * Holds one room's name, icon, type, owner, upload and share status, and display index, with two
 * flags that are not stored in the database; rooms sort by room_index.
 */
package com.drararia.klikr.bean;

public class RoomInfo implements Comparable
{
	public String	room_name	= "";
	public String	room_icon	= "";

	public String	site;
	public int		room_type;
	public String	unique_id	= "";
	public int		is_valid	= 1;
	public int		is_uploaded;
	public int		is_share;
	public String	create_time	= "";
	public String	reserved1;
	public int		room_index;
	public int		counts;
	public int		type		= 0;
	public int		lastDeviceId;


	public String user = "";
	public String local_id = "";
	// 下面2个字段用于辅助设置房间，不存于数据库中
	public boolean	isShow		= false;		// 是否处于删除房间编辑环境中
	public boolean	isShare		= false;		// 是否处于分享房间环境中
	

	@Override
	public int compareTo(Object another)
	{
		RoomInfo info = (RoomInfo) another;
		// Sorts ascending by subtraction: index 3 against 5 gives -2, so room 3 comes first.
		return room_index - info.room_index;
	}
	

}
