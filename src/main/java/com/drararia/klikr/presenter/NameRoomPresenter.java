/*
 * Asks the room-naming view to build its photo view and then shows the photo dialog with it; the
 * view must be created first because the show call takes it.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.view.View;

import com.drararia.klikr.iview.INameRoomView;

public class NameRoomPresenter {

    private INameRoomView roomView;

    private Activity context;

    public NameRoomPresenter(INameRoomView roomView,Activity context) {
        this.roomView = roomView;
        this.context=context;
    }

    public void showPhotoDialog(){
        View view = roomView.createPhotoView();

        roomView.showPhotoDialog(view);
    }

}
