/*
 * Plain holder for room, device and learned-key lists; GetInfoTask creates one in init and reads
 * it in insertData.
 */
package com.drararia.klikr.utils.parsetask;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.LearningBean;
import com.drararia.klikr.bean.RoomInfo;

import java.util.List;

public class ParseDataSource {
    public List<RoomInfo> roomList;
    public List<DeviceListBean> devList;
    public List<LearningBean> learnList;
}
