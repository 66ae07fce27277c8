/*
 * Device type entry: ids, image URL, name, type and default flag.
 */
package com.drararia.klikr.bean;

public class DeviceTypeBean
{
	public int		type_id;
	public int		ir_type;
	public String	img_url;
	public String	type_name;
	public int		type	= 0;
	public int      isDefault;

}
