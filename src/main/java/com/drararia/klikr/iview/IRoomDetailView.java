/*
 * Contract for a room's device list screen: edit toggling, backup, deletion and restore of
 * DeviceListBean lists, ready, error and low battery dialogs, full or bottom refreshes, a current
 * position and panel and last item hooks.
 */
package com.drararia.klikr.iview;

import android.view.View;

import com.drararia.klikr.bean.DeviceListBean;

import java.util.List;

public interface IRoomDetailView extends IListView {

	public void disableItemEditor();

	public void enableItemEditor();

	public List<DeviceListBean> getDeleteList();

	public void recoverList(List<DeviceListBean> deleteList);
	
	public void backUpList(List<DeviceListBean> deviceList);
	
	public void showReadyDialog();
	
	/**
	 * The error is selected by an int device detail type, not by message text.
	 */
	public void showErrorDialog(int deviceDetailType);
	
	public void showLowBatteryDialog(String deviceName);
	
	public void refreshAll();
	
	public void refreshBottom();
	
	public void setCurrPos(int currPos);
	
	public void panelClickListener(View view);
	
	public void lastItemListener(View view);
	
	public void recoverBottom();
	
	public abstract void performanClick(int position);
}
