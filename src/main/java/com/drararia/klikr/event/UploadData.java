/*
 * Holder for a room, a single device, a device list and learned keys. It has no constructor, so
 * unassigned fields stay null.
 */
package com.drararia.klikr.event;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;

import java.util.List;

public class UploadData {
    public RoomInfo info;
    public DeviceListBean deviceBean;
    public List<DeviceListBean> deviceList;
    public List<LearningBean> learnList;
}
