/*
 * Plain holder for a room, a device and its learned keys. It has no constructor, so each field
 * stays null until a caller assigns it.
 */
package com.drararia.klikr.event;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;

import java.util.List;

public class DeleteData {
    public RoomInfo info;
    public DeviceListBean deviceBean;
    public List<LearningBean> learnList;
}
