/*
 * Model for room types, built from a list view and RoomTypeBean list; the constructor stores
 * neither.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.RoomTypeBean;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class SelectRoomModel {

	public SelectRoomModel(IListView listView, List<RoomTypeBean> roomTypeList) {
	}
}
