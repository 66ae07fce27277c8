/*
 * Plain holder for a device, a room list and learned keys. The fields are assigned directly and
 * stay null until set.
 */
package com.drararia.klikr.event;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;

import java.util.List;

/**
 * 类描述：刷新界面event
 */
public class UpdateEvent {
    public DeviceListBean deviceBean;
    public List<RoomInfo> roomList;
    public List<LearningBean> learnList;
}
