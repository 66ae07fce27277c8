/*
 * Model for the room list; its constructor keeps neither the view nor the list.
 */
package com.drararia.klikr.model;

import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.iview.IListView;

import java.util.List;

public class HomeModel {

	public HomeModel(IListView listView, List<RoomInfo> roomList) {
	}

}
