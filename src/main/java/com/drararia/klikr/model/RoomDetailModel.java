/*
 * Model for a room's devices, built from a list view and DeviceListBean list; the constructor
 * stores neither.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class RoomDetailModel {

	public RoomDetailModel(IListView listView, List<DeviceListBean> deviceList) {

	}

}
