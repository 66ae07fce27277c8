/*
 * Model for device types, built from a list view and DeviceTypeBean list; the constructor stores
 * neither.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.DeviceTypeBean;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class SelectDeviceModel {

	public SelectDeviceModel(IListView listView, List<DeviceTypeBean> deviceTypeList) {
	}

}
