/*
 * Room naming screen; a View from createPhotoView can be handed to showPhotoDialog.
 */
package com.drararia.klikr.iview;

import android.view.View;

public interface INameRoomView {

	public void showPhotoDialog(View view);
	
	public View createPhotoView();
}
