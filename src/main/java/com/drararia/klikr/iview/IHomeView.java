/*
 * Contract for a room list screen: beyond refreshing, it turns editing and sharing on or off,
 * backs up, deletes and restores RoomInfo entries, and shows a voice icon.
 */
package com.drararia.klikr.iview;

import com.drararia.klikr.bean.RoomInfo;

import java.util.List;

public interface IHomeView extends IListView {

	public void disableItemEditor();

	public void enableItemEditor();

	public void enableItemShare();
	
	public void disableItemShare();

	public List<RoomInfo> getDeleteList();

	public void recoverList(List<RoomInfo> deleteList);
	
	public void backUpList(List<RoomInfo> roomList);
	
	public void setVoiceIconVisible(boolean show);
}
