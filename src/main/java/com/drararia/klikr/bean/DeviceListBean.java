/*
 * Holds one device record: type and model ids, ownership and upload or share flags, a display name
 * and icon, a Bluetooth MAC and pin code, local and room identifiers, and UI-only click and show
 * flags. Most string fields start as empty strings, but remark, dev_icon and last_opter_time start
 * as null.
 */
package com.drararia.klikr.bean;

public class DeviceListBean implements Comparable
{
	public int		dev_state;					// 0为本地、1已上传、2其他账号下载
	public int		type_id;
	public int		ir_type;
	public int		is_valid;					// dev=1,;del=0
	public int		is_uploaded;				// 0,no,1,yes
	public int		is_share;
	public int		model_id;
	public int		picId;
	public String	remark;
	public String	unique_id	= "";			// 账号
	public String	dev_name	= "";
	public String	dev_mac		= "";			// 用于保存蓝牙MAC地址
	public String	create_time	= "";
	public String	dev_icon;
	public String	pin_code	= "";
	public String	background	= "";
	public int		type		= 0;
	public String	name		= "";
	public boolean	isClick		= false;

	public boolean	isShare		= false;

	public String	brand		= "";			// 组装命令用
	public String	user		= "";			// 上传用

	public String	local_id	= "";
	public String	room_local	= "";
	public String	last_opter_time;

	public boolean isShow =false;

	public DeviceListBean()
	{

	}

	/**
	 * Sets only the display name; every other field keeps its default.
	 */
	public DeviceListBean(String name)
	{
		this.name = name;
	}

	@Override
	public int compareTo(Object another)
	{
		DeviceListBean info = (DeviceListBean) another;
		return 0;
	}
}
