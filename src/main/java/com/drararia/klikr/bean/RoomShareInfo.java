/*
 * Groups a RoomInfo with a device list and a learned-key list.
 */
package com.drararia.klikr.bean;

import java.util.List;

public class RoomShareInfo
{
	public RoomInfo roomInfo;
	public List<DeviceListBean> deviceList;
	public List<LearningBean> learnList;
}
