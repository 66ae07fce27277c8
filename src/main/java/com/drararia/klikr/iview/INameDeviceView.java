/*
 * Device naming screen: reads the entered name, and a View from createPhotoView can be handed to
 * showPhotoDialog.
 */
package com.drararia.klikr.iview;

import android.view.View;

public interface INameDeviceView {

	public String getDeviceName();
	
	public void showPhotoDialog(View view);
	
	public View createPhotoView();
}
